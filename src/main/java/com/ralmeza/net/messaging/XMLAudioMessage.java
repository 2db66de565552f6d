/*
 * Wraps an audio-bridge XML message in two forms. The int constructor builds an outgoing request:
 * an m1_api_audio root holding an api_request with a unique id and one command element chosen by
 * the command code, which the add methods then fill with child elements and attributes. The String
 * constructor parses a received reply into root, and the getters read fields under its
 * api_response element. Each form leaves the other form's fields unset, so request builders need
 * the int constructor and response getters need a parsed reply.
 */
package com.ralmeza.net.messaging;

import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.bridge.BridgeProxyCommands;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.server.UID;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@SuppressWarnings({"unused", "unchecked"})
public class XMLAudioMessage 
{
	// Set by both constructors; null only when parsing fails.
	private Element root;
	// Set only by the int constructor; the parsing constructor leaves this and command null.
	private Element api_request;
	private Element command;


	public Element getRoot() {
		return root;
	}

	public Element getApi_request() {
		return api_request;
	}
	
	public boolean compare_to_api_request(String APIRequest){
		// Compares the request id. Only usable on messages built with the int constructor. The
		// parsing constructor leaves api_request null.
		return api_request.getAttribute("id").getValue().equals(APIRequest);
	}

	public int getResponseStatus()
	{
		// Only the number parse is guarded: a missing or non-numeric status, e.g. "ok", yields -1,
		// while a missing api_response element throws NullPointerException.
		String status_string=root.getChild("api_response").getAttributeValue("status");
		
		try
		{
			return Integer.parseInt(status_string);
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * Detect error type if a request came back as malformed
	 * @return
	 */
	public boolean hasInvalidDIDNumber() 
	{
		// Presence test: getChild returns null for an absent element, so the chained getText
		// throws and the catch maps that to false; an empty invalid_did_number element still
		// counts as true.
		try
		{
			root.getChild("api_response").getChild("validation_failure").getChild("invalid_did_number").getText();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String getMp3URLFromRecordingStatusResponse() 
	{
		// Returns null when any element on the path is missing.
		try
		{
			return root.getChild("api_response").getChild("recording_status").getChild("mp3_url").getText();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public String getRecordingStatusFromRecordingStatusResponse(){
		// Same null-on-missing rule as the mp3 URL lookup.
		try{
			return root.getChild("api_response").getChild("recording_status").getChild("status").getText();
		}
		catch(Exception e){
			return null;
		}
	}

	public boolean hasInvalidRoomNumber() 
	{
		// Same presence test as hasInvalidDIDNumber, for invalid_room.
		try
		{
			root.getChild("api_response").getChild("validation_failure").getChild("invalid_room").getText();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean hasInvalidHostPin() 
	{
		// Same presence test as hasInvalidDIDNumber, for invalid_host_pin.
		try
		{
			root.getChild("api_response").getChild("validation_failure").getChild("invalid_host_pin").getText();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean hasInvalidEntryPin() 
	{
		// Same presence test as hasInvalidDIDNumber, for invalid_security_code.
		try
		{
			root.getChild("api_response").getChild("validation_failure").getChild("invalid_security_code").getText();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public XMLAudioMessage(String body)
	{
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities or DTDs from received XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try
        {
            // On a parse error the trace is printed and root stays null, so getters without their
            // own catch throw NullPointerException.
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

	public XMLAudioMessage(int Command)
	{
		root=new Element("m1_api_audio");
		api_request=new Element("api_request");
		// A java.rmi.server.UID is unique on the host that made it; compare_to_api_request checks
		// a string against this id.
		api_request.setAttribute("id",new UID().toString());
		root.addContent(api_request.detach());
		// Command codes not listed here leave command null.
		switch(Command)
		{
		case BridgeProxyCommands.DIAL_OUT:
			command=new Element("dial_out");
			break;
		case BridgeProxyCommands.END_CONFERENCE:
			command=new Element("end_conference");
			break;
		case BridgeProxyCommands.HANG_UP:
			command=new Element("hang_up");
			break;
		case BridgeProxyCommands.SET_PARTICIPANT_OPTION:
			command=new Element("set_participant_option");
			break;
		case BridgeProxyCommands.START_CONFERENCE:
			command=new Element("start_conference");
			break;
		case BridgeProxyCommands.START_RECORDING:
			command=new Element("start_recording");
			break;
		case BridgeProxyCommands.STOP_RECORDING:
			command=new Element("stop_recording");
			break;
		case BridgeProxyCommands.VALIDATE_ROOM_INFO:
			command=new Element("validate_room_info");
			break;
		case BridgeProxyCommands.SET_CONFERENCE_OPTION:
			command=new Element("set_conference_option");
			break;
		case BridgeProxyCommands.END_SUBCONFERENCE_MODE:
			command=new Element("end_subconference_mode");
			break;
		case BridgeProxyCommands.START_SUB_CONFERENCES:
			command=new Element("start_subconference_mode");
			break;
		case BridgeProxyCommands.MOVE_PARTICIPANT_TO_SUBCONF:
			command=new Element("move_participant_to_subconference");
			break;
		case BridgeProxyCommands.MUTE_PARTICIPANT:
			command=new Element("mute");
			break;
		case BridgeProxyCommands.UN_MUTE_PARTICIPANT:
			command=new Element("un_mute");
			break;
		case BridgeProxyCommands.INCREASE_VOLUME:
			command=new Element("increase_volume");
			break;
		case BridgeProxyCommands.DECREASE_VOLUME:
			command=new Element("decrease_volume");
			break;
		case BridgeProxyCommands.GET_PARTICIPANT_LIST:
			command=new Element("get_participant_list");
			break;
		case BridgeProxyCommands.HOLD_PARTICIPANT:
			command=new Element("hold");
			break;
		case BridgeProxyCommands.UN_HOLD_PARTICIPANT:
			command=new Element("un_hold");
			break;
		case BridgeProxyCommands.ENABLE_TALKER_NOTIFY:
			command=new Element("enable_active_speaker");
			break;
		case BridgeProxyCommands.DISABLE_TALKER_NOTIFY:
			command=new Element("disable_active_speaker");
			break;
		case BridgeProxyCommands.GET_RECORDING_STATUS:
			command=new Element("get_recording_status");
			break;
		case BridgeProxyCommands.MUTE_ALL:
			command=new Element("mute_all");
			break;
		case BridgeProxyCommands.UN_MUTE_ALL:
			command=new Element("un_mute_all");
			break;
		case BridgeProxyCommands.GET_ACCESS_NUMBERS:
			command=new Element("get_access_numbers");
			break;
		case BridgeProxyCommands.GET_CONFERENCE_STATE:
			command=new Element("get_conference_state");
			break;
		case BridgeProxyCommands.GET_DIAL_OUT_STATUS:
			command=new Element("get_dial_out_status");
			break;
		case BridgeProxyCommands.GET_PARTICIPANT_STATUS:
			command=new Element("get_participant_state");
			break;
		case BridgeProxyCommands.SET_PRIVATE_ID:
			command=new Element("set_participant_internal_info");
			break;
		case BridgeProxyCommands.SET_VOLUME:
			command=new Element("set_volume");
			break;
		case BridgeProxyCommands.REFRESH_SPEAKER_LIST:
			command=new Element("get_active_speakers");
			break;
		case BridgeProxyCommands.SEND_DTMF_COMMAND:
			command=new Element("execute_dtmf_command");
			break;
		case BridgeProxyCommands.GET_DIAL_IN_NUMBERS_URL:
			command=new Element("get_dialin_numbers_url");
		}
		// All later add methods write into this element.
		api_request.addContent(command);
	}
	
	public void addCommandOption(String name, String value)
	{
		// Each call adds a new child, so the same name twice gives two elements.
		Element commandOption = new Element(name);
		commandOption.setText(value);
		
		command.addContent(commandOption);
	}

	public void addElementAttribute(String elementName,String attName,String attValue)
	{
		try
		{
			// Reuses the first child with this name or creates it, so several attributes gather on
			// one element; e.g. ("number","a","1") then ("number","b","2") give one number element
			// with both attributes.
			Element e=command.getChild(elementName);

			if(e==null)
			{
				e=new Element(elementName);
				command.addContent(e);
			}
			if(e!=null)
				e.setAttribute(attName,attValue);
		}
		catch(Exception e)
		{
			System.out.println("exception in addElementAttribute");
		}
	}

	public void addCommandParameter(String parameter, String value)	
	{
		// Sets an attribute on the command element itself; a repeated name overwrites the earlier
		// value.
		command.setAttribute(parameter,value);
	}
	
	//
	// Audio API functions
	//
	
	public List<?> getParticipantList()
	{
		// Returns the reply's participant_list child elements; throws NullPointerException if
		// api_response or participant_list is missing.
		return root.getChild("api_response").getChild("participant_list").getChildren();
	}
	
	public List<?> getAccessNumberList()
	{
		return root.getChild("api_response").getChild("access_numbers").getChildren();
	}
	
	public boolean isOutDialEnabledOnConferenceState()
	{
		// Boolean(String) is true only for "true" in any case, so "TRUE" gives true, while "yes"
		// or a missing child gives false.
		return new Boolean(root.getChild("api_response").getChild("conference_state").getChildText("outdial_enabled"));
	}
	
	public Conference toConference()
	{
		Conference conf=new Conference();
		
		conf.setRoomId(root.getChild("api_response").getChild("conference_state").getAttributeValue("room"));
		// Active is set to true whatever the reply holds.
		conf.setActive(true);
		conf.setAudioHostId(root.getChild("api_response").getChild("conference_state").getChildText("host_id"));
		// Flags use the same case-insensitive "true" rule; a missing child gives false, while a
		// missing conference_state throws NullPointerException.
		conf.setDialoutAllowed(new Boolean(root.getChild("api_response").getChild("conference_state").getChildText("outdial_enabled")));
		conf.setLanguage(root.getChild("api_response").getChild("conference_state").getChildText("language"));
		conf.setRecording(new Boolean(root.getChild("api_response").getChild("conference_state").getChildText("is_recording")));
		conf.setMuted(new Boolean(root.getChild("api_response").getChild("conference_state").getChildText("is_muted")));
		conf.setLocked(new Boolean(root.getChild("api_response").getChild("conference_state").getChildText("is_private")));
		conf.setConferenceCode(root.getChild("api_response").getChild("conference_state").getChildText("security_code"));
		
		return conf;
	}
	
	public String getDialInNumberURL()
	{
		try
		{
			// Returns null when the element is missing; a present element without url also gives
			// null.
			return root.getChild("api_response").getChild("dial_in_numbers_url").getAttributeValue("url");
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
