package com.ralmeza.net.messaging;

import com.ralmeza.adobeconnect.bridge.BridgeProxyCommands;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.server.UID;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLControlMessage 
{
	private Element root;
	private Element api_request;
	private Element command;
	public Element getRoot()
	{
		return root;
	}
	public Element getApi_request()
	{
		return api_request;
	}
	/**
	 * Builds an m1_api_control request whose api_request carries a fresh UID as its id. The
	 * command, one of the three control commands of BridgeProxyCommands, selects the element
	 * placed under api_request.
	 */
	public XMLControlMessage(int Command)
	{
		root = new Element("m1_api_control");
		api_request = new Element("api_request");
		api_request.setAttribute("id",new UID().toString());
		root.addContent(api_request);
		switch (Command)
		{
		case BridgeProxyCommands.GET_CONTROL_COMMANDS:
			command = new Element("get_control_commands");
			break;
		case BridgeProxyCommands.REGISTER_FOR_CONTROL_COMMANDS:
			command = new Element("register_for_control_comands");
			break;
		case BridgeProxyCommands.PUT_CONFIG_FILE_CONTENTS:
			command = new Element("put_config_files");
			break;
		}
		api_request.addContent(command);
	}
	/**
	 * Parses a received message. On a parse or read error the stack trace is printed and root
	 * stays null.
	 */
	public XMLControlMessage(String body)
	{
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs from the received message
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try 
		{
			Document doc = builder.build(new StringReader(body));
			root = doc.getRootElement();
		}
		catch (JDOMException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Parameters become attributes of the command element. Setting the same name again replaces
	 * the earlier value.
	 */
	public void addCommandParameter(String parameter, String value)
	{
		command.setAttribute(parameter,value);
	}
	
	/**
	 * Expects an api_response containing a control_command_list. Returns its control_command
	 * children.
	 */
	public List<Element> getControlCommands()
	{
		@SuppressWarnings("unchecked")
		List<Element> command_list = null;
		Element api_response = root.getChild("api_response");
		Element commandList = api_response.getChild("control_command_list");
		command_list = commandList.getChildren("control_command");
		return command_list;
	}
	/**
	 * Returns -1 when root or api_response is absent, or its status attribute is missing or not an
	 * integer.
	 */
	public int getResponseStatus()
	{
		try 
		{
			return Integer.parseInt(root.getChild("api_response").getAttributeValue("status"));
		}
		catch(Exception e) 
		{
			return -1;
		}
	}

}
