/*
 * Runs a subclass's doMonitor on a schedule. startMonitor records a thread name and wake interval
 * and starts a scheduler thread. On each wake that thread launches doMonitor on a thread of its
 * own, then sleeps for the time WakeTimeCalculator computes. stopMonitor interrupts the scheduler,
 * which ends the loop.
 */
package com.evdafen.sa.monitoring;

import com.evdafen.sa.utils.WakeTimeCalculator;

import org.apache.log4j.Logger;

public abstract class AbstractMonitor
{
	private static final Logger LOGGER = Logger.getLogger( AbstractMonitor.class );
	
	protected static final String TELALERT_RECIPIENTS = "Service Management On Call";
	protected static final String EMAIL_RECIPIENTS = "ops-alerts@company.example";
	
	private Thread monitorThread = null;
	private WakeTimeCalculator.WakeInterval wakeInterval;
	private String threadName;
	
	/**
	 * Each tick starts doMonitor on a fresh thread, so a slow run never delays the schedule; a
	 * subclass whose runs must not overlap synchronizes doMonitor.
	 */
	private class MonitorRunnable implements Runnable
	{
		@Override public void run()
		{
			try
			{
				// Thread.interrupted clears the flag. An interrupt during the sleep ends the loop
				// through the return below, and any other exception is logged and stops scheduling
				// for good.
				while( !Thread.interrupted() )
				{
					try
					{
						new Thread( new Runnable(){
							@Override public void run()
							{doMonitor();}
						}
						,
						threadName
						).start();
						long timeToSleep = WakeTimeCalculator.calculateMillisecondsToSleep( wakeInterval );
						try
						{
							Thread.sleep( timeToSleep );
						}
						catch( InterruptedException e )
						{
							return;
						}
					}
					catch( Exception e )
					{
						LOGGER.error( "Exception in thread " + threadName, e );
						return;
					}
				}
			}
			finally
			{
				LOGGER.debug( "Stopped monitoring for " + threadName );
			}
		}
	}
	
	protected abstract void doMonitor();
	
	protected void startMonitor( String threadName, WakeTimeCalculator.WakeInterval wakeInterval )
	{
		this.threadName = threadName;
		this.wakeInterval = wakeInterval;
		this.monitorThread = new Thread( new MonitorRunnable() );
		this.monitorThread.start();
	}

	/**
	 * Only the scheduler thread is interrupted; doMonitor runs that have already started keep
	 * going until they finish.
	 */
	public void stopMonitor()
	{
		if( this.monitorThread != null )
		{
			this.monitorThread.interrupt();
		}
	}

}
