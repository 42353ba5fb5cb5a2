/*
 * Stand-in for the managed (Xamarin) runtime, which is not here.
 */
package mono.android;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/** Binds each constructed Java peer to the managed type that it stands for. */
public class TypeManager {

    public static final Map<Object, String> activated = Collections.synchronizedMap(new IdentityHashMap<>());

    public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
        activated.put(instance, managedType);
    }
}
