/*
 * Stand-in for the Cajo project's gnu.cajo.utils.extra.TransparentItemProxy, written on java.rmi
 * for this project: getItem() looks a served object up by "//host:port/name" and returns a local
 * proxy that forwards each call by method name. equals, hashCode and toString are answered
 * locally. A transport failure (a RemoteException) goes to handler.handle(proxy, method, args,
 * throwable), whose answer becomes the call's result; the served method's own exception is
 * thrown to the caller as it is.
 */
package gnu.cajo.utils.extra;

import gnu.cajo.invoke.Remote;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public final class TransparentItemProxy {

	public static Object handler;

	public static Object getItem(String url, Class[] interfaces) throws RemoteException, NotBoundException, MalformedURLException {
		final Remote.Invoker item = (Remote.Invoker) Naming.lookup(url);
		return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, (proxy, method, args) -> {
			switch (method.getName()) {
				case "equals": if (method.getParameterCount() == 1) return proxy == args[0]; break;
				case "hashCode": if (method.getParameterCount() == 0) return System.identityHashCode(proxy); break;
				case "toString": if (method.getParameterCount() == 0) return "TransparentItemProxy[" + url + "]"; break;
				default:
			}
			try {
				return item.invoke(method.getName(), args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			} catch (RemoteException e) {
				if (handler == null) {
					throw e;
				}
				try {
					return handler.getClass().getMethod("handle", Object.class, Method.class, Object[].class, Throwable.class)
							.invoke(handler, proxy, method, args, e);
				} catch (InvocationTargetException handled) {
					throw handled.getTargetException();
				}
			}
		});
	}
}
