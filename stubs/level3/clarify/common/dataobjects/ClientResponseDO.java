/*
 * Stand-in for the ticketing services' client library (not available here): the ticketing EJB's answer:
 * its elements and the server's transaction time.
 */
package level3.clarify.common.dataobjects;

import java.io.Serializable;
import java.util.List;

public class ClientResponseDO implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<ClientResponseElementDO> myElements;
	private final long transTime;

	public ClientResponseDO(List<ClientResponseElementDO> myElements, long transTime) {
		this.myElements = myElements;
		this.transTime = transTime;
	}

	public List<ClientResponseElementDO> getMyElements() {
		return myElements;
	}

	public long getTransTime() {
		return transTime;
	}
}
