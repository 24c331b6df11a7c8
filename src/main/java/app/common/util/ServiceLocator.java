/*
 * Holds one shared map from class to implementation. register overwrites, and provideIfAbsent
 * calls the factory only when the entry is missing or null, wrapping any failure in
 * IllegalStateException. get returns null for classes never supplied.
 */
package app.common.util;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ServiceLocator {
	public static final ServiceLocator instance = new ServiceLocator();
	public final HashMap services = new HashMap();

	public final <T> void register(T obj, Class<T> cls) {
		services.put(cls, obj);
	}

	public final <T> void provideIfAbsent(final Class<T> cls, final Callable<T> callable) {
		final HashMap map = services;
		if (map.get(cls) == null) {
			try {
				map.put(cls, callable.call());
			} catch (final Exception exc) {
				throw new IllegalStateException("Exception while providing implementation for ".concat(cls.getSimpleName()), exc);
			}
		}
	}

	public final <T> T get(final Class<T> cls) {
		return (T) services.get(cls);
	}
}
