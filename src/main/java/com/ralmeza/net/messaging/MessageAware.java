/*
 * Contract for objects that can be rebuilt from bytes and turned back into bytes.
 */
package com.ralmeza.net.messaging;

public interface MessageAware {

	public void fromBytes(byte[] data) throws Exception;
	
	public byte[] toBytes() throws Exception;
}
