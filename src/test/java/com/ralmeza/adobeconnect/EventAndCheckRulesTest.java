/*
 * Parses bridge event XML and checks how each parameter type is read, including what happens when
 * a parameter is missing, has the wrong type or is duplicated. It also checks which
 * ConfStateChecks removePendingActions drops, how request messages match a reply by id and how
 * replies are read, and that the SentMessageSweeper thread keeps running after its timeout handler
 * throws.
 */
package com.ralmeza.adobeconnect;

import static org.junit.jupiter.api.Assertions.*;

import com.ralmeza.adobeconnect.bridge.BridgeProxyAuthenticationCommands;
import com.ralmeza.adobeconnect.bridge.BridgeProxyCommands;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateCheck;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateChecks;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.net.messaging.SentMessage;
import com.ralmeza.net.messaging.SentMessageSweeper;
import com.ralmeza.net.messaging.SentMessages;
import com.ralmeza.net.messaging.XMLAudioMessage;
import com.ralmeza.net.messaging.XMLAuthenticationMessage;
import com.ralmeza.net.messaging.XMLControlMessage;
import com.ralmeza.net.messaging.XMLEventMessage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * The event parameters the adaptor accepts, what the bridge messages read, which pending checks
 * removePendingActions drops, and the sweeper outliving a failing timeout handler.
 */
class EventAndCheckRulesTest
{
	private static XMLEventMessage event(String parameters) throws Exception
	{
		// Wraps the given parameter elements in an OnDialOut event whose source_id is the room.
		Element e = new SAXBuilder().build(new StringReader("<event source_id=\"1234567\"><type>OnDialOut</type><parameters>"
				+ parameters + "</parameters></event>")).getRootElement();
		return new XMLEventMessage(e);
	}

	@Test
	void parametersAreReadByTheirType() throws Exception
	{
		XMLEventMessage m = event("<string_param name=\"participant_id\">7</string_param><int_param name=\"status\"> 3 </int_param>"
				+ "<bool_param name=\"muted\">false</bool_param><bool_param name=\"holding\">False</bool_param>"
				+ "<string_param name=\"participant_id\">8</string_param>");
		assertEquals("OnDialOut", m.getEventName());
		assertEquals("1234567", m.getRoom());
		// Status is read from the int_param named status, with the surrounding spaces trimmed.
		assertEquals(3, m.getStatus());
		// With duplicate names the string getter gives the first value, while the list getter
		// gives all of them in document order.
		assertEquals("7", m.GetStringParameter("participant_id"));
		assertEquals(Arrays.asList("7", "8"), m.getListParameter("participant_id"));
		assertFalse(m.GetBoolParameter("muted"));
		assertTrue(m.GetBoolParameter("holding"));
		// Asking for a parameter with a getter of another type throws, as does asking for a name
		// that is absent.
		assertThrows(Exception.class, () -> m.GetIntParameter("participant_id"));
		assertThrows(Exception.class, () -> m.GetStringParameter("status"));
		assertThrows(Exception.class, () -> m.GetBoolParameter("status"));
		assertThrows(Exception.class, () -> m.GetStringParameter("name"));
		// A status that does not parse reads as 0.
		assertEquals(0, event("<int_param name=\"status\">x</int_param>").getStatus());
	}

	private static List<String> remaining(ConfStateChecks checks)
	{
		List<String> list = new ArrayList<String>();
		for (ConfStateCheck c : checks.getList())
			list.add(c.getActionType() + ":" + c.getRoom() + ":" + c.getAdditionalData());
		return list;
	}

	@Test
	void removePendingActionsDropsOnlyTheChecksItNames()
	{
		ConfStateChecks checks = new ConfStateChecks();
		// Each entry is action type, room and additional data; the same triple is rebuilt by
		// remaining for comparison, in list order.
		for (String c : new String[] { "1:A:room", "3:A:p1", "3:A:p2", "3:B:p1", "2:A:rec" })
		{
			String[] f = c.split(":");
			checks.addCheck(new ConfStateCheck(f[1], Integer.valueOf(f[0]), f[2]));
		}
		// Naming the data drops only that one check. Passing null data then drops every other
		// check of that type in room A, while room B and the other types remain in their order.
		checks.removePendingActions(3, "A", "p1");
		assertEquals(Arrays.asList("1:A:room", "3:A:p2", "3:B:p1", "2:A:rec"), remaining(checks));
		checks.removePendingActions(3, "A", null);
		assertEquals(Arrays.asList("1:A:room", "3:B:p1", "2:A:rec"), remaining(checks));
	}

	@Test
	void messagesMatchTheirRequestIdAndReadTheirResponses()
	{
		XMLAudioMessage audio = new XMLAudioMessage(BridgeProxyCommands.DIAL_OUT);
		// A message matches the id attribute of its own api_request, not the command name.
		assertTrue(audio.compare_to_api_request(audio.getApi_request().getAttributeValue("id")));
		assertFalse(audio.compare_to_api_request("dial_out"));
		XMLAuthenticationMessage login = new XMLAuthenticationMessage(BridgeProxyAuthenticationCommands.AUTHENTICATE);
		assertTrue(login.compare_to_api_request(login.getApi_request().getAttributeValue("id")));

		XMLAuthenticationMessage reply = new XMLAuthenticationMessage("<m1_api_authentication><api_response status=\"0\">"
				+ "<token>t1</token><challenge token=\"t2\">c1</challenge></api_response></m1_api_authentication>");
		assertEquals("t1", reply.getTokenResponseElement().getText());
		assertEquals("c1", reply.getChallengeResponseElement().getText());

		// A reply with no api_response, or text that is not XML, gives a status of -1.
		assertEquals(-1, new XMLControlMessage("<m1_api_control/>").getResponseStatus());
		assertEquals(-1, new XMLControlMessage("not xml").getResponseStatus());
	}

	@Test
	void theSweeperOutlivesATimeoutHandlerThatThrows() throws Exception
	{
		SimpleLog.InitLogging();
		AtomicInteger calls = new AtomicInteger();
		// The handler counts its calls and then throws. Because SentMessages is static, the
		// message and sweeper are cleaned up in finally so other tests are not affected.
		SentMessages.setTimeOutHandler(m -> {
			calls.incrementAndGet();
			throw new IllegalStateException("handler failed");
		});
		SentMessageSweeper sweeper = new SentMessageSweeper(null, 30);
		sweeper.start();
		// A timeout of 0 makes the message expired as soon as it is created. Reaching at least two
		// calls shows the sweeper handled it again after the first throw and is still alive.
		SentMessages.addSentMessage(new SentMessage(2, "sweeper-test", "sweeper-room", 0));
		try
		{
			TestSupport.eventually(5000, () -> calls.get() >= 2);
			assertTrue(sweeper.isAlive());
		}
		finally
		{
			sweeper.stopRunning();
			SentMessages.removeSentMessage(2, "sweeper-test", Logger.getLogger("test"));
		}
	}
}
