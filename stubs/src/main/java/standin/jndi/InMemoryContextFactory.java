package standin.jndi;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for an application server's JNDI provider (outside code). Chosen with the standard
 * setting java.naming.factory.initial=standin.jndi.InMemoryContextFactory; its contexts share
 * one in-memory table of names, filled with bind or rebind (a DataSource, say) and read with
 * lookup. Other context operations are not supported.
 */
public class InMemoryContextFactory implements InitialContextFactory {

	private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "bind":
					case "rebind":
						BINDINGS.put(args[0].toString(), args[1]);
						return null;
					case "lookup":
						Object bound = BINDINGS.get(args[0].toString());
						if (bound == null) {
							throw new NameNotFoundException(args[0] + " is not bound");
						}
						return bound;
					case "close":
						return null;
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
