/*
 * Stand-in for WebLogic's weblogic.management.runtime.ExecuteThread (WebLogic is not available
 * here): what a server's thread pool reports about one of its execute threads.
 */
package weblogic.management.runtime;

import java.io.Serializable;

/**
 * WebLogic declares this as an interface; here it is a serializable value class fixed at
 * construction.
 */
public class ExecuteThread implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String applicationName;
	private final String moduleName;
	private final String workManagerName;
	private final String currentRequest;
	private final long currentRequestStartTime;
	private final boolean hogger;
	private final boolean standby;
	private final boolean idle;
	private final boolean stuck;

	public ExecuteThread(String name, String applicationName, String moduleName, String workManagerName,
			String currentRequest, long currentRequestStartTime, boolean hogger, boolean standby, boolean idle, boolean stuck) {
		this.name = name;
		this.applicationName = applicationName;
		this.moduleName = moduleName;
		this.workManagerName = workManagerName;
		this.currentRequest = currentRequest;
		this.currentRequestStartTime = currentRequestStartTime;
		this.hogger = hogger;
		this.standby = standby;
		this.idle = idle;
		this.stuck = stuck;
	}

	public String getName() { return name; }
	public String getApplicationName() { return applicationName; }
	public String getModuleName() { return moduleName; }
	public String getWorkManagerName() { return workManagerName; }
	public String getCurrentRequest() { return currentRequest; }
	public long getCurrentRequestStartTime() { return currentRequestStartTime; }
	public boolean isHogger() { return hogger; }
	public boolean isStandby() { return standby; }
	public boolean isIdle() { return idle; }
	public boolean isStuck() { return stuck; }
}
