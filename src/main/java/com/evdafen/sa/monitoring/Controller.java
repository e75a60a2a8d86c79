/*
 * Creates the heap space monitor and starts it if cluster setup succeeded.
 */
package com.evdafen.sa.monitoring;

/**
 * Starts the monitors.
 */
public class Controller
{
	public static void main(String[] args)
	{
		WebLogicHeapSpaceMonitor hsMonitor = new WebLogicHeapSpaceMonitor();
		hsMonitor.startMonitor();
	}
	
	
}
