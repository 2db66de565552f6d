/*
 * Wraps one event element in a document of its own and reads named, typed values from its
 * parameters child. The constructor reads the event's type text, its status and reason int
 * parameters and its source_id attribute up front. The getters scan the children of parameters,
 * match on their name attribute and treat each element's name as the value's type, throwing when a
 * name is missing or its type does not fit.
 */
package com.ralmeza.net.messaging;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class XMLEventMessage
{
   private Document doc = null;
   private Element root = null;
   private String eventName = null;
   
   /**
    * Stays 0 when the event has no int parameter named status or its text cannot be parsed; reason
    * works the same way.
    */
   private int status = 0;
   private int reason = 0;
   private String room = "";
   
	public String getRoom() {
	   return room;
   }
	
	public int getReason() {
	   return reason;
   }
	
	public int getStatus() {
	   return status;
   }

	public String getEventName()
	{
		return eventName;
	}

	public Document getDoc()
	{
		return doc;
	}

	public Element getRoot()
	{
		return root;
	}

	public XMLEventMessage(Element event)throws Exception
   {	   
	   doc  = new Document();
	   // must not reuse elements at different locations in xml document -> detach before
	   doc.setContent(event.detach());
	   root = doc.getRootElement();
	   // The event must have a type child, or this throws out of the constructor.
	   eventName = event.getChild("type").getText();
	   try {
		   status = GetIntParameter("status");
	   } catch (Exception e) {
		   status = 0;
	   }
	   try {
		   reason = GetIntParameter("reason");
	   } catch (Exception e) {
		   reason = 0;
	   }
	   // Null when the event has no source_id attribute.
	   room = event.getAttributeValue("source_id");
   }
   
	@SuppressWarnings("unchecked")
	public String GetStringParameter(String paramName) throws Exception
   {
		String paramValue = "";
		// Every child of parameters needs a name attribute, since a child without one fails the
		// equals call below.
		Element params = root.getChild("parameters");  
		List<Element> children = params.getChildren();
		for(int i=0;i<children.size();i++)
		{
			Element e =children.get(i);
			String paramType = e.getName();
			// The first child with a matching name decides: if it is neither string_param nor
			// normalized_string_param, the method throws rather than looking further.
			if (e.getAttributeValue("name").equals(paramName))
			{
				paramValue = e.getText();
				if(!"normalized_string_param".equals(paramType) && ! "string_param".equals(paramType))
					throw new Exception("parameter not a string type");
				return paramValue;
			}
		}
		throw new Exception("parameter not found");
   }
	
	@SuppressWarnings("unchecked")
	public List<String> getListParameter(String name) throws Exception
   {
      String paramValue = "";
      Element params = root.getChild("parameters");  
      // Gathers the text of every child with this name, in document order; no match gives an empty
      // list, and a matching child of another type throws.
      List<String> returnList = new ArrayList<String>();
      List<Element> children = params.getChildren();
      for(int i=0;i<children.size();i++)
      {
           Element e =children.get(i);
           String paramType = e.getName();
           if (e.getAttributeValue("name").equals(name))
           {
                   paramValue = e.getText();
                   if(!"normalized_string_param".equals(paramType) && ! "string_param".equals(paramType))
                           throw new Exception("parameter not a string type");
                   returnList.add(paramValue);
           }
      }
      return returnList;
   }
	
	@SuppressWarnings("unchecked")
	public int GetIntParameter(String paramName) throws Exception
   {
		String paramValue = "";
		Element params = root.getChild("parameters");
		List<Element> children = params.getChildren();
		for(int i=0;i<children.size();i++)
		{
			Element e =children.get(i);
			String paramType = e.getName();
			if (e.getAttributeValue("name").equals(paramName))
			{
				paramValue = e.getText();
				if(!"int_param".equals(paramType))
					throw new Exception("parameter not an int type");
				// Whitespace is trimmed first, so ' 42 ' gives 42; text that is still not a number
				// throws NumberFormatException.
				return Integer.parseInt(paramValue.trim());
			}
		}
		throw new Exception("parameter not found");
   }
	
	@SuppressWarnings("unchecked")
	public boolean GetBoolParameter(String paramName) throws Exception
   {
		String paramValue = "";
		boolean boolValue = true;
		Element params = root.getChild("parameters");
		List<Element> children = params.getChildren();
		for(int i=0;i<children.size();i++)
		{    
			Element e =children.get(i);
			String paramType = e.getName();
			if (e.getAttributeValue("name").equals(paramName))
			{
				paramValue = e.getText();
				if(!"bool_param".equals(paramType))
					throw new Exception("parameter not an boolean type");
				// Only the exact text 'false' gives false; 'FALSE', '0' or an empty element all
				// give true.
				if(paramValue.equals("false"))
					boolValue = false;
				else
					boolValue = true;
				return boolValue;
			}
		}
		throw new Exception("parameter not found");
   }
}
