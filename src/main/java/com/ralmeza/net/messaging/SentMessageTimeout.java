package com.ralmeza.net.messaging;

/**
 * Called from SentMessages.sweep while the list lock is held. The message is removed after this
 * returns.
 */
public interface SentMessageTimeout
{
	/**
	 * <strong>Be careful:</strong> You will be given a reference to the
	 * Real Message.  If you change anything in this reference, it will
	 * change the contents of it!
	 * @param sentMessage
	 */
	void OnTimedOut(SentMessage sentMessage);
}
