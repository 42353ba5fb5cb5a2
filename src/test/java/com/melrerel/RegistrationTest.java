/*
 * Covers registration through initAsync in three cases: a first run with the right key pair, a
 * restart of an already-registered device, and a wrong key pair.
 */
package com.melrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import backend.PushBackend;

import com.google.android.gms.iid.InstanceID;
import com.melrerel.asyncs.Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends PushSdk {

    @Test
    public void initAsyncRegistersTheDeviceWithItsTokenAndFields() throws Exception {
        // Fields added before init travel with the registration. "apx_current_date" arrives as a
        // timestamp.
        Melrerel.addCustomFieldToRegistration("level", 7);
        Melrerel.addCustomFieldToRegistration("joined", "apx_current_date");
        Observer observer = register();

        assertEquals(1, observer.completed);
        assertTrue(Melrerel.isReady());
        assertEquals(String.valueOf(app.id), Melrerel.getMelrerelAppID());
        PushBackend.Device device = app.devices.get(DEVICE);
        // The expected token is the one InstanceID gives for the app's sender id and the "GCM"
        // scope.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken(app.senderId, "GCM", null);
        assertEquals(token, device.pushToken);
        assertEquals(7, device.fields.getInt("level"));
        assertTrue(device.fields.getString("joined").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // The feedback URL is built from url_prefix and the back end address.
        assertEquals("http://" + backend.address() + "/AppBoxWebClient/feedback/feedback.aspx", MelrerelManager.getFeedbackUrl());
        // The non-secure device URL is not taken from api_link.
        assertEquals("http://saas.melrerel.com/api/v3/device", MelrerelManager.GetUrlNonSecure());
        // The setup task's own result is true too.
        assertTrue(Setup.getInstance().get());
        assertEquals(0, observer.geoFailed);
    }

    @Test
    public void aRegisteredDeviceStartsAgainWithoutAFailure() throws Exception {
        register();
        // reset gives the SDK a fresh start but only adds two preferences, so what the first run
        // stored stays in place, and the device stays on the back end.
        reset(backend);
        // Waits only for the task to finish, without init's condition on Observer callbacks.
        Melrerel.initAsync(context, SDK_KEY, SECRET_KEY, "com.example.Main", new Observer());
        Wait.until(() -> Setup.getInstance().getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(Setup.getInstance().get());
    }

    @Test
    public void aWrongKeyPairLeavesTheSdkUnregistered() {
        Observer observer = init(SDK_KEY, "wrong-secret");

        assertFalse(Melrerel.isReady());
        // An unregistered SDK reports "0" as the app id.
        assertEquals("0", Melrerel.getMelrerelAppID());
        assertTrue(app.devices.isEmpty());
        assertEquals(0, observer.completed);
    }
}
