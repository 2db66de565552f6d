package com.ralmeza.adobeconnect.conferencestatemanager;

import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;
import com.ralmeza.adobeconnect.beans.Conference;
import com.ralmeza.adobeconnect.beans.Participant;
import com.ralmeza.adobeconnect.bridge.BridgeProxyImpl;
import com.ralmeza.adobeconnect.bridge.RecordingInProgressException;
import com.ralmeza.adobeconnect.bridge.RecordingNotFoundException;
import com.ralmeza.logging.SimpleLog;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Runs until stopChecks is called, going through the pending checks about once every
 * delayBetweenRuns milliseconds.
 */
public class ConfStateUpdater extends Thread
{
	// this class is a thread that periodically iterates on the pending conference / participants
	// states checks list and does the appropriate actions for each
	
	private static int delayBetweenRuns = 1000;
	private volatile boolean stop = false;
	private BridgeProxyImpl bridge = null;
	private Long timeout = null;
	ConfStateCheckTimeout listener = null;
	RalmeZaAdobeConnectAdaptor connectUILayer = null;

	
	private Logger log = SimpleLog.getLog();
	
	/**
	 * The listener must also be a RalmeZaAdobeConnectAdaptor, or the cast below throws
	 * ClassCastException. The timeout is in seconds.
	 */
	public ConfStateUpdater(BridgeProxyImpl bridge,long timeout, ConfStateCheckTimeout listener)
	{
		super();
		setName("M1-conference-state-updater");
		this.bridge = bridge;
		this.timeout = timeout;
		this.connectUILayer = (RalmeZaAdobeConnectAdaptor)listener;
		this.listener = listener;
		log.info("ConfStateUpdater constructor, timeout = "+timeout);

	}
	
	public void run()
	{
		log.info("starting conf state updater");
		
		
		// Exceptions from doChecks are swallowed so one failing check does not end the thread; the
		// check is retried on the next cycle.
		while (stop == false)
		{
			try
			{
				doChecks();
				
				// wait a second betwwen each cycle through the list
				
				try {
					Thread.sleep(delayBetweenRuns);
				} catch (InterruptedException e) { /*ignore this interruption*/}			
			}
			catch (RuntimeException e)
			{		
			}
			catch (Exception er)
			{
			}
			
		}
		
		log.info("stopping conf state updater");
		
	}

	private void doChecks()
	{
		ConfStateCheck[] checks = null;
		
		// The checks are copied first, so removeCheck calls inside the loop do not disturb this
		// loop.
		checks = connectUILayer.getConfStateChecks().getList();
		
		if (checks != null)
		{			
			log.fine("doChecks - there are "+checks.length+" in the state checks list");
			
			for (ConfStateCheck c : checks)
			{
				if (c != null)
				{
					long nowTimeInMillis = System.currentTimeMillis();
					
					log.fine("current time "+nowTimeInMillis);
					
					// Elapsed time is cut to whole seconds. For example, a check started at 10,000
					// ms and seen at 70,500 ms is 60 s old, so it times out when timeout is 60.
					if ((nowTimeInMillis - c.getInitiationTime())/1000 >= this.timeout)
					{
						log.fine("check time = "+c.getInitiationTime());
						log.fine("timeout value = "+this.timeout);
						
						// timeout, call the listener's mehtod
						listener.onTimeout(c);
						// At most one timeout is reported per cycle; the remaining checks wait for
						// the next cycle.
						return;
					}
					
					// handle the current check
					
					switch(c.getActionType())
					{
					case StateCheckActionTypes.START_CONFERENCE:
						if (CheckForConferenceExistenceOnBridge(c.getRoom(),(String)c.getAdditionalData(),false))
							connectUILayer.getConfStateChecks().removeCheck(c);
						break;
						
					case StateCheckActionTypes.RECONNECTION:
						if (CheckForConferenceExistenceOnBridge(c.getRoom(),(String)c.getAdditionalData(),true))
							connectUILayer.getConfStateChecks().removeCheck(c);
						break;
						
					case StateCheckActionTypes.RECORDING_IN_PROGRESS:
						if (CheckForRecordingInProgressOnBridge(c.getRoom(),(String)c.getAdditionalData()))
							connectUILayer.getConfStateChecks().removeCheck(c);
						break;
						
					case StateCheckActionTypes.DIAL_OUT:
						// with the events loop, the OnDialOut event reports the result
						if (!connectUILayer.isUsingEventsLoopForDialout() && CheckForDialOutProgressOnBridge(c.getRoom(),(String)c.getAdditionalData()))
							connectUILayer.getConfStateChecks().removeCheck(c);
						break;
					}
				}
			}
		}	
	}

	/**
	 * Returns true once a final result has been reported, and false to keep polling. If the
	 * conference or participant is not found, a failure (-1) is reported.
	 */
	private boolean CheckForDialOutProgressOnBridge(String confId,String privateId)
	{
		try
		{
			Conference conf = connectUILayer.getStateManager().getConferenceByConnectId(confId);

			if (conf != null)
			{
				Map res = bridge.getDialoutStatus(conf ,new String[] {privateId});
	
				for (Iterator it = res.entrySet().iterator(); it.hasNext();) 
				{
					Map.Entry entry = (Map.Entry) it.next();
					
					Participant p = (Participant)entry.getKey();
					
					String status = (String)entry.getValue();
	
					if (p != null && status != null)
					{
						// report the final dial out result to the connectUI layer
					
						log.config("CheckForDialOutProgressOnBridge - participant id "+p.getId()+" status is "+status);
						
						if (p.getId().equals(privateId))
						{						
							if (status.equals("connected"))
							{
								connectUILayer.onDialOut(0,p);
								return true;
							}
							else if (status.equals("failed"))
							{
								connectUILayer.onDialOut(-1,p);
								return true;
							}
							else if (status.equals("ringing"))
							{
								return false;
							}
							else
							{
								return false;
							}
						}
					}
				}
			}
			
			connectUILayer.onDialOut(-1,connectUILayer.getStateManager().getParticipant(privateId));
			return true;
		}
		catch(Exception er)
		{
			return false;
		}
	}

	/**
	 * Returns true only when the bridge reports the recording as in progress, after
	 * onStartRecording has been told. A normal return or RecordingNotFoundException keeps the
	 * check pending.
	 */
	private boolean CheckForRecordingInProgressOnBridge(String room,String ref)
	{
		try
		{
			Conference conf = connectUILayer.getStateManager().getConferenceByConnectId(room);
			
			if (conf != null)
			{
				bridge.getRecordingFTPURL(conf.getRoomId(),ref);
			}
			else
			{
				log.info("error conf object for confid "+room+" not found");
			}
			return false;
		}
		catch(RecordingNotFoundException er)
		{
			// this is ok, return false;
			return false;
		}
		catch(RecordingInProgressException er)
		{
			Conference conf = connectUILayer.getStateManager().getConferenceByConnectId(room);
			connectUILayer.onStartRecording(0,conf,ref);
			return true;			
		}
		catch(Exception er)
		{
			return false;
		}	
	}

	/**
	 * The conference is taken to exist when getParticipantList returns without throwing, and the
	 * check is done once the start has been reported. Any exception means it has not started yet,
	 * or is not known here, and the check is retried next cycle.
	 */
	private boolean CheckForConferenceExistenceOnBridge(String confId,String room,boolean isReconnect)
	{
		boolean bConfStarted = false;
		
		log.info("CheckForConferenceExistenceOnBridge - room "+room);
		
		try
		{
			bridge.getParticipantList(room);
			
			Conference conf = connectUILayer.getStateManager().getConferenceByConnectId(confId);
			conf.setActive(true);
			
			connectUILayer.onStartConference(0,confId,room,isReconnect);
			
			bConfStarted = true;
		}
		catch(Exception er)
		{
		}
		
		return bConfStarted;
	}

	public void stopChecks()
	{
		stop = true;
	}
}
