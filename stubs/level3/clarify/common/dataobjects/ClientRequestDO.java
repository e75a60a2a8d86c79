/*
 * Stand-in for the ticketing services' client library (not available here): a request to the ticketing
 * EJB: its elements and the calling application. It travels serialized.
 */
package level3.clarify.common.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientRequestDO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ClientRequestElementDO> myElements = new ArrayList<ClientRequestElementDO>();
	private String callingApp;

	public List<ClientRequestElementDO> getMyElements() {
		return myElements;
	}

	public void setMyElements(List<? extends ClientRequestElementDO> myElements) {
		this.myElements = new ArrayList<ClientRequestElementDO>(myElements);
	}

	public String getCallingApp() {
		return callingApp;
	}

	public void setCallingApp(String callingApp) {
		this.callingApp = callingApp;
	}
}
