/*
 * Stand-in for the audio bridge's phone side: starts AudioBridge with a settings file and reads the
 * callers' actions from stdin, one command a line, printing what each did.
 */
package stubs.bridge;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Properties;

public class BridgeConsole
{
	static final String HELP = "commands:\n"
			+ "  dialin ROOM NAME NUMBER [host]   a caller dials in to a running room\n"
			+ "  hangup ID                        a caller hangs up\n"
			+ "  talking ROOM [ID...]             these callers talk now (none: silence)\n"
			+ "  dtmf ID DIGITS                   a caller keys digits\n"
			+ "  host ID                          a caller becomes the room's host\n"
			+ "  list                             running rooms and their callers\n"
			+ "  expire                           ends every session, as a session time-out does\n"
			+ "  quit";

	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/audio-bridge/bridge.properties"))
		{
			settings.load(in);
		}
		AudioBridge bridge = new AudioBridge(settings, System.out);
		bridge.start();
		System.out.println(HELP);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null)
		{
			String[] w = line.trim().split("\\s+");
			try
			{
				switch (w[0])
				{
				case "dialin":
					System.out.println("caller " + bridge.dialIn(w[1], w[2], w[3], w.length > 4 && w[4].equals("host")) + " dialled in");
					break;
				case "hangup":
					bridge.hangUp(w[1]);
					System.out.println("caller " + w[1] + " hung up");
					break;
				case "talking":
					bridge.talking(w[1], Arrays.asList(w).subList(2, w.length));
					System.out.println("talking in room " + w[1] + ": " + Arrays.asList(w).subList(2, w.length));
					break;
				case "dtmf":
					bridge.dtmf(w[1], w[2]);
					System.out.println("caller " + w[1] + " keyed " + w[2]);
					break;
				case "host":
					bridge.makeHost(w[1]);
					System.out.println("caller " + w[1] + " is the host");
					break;
				case "list":
					System.out.println(bridge.list());
					break;
				case "expire":
					System.out.println(bridge.expire() + " session(s) ended");
					break;
				case "quit":
					bridge.stop();
					return;
				case "":
					break;
				default:
					System.out.println(HELP);
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				System.out.println(HELP);
			}
			catch (IllegalArgumentException e)
			{
				System.out.println(e.getMessage());
			}
		}
		bridge.stop();
	}
}
