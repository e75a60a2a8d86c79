/*
 * Stand-in for the Cajo project's gnu.cajo.utils.ItemServer, written on java.rmi for this
 * project: bind() exports an object and registers it by name in the registry Remote.config opened.
 */
package gnu.cajo.utils;

import gnu.cajo.invoke.Remote;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public final class ItemServer {

	public static Object bind(Object item, String name) throws RemoteException {
		Served served = new Served(item);
		Remote.getRegistry().rebind(name, served);
		return served;
	}

	/** The exported wrapper of one served object; the object's own failure travels as InvocationTargetException. */
	private static final class Served extends UnicastRemoteObject implements Remote.Invoker {
		private static final long serialVersionUID = 1L;

		private final transient Object item;

		Served(Object item) throws RemoteException {
			super(Remote.getPort());
			this.item = item;
		}

		@Override
		public Object invoke(String method, Object[] args) throws Exception {
			try {
				return Remote.invoke(item, method, args);
			} catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}
	}
}
