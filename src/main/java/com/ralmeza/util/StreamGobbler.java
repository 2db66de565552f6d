package com.ralmeza.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that reads a process's output stream to its end, so the process never blocks on a full
 * pipe. toString gives what has been read so far.
 */
public class StreamGobbler extends Thread
{
	private final InputStream is;
	private final StringBuffer output = new StringBuffer();

	/**
	 * type names the stream, e.g. "OUTPUT" or "ERROR", and becomes part of the thread's name.
	 */
	public StreamGobbler(InputStream is, String type)
	{
		super("M1-stream-gobbler-" + type);
		this.is = is;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null)
			{
				output.append(line).append('\n');
			}
		}
		catch (Exception e)
		{
			// the stream ends when the process is destroyed
		}
	}

	@Override
	public String toString()
	{
		return output.toString();
	}
}
