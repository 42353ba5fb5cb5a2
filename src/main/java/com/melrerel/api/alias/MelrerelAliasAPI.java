/*
 * Sets, clears and reads the device alias. A write goes to the server first and is cached in the
 * configuration only after the server accepts it. A read tries the cache, then asks the server and
 * caches any non-empty answer. Every server call requires Melrerel.isReady().
 */
package com.melrerel.api.alias;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over the device alias, kept on the server as the "alias" attribute and
 * cached locally under "alias" the way the tags API caches tags.
 */
public class MelrerelAliasAPI {
	private static final String ALIAS = "alias";
	/**
	 * Static, but filled in by the constructor, which runs once when INSTANCE is created.
	 */
	private static MelrerelClient melrerelRestClient;
	private static final MelrerelAliasAPI INSTANCE = new MelrerelAliasAPI();

	private MelrerelAliasAPI() {
		if (melrerelRestClient == null)
			melrerelRestClient = new MelrerelClient();
	}

	public static MelrerelAliasAPI getInstance() {
		return INSTANCE;
	}

	public boolean setDeviceAlias(String alias) {
		Utils.Log("setDeviceAlias() Called");
		if (alias == null || alias.length() == 0) {
			Utils.Error("MelrerelSDK : Failed to set Device Alias. Alias is null/empty");
			return false;
		}
		// Because of &&, the cache is written only after the server accepted the alias; a failed
		// send leaves the old cached value.
		return sendAlias(alias) && MelrerelManager.setConfiguration(ALIAS, alias);
	}

	public boolean removeDeviceAlias() {
		Utils.Log("removeDeviceAlias() Called");
		// JSONObject.NULL sends an explicit null, since putting a plain null would drop the key
		// from the object.
		return sendAlias(JSONObject.NULL) && MelrerelManager.removeConfiguration(ALIAS);
	}

	/**
	 * The cached alias, or the server's, which is then cached; null when the SDK is not ready or
	 * the server could not be asked.
	 */
	public String getDeviceAlias() {
		Utils.Log("getDeviceAlias() Called");
		String alias = MelrerelManager.getSharedPreferences().getString(ALIAS, null);
		if (alias != null) {
			Utils.Log("Melrerel Alias found in local device cache : " + alias);
			return alias;
		}
		if (!Melrerel.isReady()) {
			Utils.Error("MelrerelSDK : Failed to Get Device Alias. SDK is not ready");
			return null;
		}
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(ALIAS);
		ArrayList<String> values = melrerelRestClient.getStringAttribute_V3(keys);
		// A null list means the call failed; a value the server lacks arrives as "" instead.
		if (values == null)
			return null;
		try {
			// Each entry is a {"alias": value} string, so the value is parsed back out of it.
			alias = new JSONObject(values.get(0)).getString(ALIAS);
		} catch (JSONException e) {
			Utils.DebugException(e);
			return null;
		}
		// An empty alias is returned but not cached, so the next call asks the server again.
		if (alias.length() != 0)
			MelrerelManager.setConfiguration(ALIAS, alias);
		return alias;
	}

	public boolean cleanAliasCache() {
		Utils.Log("cleanAliasCache() Called");
		return MelrerelManager.removeConfiguration(ALIAS);
	}

	private boolean sendAlias(Object alias) {
		if (!Melrerel.isReady()) {
			Utils.Error("MelrerelSDK : Failed to change Device Alias. SDK is not ready");
			return false;
		}
		JSONObject attribute = new JSONObject();
		try {
			attribute.put(ALIAS, alias);
		} catch (JSONException e) {
			return false;
		}
		return melrerelRestClient.setAttributesJSON_V3(attribute);
	}
}
