/*
 * Stand-in for WebLogic's weblogic.health.HealthState (WebLogic is not available here): the health
 * value a server runtime reports, 0 to 4: ok, warn, critical, failed, overloaded.
 */
package weblogic.health;

import java.io.Serializable;

public class HealthState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int state;

	public HealthState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
