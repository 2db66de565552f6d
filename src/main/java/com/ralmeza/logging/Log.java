/*
 * Declares a logging API: one output method per level, each with an optional Throwable, generic
 * log calls taking a level and one or many message parts, context calls, and setup of level,
 * prefix and separator. Levels are numbered so that a more severe level has a smaller value, from
 * ERROR at 100 up to TRACE at 500, with CONFIG at 50 and NONE at 0 below them.
 */
package com.ralmeza.logging;

public interface Log {
	// Predefined log levels
	public static final int TRACE = 500;
	public static final int DEBUG = 400;
	public static final int INFO = 300;
	public static final int WARN = 200;
	public static final int ERROR = 100;
	public static final int CONFIG = 50;
	public static final int NONE = 0;

	// Public access to log outputs
	public void config(Object message);

	public void debug(Object message);

	public void info(Object message);

	public void trace(Object message);

	public void warn(Object message);

	public void error(Object message);

	public void log(int level, Object[] message);

	public void log(int level, Object message);
	
	public void config(Object message, Throwable t);
	
	public void debug(Object message, Throwable t);
	
	public void info(Object message, Throwable t);
	
	public void trace(Object message, Throwable t);
	
	public void warn(Object message, Throwable t);
	
	public void error(Object message, Throwable t);
	
	public void log(int level, Object message, Throwable t);
	
	public void log(int level, Object[] message, Throwable t);

	// Advance context-control calls
	public void enterContext(String context);

	public void exitContext();
	
	public String getContext();
	
	public void resetContext();

	// Logger setup commands
	public void setLevel(int level);

	public void setLevel(String level);
	
	public int getLevel();

	public boolean isEnabled(int level);

	public void setPrefix(String prefix);
	
	public String getPrefix();

	public void setSeperator(String seperator);
	
	public String getSeperator();
}
