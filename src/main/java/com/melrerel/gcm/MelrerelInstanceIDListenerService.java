package com.melrerel.gcm;

import android.util.Log;

import com.melrerel.Melrerel;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MelrerelInstanceIDListenerService extends InstanceIDListenerService {

	private static final String TAG = "ApxInstanceIDListener";


	/**
	 * Called if InstanceID token is updated. Note that this is also called when
	 * the InstanceID token is initially generated.
	 */
	@Override
	public void onTokenRefresh() {
		Log.d(TAG, "onTokenRefresh() Called ");
		// Runs on a new thread because the opt-out call may block and must stay off the listener's
		// calling thread.
		new Thread(){
			public void run() {
				// Every token refresh, including the first generation, triggers the push opt-out
				// call with true.
				Melrerel.OptOut(Melrerel.OptOutValues.PUSH, true);
			};
		}.start();
	}
}
