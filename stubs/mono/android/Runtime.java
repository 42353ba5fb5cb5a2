/*
 * Stand-in for the managed (Xamarin) runtime, which is not here.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps, for each registered Java peer class, its managed type name and its method table. */
public class Runtime {

    public static final Map<Class<?>, String[]> registered = new ConcurrentHashMap<>();

    public static void register(String managedType, Class<?> javaClass, String methods) {
        registered.put(javaClass, new String[] {managedType, methods});
    }
}
