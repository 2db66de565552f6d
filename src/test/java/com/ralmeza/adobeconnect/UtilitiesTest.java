/*
 * Checks the utility classes by their results in a single test: hex formatting, the code that
 * findCCodeInPatt picks from a digit string, and the version string. It also checks FileMonitor's
 * change detection, RoomLogger's dated file per room, and SimpleLog's line format and level
 * filter.
 */
package com.ralmeza.adobeconnect;

import static org.junit.jupiter.api.Assertions.*;

import com.ralmeza.logging.RoomLogger;
import com.ralmeza.logging.SimpleLog;
import com.ralmeza.util.CountryCodeUtils;
import com.ralmeza.util.FileMonitor;
import com.ralmeza.util.Printing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The utilities do what their comments say. */
class UtilitiesTest
{
	@Test
	void utilities(@TempDir File folder) throws Exception
	{
		assertEquals("421", CountryCodeUtils.findCCodeInPatt("4212345678".toCharArray()));
		// Each byte becomes two uppercase hex digits and a space, so -1 prints as FF.
		assertEquals("0A FF ", Printing.asHex(new byte[] { 0x0A, -1 }));
		// An int gives eight hex digits, zero-padded; -1 gives eight F.
		assertEquals("000000FF", Printing.asHex(255));
		assertEquals("FFFFFFFF", Printing.asHex(-1));
		assertEquals(" v2.2", Version.getVersionNumber());

		File watched = new File(folder, "watched.txt");
		FileMonitor monitor = new FileMonitor(watched.getPath());
		assertFalse(monitor.hasChanged());
		Files.write(watched.toPath(), "x".getBytes());
		// A change is reported once: the next call with nothing changed in between is false, and
		// deleting the file counts as a change.
		assertTrue(monitor.hasChanged());
		assertFalse(monitor.hasChanged());
		watched.delete();
		assertTrue(monitor.hasChanged());

		String room = new File(folder, "1234567").getPath();
		new RoomLogger().log(0, room, "first");
		new RoomLogger().log(0, room, "second");
		// The file name is the room path, "_", today's date as MM-dd-yyyy and ".log"; both logger
		// instances append to that one file.
		File log = new File(room + "_" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()) + ".log");
		assertEquals(Arrays.asList("first", "second"), Files.readAllLines(log.toPath()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SimpleLog simple = new SimpleLog(out);
		simple.setPrefix("[adaptor]");
		simple.info("hello");
		String line = out.toString();
		assertTrue(line.startsWith("[adaptor] "));
		// The line starts with the prefix and a space and ends with the level, the thread name and
		// the message; what lies between is not checked.
		assertTrue(line.endsWith(" info " + Thread.currentThread().getName() + " hello" + System.lineSeparator()), line);
		out.reset();
		// At level error, the debug and trace lines are dropped and only the error line is
		// written.
		simple.setLevel("error");
		simple.debug("hidden");
		simple.trace("hidden");
		simple.error("shown");
		simple.setLevel("debug");
		assertTrue(out.toString().endsWith(" error " + Thread.currentThread().getName() + " shown" + System.lineSeparator()), out.toString());
		assertFalse(out.toString().contains("hidden"), out.toString());
		SimpleLog.InitLogging();
		assertNotNull(SimpleLog.getLog());
	}
}
