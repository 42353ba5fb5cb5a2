/*
 * Reports device facts from Build, the default Locale and the display metrics of MelrerelManager's
 * context. It also keeps two counters on the server: in-app payment and number of purchases. Each
 * increase reads the current value through getServerValue, adds to it locally, and writes the sum
 * back through setServerValue. Nothing orders two concurrent increases. A write is only reached
 * after a read succeeded, and reads need the SDK ready.
 */
package com.melrerel.api.attributes;

import android.os.Build;
import android.util.DisplayMetrics;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over the device's own attributes, read from Android, and its market
 * attributes, kept on the server.
 */
public class MelrerelDeviceAttributes {
	private static final String IN_APP_PAYMENT = "in_app_payment";
	private static final String NUM_OF_PURCHASES = "num_of_purchases";
	/**
	 * Static, but filled in by the constructor, which runs once when INSTANCE is created.
	 */
	private static MelrerelClient melrerelRestClient;
	private static final MelrerelDeviceAttributes INSTANCE = new MelrerelDeviceAttributes();

	private MelrerelDeviceAttributes() {
		if (melrerelRestClient == null)
			melrerelRestClient = new MelrerelClient();
	}

	public static MelrerelDeviceAttributes getInstance() {
		return INSTANCE;
	}

	public String getDeviceOsName() {
		return "Android";
	}

	public String getDeviceOsNumber() {
		return Build.VERSION.RELEASE;
	}

	public String getHardwareType() {
		return Build.MODEL;
	}

	public String getDeviceLocale() {
		return Locale.getDefault().toString();
	}

	public String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getDevicePlatform() {
		return "android";
	}

	public String getDeviceSdkVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getDeviceResolution() {
		// Needs MelrerelManager's context to be set. For example, a display 1080 pixels wide and
		// 1920 high gives "1080x1920".
		DisplayMetrics metrics = MelrerelManager.getContext().getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public String getDeviceDensity() {
		return String.valueOf(MelrerelManager.getContext().getResources().getDisplayMetrics().densityDpi);
	}

	// Adds to the payments the device had on the server.
	public boolean increaseInAppPayment(float value) {
		Double current = getServerValue(IN_APP_PAYMENT);
		// A payment of 2.5 on a stored 10 writes 12.5. If the read fails, nothing is written and
		// false is returned.
		return current != null && setServerValue(IN_APP_PAYMENT, (float) (current + value));
	}

	public boolean increaseNumProductPurchased(int value) {
		Double current = getServerValue(NUM_OF_PURCHASES);
		// The stored count is parsed as a double and truncated, so a stored "3" plus 2 writes 5.
		return current != null && setServerValue(NUM_OF_PURCHASES, current.intValue() + value);
	}

	// 0 when the SDK is not ready or the server could not be asked.
	public float getInAppPayment() {
		Double current = getServerValue(IN_APP_PAYMENT);
		return current == null ? 0 : current.floatValue();
	}

	// The server's value, 0 when it holds none; null when the SDK is not ready or the call failed.
	private Double getServerValue(String key) {
		if (!Melrerel.isReady()) {
			Utils.Error("MelrerelSDK : Failed to get " + key + ". SDK is not ready");
			return null;
		}
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(key);
		ArrayList<String> values = melrerelRestClient.getStringAttribute_V3(keys);
		if (values == null)
			return null;
		try {
			String value = new JSONObject(values.get(0)).getString(key);
			// An empty string means the server holds no value, which counts as 0. A non-numeric
			// value throws and yields null.
			return value.length() == 0 ? 0 : Double.valueOf(value);
		} catch (Exception e) {
			Utils.DebugException(e);
			return null;
		}
	}

	private boolean setServerValue(String key, Object value) {
		try {
			// put returns the same object, so the one attribute goes out in a single
			// set_attributes call.
			return melrerelRestClient.setAttributesJSON_V3(new JSONObject().put(key, value));
		} catch (JSONException e) {
			Utils.DebugException(e);
			return false;
		}
	}
}
