/*
 * Stand-in for the Cajo project's gnu.cajo.invoke.Remote, written on java.rmi for this project:
 * only the members the project calls. config() opens the RMI registry that ItemServer binds into;
 * invoke() calls a method by name.
 */
package gnu.cajo.invoke;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public final class Remote {

	/** The remote face of a served object: one call by method name. */
	public interface Invoker extends java.rmi.Remote {
		Object invoke(String method, Object[] args) throws Exception;
	}

	private static Registry registry;
	private static int port;

	/** Opens the registry on serverPort; an ExportException tells that the port is taken. */
	public static synchronized void config(String serverHost, int serverPort, String clientHost, int clientPort) throws RemoteException {
		// Only serverPort is used; Cajo's config also applies serverHost, clientHost and
		// clientPort, the listening interface and the address given to clients.
		registry = LocateRegistry.createRegistry(serverPort);
		port = serverPort;
	}

	public static synchronized Registry getRegistry() {
		return registry;
	}

	public static int getPort() {
		return port;
	}

	/** Calls the named method on item (an object or a proxy); args is null, one argument or an Object[]. */
	public static Object invoke(Object item, String method, Object args) throws Exception {
		Object[] argArray = args == null ? new Object[0] : args instanceof Object[] ? (Object[]) args : new Object[] {args};
		try {
			return findMethod(item.getClass(), method, argArray).invoke(item, argArray);
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			throw target instanceof Exception ? (Exception) target : e;
		}
	}

	private static Method findMethod(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
		int count = args == null ? 0 : args.length;
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count && accepts(method.getParameterTypes(), args)) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
