package com.ralmeza.adobeconnect;

import static com.ralmeza.adobeconnect.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor.StopRecordingCause;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recordings fetched over FTP, and through the SSH download command (Debian's psftp behind
 * stubs/psftp-unquote.sh) from a host whose key psftp trusts but not from one whose key it lacks,
 * and a recording that never appears. They run side by side: each takes at least the adaptor's
 * 30 s first wait.
 */
class DownloadTest
{
	private static void record(RalmeZaAdobeConnectAdaptor adaptor, Host host, String room, String name) throws Exception
	{
		String session = startedSession(adaptor, host, room);
		adaptor.startRecording(session, name);
		host.await("audioRecordingStarted", session, name, room);
		Thread.sleep(500);
		adaptor.stopRecording(session, StopRecordingCause.USER_REQUEST);
		host.await("audioRecordingStopped", session);
	}

	/** The SSH download command, with psftp keeping its host keys in this folder. */
	private static String sshCommand(File puttyDir)
	{
		return "m1.connect.sshdownload.cmd=env PUTTYDIR=" + puttyDir + " stubs/psftp-unquote.sh {0} {1} {2} {3}";
	}

	@Test
	void recordingsAreDownloadedOverFtpAndSshAndAMissingOneFails(@TempDir File folder) throws Exception
	{
		File trusted = new File(folder, "trusted"), untrusted = new File(folder, "untrusted");
		trusted.mkdir();
		untrusted.mkdir();
		// the operator's one-time step: connect once by hand and store the bridge's host key
		bridge();
		ProcessBuilder once = new ProcessBuilder("psftp", "-l", "recorder", "-pw", "rec-secret", "-b", "/dev/null", "localhost");
		once.environment().put("PUTTYDIR", trusted.getPath());
		Process p = once.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		p.getOutputStream().write("y\n".getBytes());
		p.getOutputStream().close();
		assertEquals(0, p.waitFor());

		Host host = new Host();
		RalmeZaAdobeConnectAdaptor ssh = adaptor(host, "m1.connect.ftp.ssh=true", sshCommand(trusted));
		RalmeZaAdobeConnectAdaptor stranger = adaptor(host, "m1.connect.ftp.ssh=true", sshCommand(untrusted));
		RalmeZaAdobeConnectAdaptor ftp = adaptor(host);
		try
		{
			record(ftp, host, "9000014", "over-ftp.wav");
			record(ssh, host, "9000015", "over-ssh.wav");
			String overFtp = ftp.addPendingAudioDownload(new String[] { "over-ftp.wav" }, new String[] { "9000014" }, folder.getPath());
			String missing = ftp.addPendingAudioDownload(new String[] { "never-recorded.wav" }, new String[] { "9000014" }, folder.getPath());
			String overSsh = ssh.addPendingAudioDownload(new String[] { "over-ssh.wav" }, new String[] { "9000015" }, folder.getPath() + "/");
			String unknownKey = stranger.addPendingAudioDownload(new String[] { "over-ssh.wav" }, new String[] { "9000015" }, untrusted.getPath() + "/");

			host.await("audioDownloadComplete", overFtp, true);
			host.await("audioDownloadComplete", overSsh, true);
			host.await("audioDownloadComplete", missing, false);
			host.await("audioDownloadComplete", unknownKey, false);
			assertFalse(new File(untrusted, "over-ssh.wav").exists());
			for (String name : new String[] { "over-ftp.wav", "over-ssh.wav" })
				assertArrayEquals(Files.readAllBytes(new File("target/test-recordings", name).toPath()),
						Files.readAllBytes(new File(folder, name).toPath()), name);
			assertFalse(new File(folder, "never-recorded.wav").exists());
			assertEquals(1L, jmx("NbSuccessfulAudioDownloads"));
			assertEquals(1L, jmx("NbFailedDownloads"));
		}
		finally
		{
			ftp.destroyAdaptor();
			ssh.destroyAdaptor();
			stranger.destroyAdaptor();
		}
	}
}
