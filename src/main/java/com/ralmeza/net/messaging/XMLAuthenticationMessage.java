/*
 * Builds and reads authentication-bridge XML messages in two forms: the int constructor makes an
 * m1_api_authentication request with a random UUID id and one command element, and the String
 * constructor parses a reply whose api_response fields the getters read. The response getters have
 * no guards, so a missing element throws NullPointerException.
 */
package com.ralmeza.net.messaging;

import com.ralmeza.adobeconnect.bridge.BridgeProxyAuthenticationCommands;

import java.io.IOException;
import java.io.StringReader;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings({"unused", "unchecked"})
public class XMLAuthenticationMessage 
{
	private Element root;
	private Element api_request;
	private Element command;

	public Element getRoot() {
		return root;
	}

	public Element getApi_request() {
		return api_request;
	}

	public boolean compare_to_api_request(String APIRequest){
		// Only usable on a built request; the parsing constructor leaves api_request null.
		return api_request.getAttribute("id").getValue().equals(APIRequest);
	}

	public XMLAuthenticationMessage(String body){
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs from received XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// On a parse error root stays null and every response getter throws NullPointerException.
		try {
			Document doc = builder.build(new StringReader(body));
			root = doc.getRootElement();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Element getTokenResponseElement(){
		return root.getChild("api_response").getChild("token");
	}

	public Element getChallengeResponseElement(){
		return root.getChild("api_response").getChild("challenge");
	}
	
	public String getChallengeResponseText(){
		return root.getChild("api_response").getChild("challenge").getText();
	}
	
	public String getChallengeResponseToken(){
		return root.getChild("api_response").getChild("challenge").getAttributeValue("token");
	}

	public int getResponseStatus()
	{
		// Unguarded parse: a missing or non-numeric status throws NumberFormatException; pair the
		// result with succeeded, where only 0 means success.
		return Integer.parseInt(root.getChild("api_response").getAttributeValue("status"));
	}

	public String getTokenResponseText(){
		return root.getChild("api_response").getChild("token").getText();
	}

	public String getV2Token(){
		// getChildText gives null, not an exception, when authenticated is absent.
		return root.getChild("api_response").getChildText("authenticated");
	}
	
	/**
	 * A protocol successful reponse
	 * @param iCode
	 * @return
	 */
	public static boolean succeeded(int iCode)
	{
		// Any nonzero code, negative ones included, counts as failure.
		return (iCode == 0);
	}
	
	public XMLAuthenticationMessage(int Command)
	{
		root=new Element("m1_api_authentication");
		api_request=new Element("api_request");
		// UUID.randomUUID gives a random id; compare_to_api_request checks a string against it.
		api_request.setAttribute("id",UUID.randomUUID().toString());
		root.addContent(api_request.detach());
		// An unlisted command code leaves command null.
		switch(Command)
		{
		case BridgeProxyAuthenticationCommands.GET_TOKEN:
			command=new Element("get_token");
			break;
		case BridgeProxyAuthenticationCommands.CHALLENGE_RESPONSE:
			command=new Element("challenge_response");
			break;
		case BridgeProxyAuthenticationCommands.LOGIN:
			command=new Element("login");
			break;
		case BridgeProxyAuthenticationCommands.LOGOUT:
			command=new Element("logout");
			break;
		case BridgeProxyAuthenticationCommands.RELEASE_TOKEN:
			command=new Element("release_token");
			break;
		case BridgeProxyAuthenticationCommands.AUTHENTICATE:
			command=new Element("authenticate");
			break;
		}
		api_request.addContent(command);
	}

	public void addCommandParameter(String parameter, String value)
	{
		command.setAttribute(parameter,value);
	}

	public void addCommandValue(String value)
	{
		// JDOM setText replaces all content of the command, so call it before AddElementWithText
		// or the added children are removed.
		command.setText(value);
	}
	
	public void AddGetToken(String Appid)
	{
		
	}
	
	public void AddElementWithText(String elementName,String elementText)
	{
		// Each call appends a new child, so repeated names give repeated elements.
		Element e=new Element(elementName);
		e.setText(elementText);
		command.addContent(e);
	}
}
