/*
 * Keeps a process-wide list of sent messages awaiting an answer, guarded by synchronizing on the
 * list itself. Callers add messages, ask whether one of a given type and owner is pending, and
 * drop them by type and owner or by room; sweep hands each expired message to the single static
 * timeout handler and then removes it. The class logger is read from SimpleLog when the class
 * loads, so SimpleLog.InitLogging must run before first use.
 */
package com.ralmeza.net.messaging;

import com.ralmeza.logging.SimpleLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

public class SentMessages
{
	private static LinkedList<SentMessage> sentMessages = new LinkedList<SentMessage>();
	
	private static SentMessageTimeout timeOutHandler = null;
	private static Logger log;

	static {
		log = SimpleLog.getLog();
	}
	public static void setTimeOutHandler(SentMessageTimeout timeOutHandler)
	{
		SentMessages.timeOutHandler = timeOutHandler;
	}
	
	public static void addSentMessage(SentMessage sentMessage)
	{
		synchronized (sentMessages)
		{
			sentMessages.add(sentMessage);
		}
	}
	
	/**
	 * Returns true at the first message whose type and owner both match; null entries are skipped.
	 */
	public static boolean isMessagePendingForActionType(int actionType,String ownerId)
	{
		SentMessage sentMessage = null;
		
		synchronized (sentMessages)
		{
			 Iterator<SentMessage> it = sentMessages.iterator(); 
			 while(it.hasNext())
			 {
				 sentMessage = it.next();
				 
				 if (sentMessage != null)
				 {
					 if (sentMessage.getType() == actionType)
					 {
						 if (sentMessage.getOwnerId().equals(ownerId))
						 {
							return true; 
						 }
					 }
				 }
			 }
			 return false;
		}
	}
	
	/**
	 * Remove every tracked message of the given type matching the owner.
	 * @param actionType
	 * @param ownerId
	 */
	public static void removeSentMessage(int actionType,String ownerId, Logger log)
	{
		log.info("remove message type "+actionType+" ownerid "+ownerId);
		
		SentMessage sentMessage = null;
		
		synchronized (sentMessages)
		{
			 Iterator<SentMessage> it = sentMessages.iterator(); 
			 while(it.hasNext())
			 {
				 sentMessage = it.next();
				 
				 // Every match is removed, not just the first, and each message of another type is
				 // logged.
				 if (sentMessage.getType() == actionType)
				 {
					 if (sentMessage.getOwnerId().equals(ownerId))
					 {
						 log.info("found and removing message type "+actionType+" ownerid "+ownerId);
						 it.remove();
					 }
				 }
				 else{
					 log.info("found and but not matched message type "+sentMessage.getType()+" ownerid "+sentMessage.getOwnerId());	 
				 }
			 }
		}
		log.info("message not found for removal");
	}
	
	public static void sweep(int delay)
	{
		// Reads the logger on each sweep, so a logger set up after class loading is still used.
		Logger log = SimpleLog.getLog();
		SentMessage sentMessage = null;
		
		synchronized (sentMessages)
		{
			 Iterator<SentMessage> it = sentMessages.iterator(); 
			 while(it.hasNext())
			 {
				 sentMessage = it.next();
				 
				 if (sentMessage != null)
				 {
					 if (sentMessage.isExpired())
					 {
						 log.info("sweep found expired message type "+sentMessage.getType()+" ownerid "+sentMessage.getOwnerId());
							 
						 // The handler runs before removal and while the list lock is held, so it
						 // sees the message still listed and other threads calling into this class
						 // wait until it returns; a handler must be set before any message
						 // expires.
						 timeOutHandler.OnTimedOut(sentMessage);
						 it.remove();
					 }
				 }
			 }
		}
	}
	public static void removePendingMessagesForRoom(String roomId)
	{
		log.info("remove messages for room "+roomId);
			
		SentMessage sentMessage = null;
		
		synchronized (sentMessages)
		{
			Iterator<SentMessage> it = sentMessages.iterator(); 
			while(it.hasNext())
			{
				sentMessage = it.next();
				 
				// Matches on the meeting id alone, across all types and owners.
				if (sentMessage.getMeetingScoId().equals(roomId))
				{
					log.info("found and removing message type "+sentMessage.getType()+" ownerid "+sentMessage.getOwnerId());
					it.remove();
				}
				else
				{
					log.info("found but not removing message type "+sentMessage.getType()+" ownerid "+sentMessage.getOwnerId());
				}
			}
		}
		log.info("message not found for removal");
	}
}
