/*
 * Base class for the Robolectric tests. Before each test it builds a new PushBackend with one app
 * keyed by SDK_KEY and SECRET_KEY, then reset rewrites the SDK's static state by reflection and
 * points it at that back end. After each test it stops the back end. Subclasses call register or
 * init, which block until the asynchronous setup has finished and its outcome is known. Observer
 * counts the SDK's callbacks so tests can assert on them.
 */
package com.melrerel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import backend.PushBackend;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melrerel.asyncs.Setup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import testing.Wait;

/**
 * Runs the push SDK as an app would, against the back end's stand-in: each test starts with the
 * SDK of a fresh process and an app on the stand-in.
 */
public abstract class PushSdk {

    /**
     * Set as ANDROID_ID in reset, and used as the key into app.devices.
     */
    public static final String DEVICE = "device-1";
    public static final String SDK_KEY = "sdk-key";
    public static final String SECRET_KEY = "secret-key";

    public static class Observer implements MelrerelObserver {
        /**
         * Volatile so counts written by SDK callbacks are seen by the thread polling in init.
         */
        public volatile int completed, failed, messagesUpdated, geoFailed;

        public void onRegistrationCompleted() {
            completed++;
        }

        public void onRegistrationFailure() {
            failed++;
        }

        public void onMessagesUpdateCompleted() {
            messagesUpdated++;
        }

        public void onGeoRegistrationFailure() {
            geoFailed++;
        }
    }

    protected PushBackend backend;
    protected PushBackend.App app;
    protected Application context;

    @Before
    public void startBackend() throws Exception {
        backend = new PushBackend();
        app = backend.addApp(SDK_KEY, SECRET_KEY);
        // reset runs after the back end exists because it needs the back end's address.
        context = reset(backend);
    }

    @After
    public void stopBackend() {
        // JUnit runs this after each test, even a failing one.
        backend.stop();
    }

    /**
     * Gives the SDK the state of a fresh process, and points it at the back end through the
     * api_link and url_prefix settings.
     */
    static Application reset(PushBackend backend) throws Exception {
        // Replaces Setup's singleton with a new instance built through its private constructor. An
        // AsyncTask runs only once, so initAsync needs a task that has not yet been executed.
        Field singleton = Setup.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Constructor<Setup> setup = Setup.class.getDeclaredConstructor();
        setup.setAccessible(true);
        singleton.set(null, setup.newInstance());
        // Releases an open ORMLite helper and clears the field, so the next init opens a new one.
        Field helper = MelrerelManager.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            OpenHelperManager.releaseHelper();
            helper.set(null, null);
        }
        // Returns the static flags, counters, observer and icons to the values the test treats as
        // a fresh start.
        MelrerelManager.mReady = false;
        MelrerelManager.activityCounter = 0;
        MelrerelManager.getAdditionalRegistrationFields().clear();
        MelrerelManager.setSdkObserver(null);
        MelrerelManager.setCustomPushBuilder(null);
        MelrerelManager.setSmallIconResourceId(-1);
        MelrerelManager.setBigIconResourceId(null);

        Application app = RuntimeEnvironment.getApplication();
        MelrerelManager.setmContext(app);
        MelrerelManager.setPushOpenedActivity(null);
        // Every device the back end records is keyed by this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // api_link makes the SDK talk to the test back end.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("api_link", backend.address()).commit();
        app.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).edit().putString("url_prefix", "http").commit();
        return app;
    }

    /** initAsync with the given key pair, returning once the registration has ended. */
    public static Observer init(String sdkKey, String secretKey) {
        Observer observer = new Observer();
        Melrerel.initAsync(RuntimeEnvironment.getApplication(), sdkKey, secretKey, "com.example.Main", observer);
        // Done when the setup task has finished and either an Observer callback fired or
        // REGISTERED_ON_MELREREL reads false. The default true means a missing flag does not end
        // the wait.
        Wait.until(() -> Setup.getInstance().getStatus() == AsyncTask.Status.FINISHED
                && (observer.completed + observer.failed > 0
                        || !MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", true)));
        return observer;
    }

    /** A device registered with the app's own key pair. */
    public static Observer register() {
        return init(SDK_KEY, SECRET_KEY);
    }
}
