package app.common.util;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ServiceLocator {
	public static final ServiceLocator instance = new ServiceLocator();
	public final HashMap services = new HashMap();
	/**
	 * Factories of services that are created on their first request
	 */
	private final HashMap<Class<?>, Callable<?>> factories = new HashMap<>();

	public final <T> void register(T obj, Class<T> cls) {
		// Registering again for the same class replaces the earlier object.
		services.put(cls, obj);
	}

	public final <T> void provideIfAbsent(final Class<T> cls, final Callable<T> callable) {
		final HashMap map = services;
		// A stored null counts as absent, so the callable runs again next time. Its exceptions are
		// wrapped in an IllegalStateException naming the class.
		if (map.get(cls) == null) {
			try {
				map.put(cls, callable.call());
			} catch (final Exception exc) {
				throw new IllegalStateException("Exception while providing implementation for ".concat(cls.getSimpleName()), exc);
			}
		}
	}

	/**
	 * Register a factory that creates the service on its first request through {@link #get(Class)}
	 *
	 * @param cls     class the service is registered for
	 * @param factory factory creating the service
	 * @param <T>     type of the service
	 */
	public final <T> void registerFactory(final Class<T> cls, final Callable<T> factory) {
		factories.put(cls, factory);
	}

	public final <T> T get(final Class<T> cls) {
		// A service registered by a factory is created on its first request.
		if (services.get(cls) == null && factories.containsKey(cls)) {
			provideIfAbsent(cls, (Callable<T>) factories.get(cls));
		}
		// Returns null when nothing is registered for the class.
		return (T) services.get(cls);
	}
}
