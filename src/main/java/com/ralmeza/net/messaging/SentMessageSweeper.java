package com.ralmeza.net.messaging;

/**
 * Thread that has responsibility for sweeping through the sentMessages
 * List looking for messages that have timed out.
 *
 */
@SuppressWarnings("unused")
public class SentMessageSweeper extends Thread
{
	private volatile boolean running = true;
	private int delay;
	SentMessageSweeperCallback callBack=null;
	private int cycles=30;
 
	public SentMessageSweeper(SentMessageSweeperCallback callBack,int cycles)
	{
		super("M1-message-sweeper");
		
		// the callback is ticked once every cycles sweep cycles
		this.callBack=callBack;
		this.cycles=cycles;
	}

	public SentMessageSweeper(Runnable target, String name)
	{
		super(target, name);
	}

	public SentMessageSweeper(Runnable target)
	{
		super(target);
	}

	public SentMessageSweeper(String name)
	{
		super(name);
	}

	public SentMessageSweeper(ThreadGroup group, Runnable target, String name, long stackSize)
	{
		super(group, target, name, stackSize);
	}

	public SentMessageSweeper(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
	}

	public SentMessageSweeper(ThreadGroup group, Runnable target)
	{
		super(group, target);
	}

	public SentMessageSweeper(ThreadGroup group, String name)
	{
		super(group, name);
	}
	
	public void stopRunning()
	{
		running = false;
	}
	
	/**
	 * Passed to SentMessages.sweep on every cycle. It is 0 until set.
	 */
	public void setDelay(int delay)
	{
		this.delay = delay;
	}
	
	/**
	 * Each cycle sweeps, then sleeps one second. An interrupt only skips to the next check of
	 * running, so stopRunning is what ends the loop.
	 */
	@Override
	public void run()
	{
		int cycleCount=0;
		
		while (running)
		{
			try
			{
				// A sweep that throws, such as a failing timeout handler, is tried again next cycle.
				try
				{
					SentMessages.sweep(delay);
				}
				catch (RuntimeException re)
				{
				}
				sleep(1000);
				cycleCount++;
				// With cycles at 30 and one-second sleeps, the callback fires roughly every 30
				// seconds.
				if(cycleCount==cycles && callBack!=null)
				{
					cycleCount=0;
					// Exceptions from the callback are ignored so that a failing tick does not
					// stop sweeping.
					try
					{
						callBack.tick();
					}
					catch(Exception e)
					{
						
					}
				}
			}
			catch (InterruptedException ie)
			{
			}
		}
	}
}
