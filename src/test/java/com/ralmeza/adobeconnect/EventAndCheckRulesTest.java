package com.ralmeza.adobeconnect;

import static org.junit.jupiter.api.Assertions.*;

import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateCheck;
import com.ralmeza.adobeconnect.conferencestatemanager.ConfStateChecks;
import com.ralmeza.net.messaging.XMLEventMessage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/** The event parameters the adaptor accepts, and which pending checks removePendingActions drops. */
class EventAndCheckRulesTest
{
	private static XMLEventMessage event(String parameters) throws Exception
	{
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
		assertEquals(3, m.getStatus());
		assertEquals("7", m.GetStringParameter("participant_id"));
		assertEquals(Arrays.asList("7", "8"), m.getListParameter("participant_id"));
		assertFalse(m.GetBoolParameter("muted"));
		assertTrue(m.GetBoolParameter("holding"));
		assertThrows(Exception.class, () -> m.GetIntParameter("participant_id"));
		assertThrows(Exception.class, () -> m.GetStringParameter("status"));
		assertThrows(Exception.class, () -> m.GetBoolParameter("status"));
		assertThrows(Exception.class, () -> m.GetStringParameter("name"));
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
		for (String c : new String[] { "1:A:room", "3:A:p1", "3:A:p2", "3:B:p1", "2:A:rec" })
		{
			String[] f = c.split(":");
			checks.addCheck(new ConfStateCheck(f[1], Integer.valueOf(f[0]), f[2]));
		}
		checks.removePendingActions(3, "A", "p1");
		assertEquals(Arrays.asList("1:A:room", "3:A:p2", "3:B:p1", "2:A:rec"), remaining(checks));
		checks.removePendingActions(3, "A", null);
		assertEquals(Arrays.asList("1:A:room", "3:B:p1", "2:A:rec"), remaining(checks));
	}
}
