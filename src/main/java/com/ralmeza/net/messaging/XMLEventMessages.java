package com.ralmeza.net.messaging;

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
	 * Builds an m1_api_events request with a fresh UID as its id. Commands 1 and 4 put source on
	 * the command, command 2 ignores it, and any other value throws.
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
			case 1: 
				command = new Element("register_for_events");
				command.setAttribute("source",source);
				break;
			case 2: 
				command = new Element("get_events");
				break;
			case 4: 
				command = new Element("unregister_for_events");
				command.setAttribute("source",source);
				break;
			default:
				throw new Exception();
		}
		api_request.addContent(command);
	}
}
