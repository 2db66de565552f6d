package com.ralmeza.net.messaging;

import com.ralmeza.adobeconnect.bridge.BridgeProxyEventCommands;

import java.rmi.server.UID;

import org.jdom.Element;

public class XMLEventMessages 
{
	public Element root;
	
	
	public Element getRoot()
	{
		return root;
	}


	/**
	 * Builds an m1_api_events request with a fresh UID as its id. Registering and unregistering
	 * put source on the command, GET_EVENTS ignores it, and any other value throws.
	 */
	public XMLEventMessages( int Command , String source) throws Exception
	{
		Element command = null;
		root = new Element("m1_api_events");
		Element api_request = new Element("api_request");
		api_request.setAttribute("id",new UID().toString());
		root.addContent(api_request.detach());
		switch (Command)
		{
			case BridgeProxyEventCommands.REGISTER_EVENT_HANDLER:
				command = new Element("register_for_events");
				command.setAttribute("source",source);
				break;
			case BridgeProxyEventCommands.GET_EVENTS:
				command = new Element("get_events");
				break;
			case BridgeProxyEventCommands.UNREGISTER_EVENT_HANDLER:
				command = new Element("unregister_for_events");
				command.setAttribute("source",source);
				break;
			default:
				throw new Exception();
		}
		api_request.addContent(command);
	}
}
