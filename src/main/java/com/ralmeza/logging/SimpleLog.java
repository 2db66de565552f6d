/*
 * Writes log records as single lines to an OutputStream. A record passes the level filter, is
 * expanded by the decorator into timestamp, level name and thread name plus the message parts,
 * then written as the prefix, each part preceded by the separator, and the platform line
 * separator. The level is static and shared by all instances. Separately, a static
 * java.util.logging.Logger is created by InitLogging and handed out by getLog; the context methods
 * do nothing.
 */
package com.ralmeza.logging;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

@SuppressWarnings("unused")
public class SimpleLog 
{
	// Level of logging informations
	private static int level = Log.DEBUG;
	private String prefix = null;
	private String seperator = " ";

	private OutputStream out = System.out;
	private LogDecorator decorator = new DefaultLogDecorator();
	/**
	 * Separator bytes use the platform default charset, the same one used for the message bytes.
	 */
	private byte[] newLine = System.getProperty("line.separator").getBytes();
	private String newLineString = System.getProperty("line.separator");
	
    private static java.util.logging.Logger logger = null;
    
    public static void InitLogging()
    {
    	// Until this runs, getLog and getLog(String) return null.
    	logger = java.util.logging.Logger.getLogger(com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor.class.getName());
    }

	public SimpleLog(OutputStream strm) 
	{
		super();
		this.out = strm;
	}

	// A level is enabled when it is no more verbose than the configured one
	public boolean isEnabled(int level) 
	{
		// Example: with the default DEBUG (400), TRACE (500) fails since 400 >= 500 is false,
		// while ERROR (100) passes.
		return SimpleLog.level >= level;
	}

	public void log(int lvl, Object message) 
	{
		log(lvl, new Object[] { message });
	}

	public void log(int lvl, Object[] data) 
	{
		if (isEnabled(lvl)) 
		{
			write(lvl, data);
		}
	}

	public void debug(Object message) 
	{
		log(Log.DEBUG, message);
	}

	private void write(int lvl, Object[] data) 
	{
		try 
		{
			if (decorator != null) 
			{
				// The default decorator returns a new array with three header fields followed by
				// the original parts.
				data = decorator.decorate(lvl, data);
			}
			// The prefix gets no separator of its own; each part, including the first, is preceded
			// by the separator. Example: prefix "P", separator " ", decorated parts {t, info,
			// main, x} give "P t info main x".
			if(prefix!=null)
				out.write(prefix.getBytes());
			for (int i = 0; i < data.length; i++) 
			{
				try 
				{
					if(seperator!=null)
						out.write(seperator.getBytes());
					// A failing part, such as a null entry, is reported to System.err and skipped,
					// but its separator has already been written.
					String msg=data[i].toString();
					out.write(msg.getBytes());
				} catch (Exception e) 
				{
					e.printStackTrace(System.err);
				}
			}
			// Ends the line even when some parts failed.
			out.write(newLine);
		} catch (Exception ex) 
		{
			ex.printStackTrace(System.err);
		}
	}

	public void setLevel(int level) 
	{
		// Writes the static field, so this changes filtering for every SimpleLog instance.
		SimpleLog.level = level;
	}

	public int getLevel() 
	{
		return level;
	}

	public void error(Object message) {
		this.log(Log.ERROR, message);
	}

	public void info(Object message) {
		this.log(Log.INFO, message);
	}

	public void trace(Object message) {
		this.log(Log.TRACE, message);
	}

	public void warn(Object message) {
		this.log(Log.WARN, message);
	}


	public void debug(Object message, Throwable t) {
		this.log(Log.DEBUG, new Object[]{message}, t);
	}


	public void error(Object message, Throwable t) {
		this.log(Log.ERROR, new Object[]{message}, t);
	}

	public void info(Object message, Throwable t) {
		this.log(Log.INFO, new Object[]{message}, t);
	}

	public void log(int level, Object message, Throwable t) {
		this.log(level, new Object[]{message}, t);
	}


	public void trace(Object message, Throwable t) {
		this.log(Log.TRACE, new Object[]{message}, t);
	}


	public void warn(Object message, Throwable t) {
		this.log(Log.WARN, new Object[]{message}, t);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public String getSeperator() {
		return seperator;
	}

	public static java.util.logging.Logger getLog()
	{
		return logger;
	}

	/**
	 * The id is ignored; every caller shares the same logger.
	 * @param id
	 * @return
	 */
	public static java.util.logging.Logger getLog(String id)
	{
		return getLog();
	}

	public void log(int level, Object[] data, Throwable t) {
		// The stack trace becomes one extra part after the message parts; it starts with a line
		// separator so the trace begins on its own line.
		Object[] args = new Object[data.length+1];
		System.arraycopy(data, 0, args, 0, data.length);

		StringWriter s = new StringWriter();
		PrintWriter p = new PrintWriter(s);
		p.print(newLineString);
		t.printStackTrace(p);
		args[args.length - 1] = s.getBuffer();

		this.log(level, args);

	}

	public void enterContext(String context) {
		
	}

	public void exitContext() {
		
	}

	public String getContext() {
		return null;
	}

	public void resetContext() {
		
	}

	/**
	 * Matching ignores case, e.g. "WARN" sets 200; any other string leaves the level unchanged.
	 */
	public void setLevel(String level) {
		if("debug".equalsIgnoreCase(level))
			this.setLevel(Log.DEBUG);
		else if("warn".equalsIgnoreCase(level))
			this.setLevel(Log.WARN);
		else if("error".equalsIgnoreCase(level))
			this.setLevel(Log.ERROR);
		else if("info".equalsIgnoreCase(level))
			this.setLevel(Log.INFO);
		else if("trace".equalsIgnoreCase(level))
			this.setLevel(Log.TRACE);
		else if("config".equalsIgnoreCase(level))
			this.setLevel(Log.CONFIG);
		else if("none".equalsIgnoreCase(level))
			this.setLevel(Log.NONE);
	}

	public void config(Object message) {
		this.log(Log.CONFIG, message);
		
	}

	public void config(Object message, Throwable t) {
		this.log(Log.CONFIG, new Object[]{message}, t);
		
	}
}
