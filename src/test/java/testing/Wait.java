/*
 * Helpers for Robolectric tests: until() polls a condition while draining the main looper, and
 * json() loads a classpath resource as a JSONObject.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

public final class Wait {

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void until(BooleanSupplier condition) {
        // Ten-second deadline; a condition that never holds fails the test with an AssertionError
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Runs the tasks queued on the main looper, so results posted there from background
            // threads are delivered before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static JSONObject json(String resource) throws Exception {
        // The leading slash resolves from the classpath root; a missing resource gives a null
        // stream, so readAllBytes throws NullPointerException.
        try (InputStream in = Wait.class.getResourceAsStream("/" + resource)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
