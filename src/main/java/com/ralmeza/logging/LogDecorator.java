/*
 * Turns a level and its message parts into the parts actually written.
 */
package com.ralmeza.logging;

public interface LogDecorator {
	public Object[] decorate(int level, Object[] message);
}
