package com.melrerel.connection;

import android.content.Context;

import com.melrerel.Configuration;
import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The REST client of the Melrerel server. Every request goes through call_V3 as
 * {"actions": {action: payload}, "key": device id}, but the application configuration, which
 * carries "app_conf" at the top. An answer is valid when its metadata.error is false, and holds
 * each action's result under payload.action.
 */
public class MelrerelClient extends JSONServerClient {

	/**
	 * Arguments alternate key and value: json("a", 1, "b", 2) gives {"a":1,"b":2}. Keys must be
	 * Strings and the count must be even. A failed put is logged, and the object is returned as
	 * built so far.
	 */
	private static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			Utils.DebugException(e);
		}
		return json;
	}

	/**
	 * The device id goes in as the request's "key".
	 */
	private JSONObject callAction(String action, Object payload) {
		return call_V3(json("actions", json(action, payload), "key", MelrerelManager.getDeviceID()));
	}

	// The action's result, or null when the call failed or the server reported an error.
	private Object result(JSONObject response, String action) {
		// The payload is read only when the server reported no error.
		JSONObject payload = getBooleanResult(response) ? response.optJSONObject("payload") : null;
		return payload == null ? null : payload.opt(action);
	}

	public boolean getBooleanResult(JSONObject response) {
		// Missing metadata or a missing "error" flag counts as failure.
		JSONObject metadata = response == null ? null : response.optJSONObject("metadata");
		return metadata != null && !metadata.optBoolean("error", true);
	}

	/**
	 * Each element as a string, in order; an empty array gives an empty list.
	 */
	public ArrayList<String> getArrayResult_V3(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}

	/**
	 * Fetches the application configuration and stores each value where the SDK reads it back;
	 * null when the server refuses the key pair or cannot be reached.
	 */
	public JSONObject getApplicationConfiguration_V3() {
		// Unlike other calls, "app_conf" sits at the top level rather than under "actions".
		JSONObject request = json("app_conf", json("secret", Configuration.GetAppSecretKey()), "key", MelrerelManager.getDeviceID());
		Object result = result(call_V3(request), "app_conf");
		// When the key pair is refused or the server cannot be reached, nothing is stored.
		if (!(result instanceof JSONObject))
			return null;
		JSONObject config = (JSONObject) result;
		// Every key the server sends is stored, including ones the SDK never reads.
		for (Iterator<String> keys = config.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = config.opt(key);
			// Whole numbers are read back with getLong, as display_last is.
			MelrerelManager.setConfiguration(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
		}
		// call_V3 reads the scheme alone from melrerel_pref, getFeedbackUrl reads it with "://"
		// from the package preferences.
		String prefix = config.optString("url_prefix", null);
		if (prefix != null) {
			MelrerelManager.getContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).edit()
					.putString("url_prefix", prefix).commit();
			MelrerelManager.setConfiguration("url_prefix", prefix + "://");
		}
		// Milliseconds of the last successful fetch.
		MelrerelManager.setConfiguration("configuration_values_timestamp", System.currentTimeMillis());
		return config;
	}

	/**
	 * Registers this device with its push token and the additional registration fields, and
	 * stores the application id and the token on success.
	 */
	public boolean registerDevice_V3(String token) {
		Object result = result(callAction("register", json("push_token", token, "secret", Configuration.GetAppSecretKey(),
				"fields", new JSONObject(MelrerelManager.getAdditionalRegistrationFields()))), "register");
		// Success requires an "id"; without one, nothing is stored.
		if (!(result instanceof JSONObject) || !((JSONObject) result).has("id"))
			return false;
		MelrerelManager.setConfiguration("id", ((JSONObject) result).optLong("id"));
		// The token is stored only after the server accepted it.
		MelrerelManager.setConfiguration("registration_values_pt", token);
		return true;
	}

	public boolean reportApplicationActive_V3(long timeInApp) {
		return getBooleanResult(callAction("activation", json("time_in_app", timeInApp)));
	}

	public boolean reportApplicationToBG() {
		return getBooleanResult(callAction("background", json()));
	}

	/**
	 * The JSONException can come only from building the request.
	 */
	public boolean reportDevicePushOpen_V3(long messageId) throws JSONException {
		return getBooleanResult(callAction("push_open", new JSONObject().put("message_id", messageId)));
	}

	/**
	 * The messages newer than lastId, by id; null when the call failed.
	 */
	public HashMap<Long, Message> getDeviceMessages_V3(String lastId) throws JSONException {
		// last_id goes to the server as a string.
		Object result = result(callAction("messages", new JSONObject().put("last_id", lastId)), "messages");
		if (!(result instanceof JSONArray))
			return null;
		JSONArray array = (JSONArray) result;
		// Created per call, because SimpleDateFormat cannot be shared across threads.
		SimpleDateFormat format = new SimpleDateFormat(Melrerel.DATE_TIME_PATTERN);
		HashMap<Long, Message> messages = new HashMap<Long, Message>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject message = array.getJSONObject(i);
			long id = message.getLong("id");
			try {
				// The title is optional and becomes "" when absent, while link and post_date are
				// required. One bad message fails the whole call. With a duplicate id, the later
				// message wins.
				messages.put(id, new Message(id, message.optString("title"), message.getString("link"),
						format.parse(message.getString("post_date"))));
			} catch (ParseException e) {
				throw new JSONException("Message " + id + " has a bad post_date");
			}
		}
		return messages;
	}

	/**
	 * One {"key": value} string per key, "" for a value the server does not hold; null when the
	 * call failed.
	 */
	public ArrayList<String> getStringAttribute_V3(ArrayList<String> keys) {
		Object result = result(callAction("get_attributes", json("keys", new JSONArray(keys))), "get_attributes");
		if (!(result instanceof JSONObject))
			return null;
		ArrayList<String> values = new ArrayList<String>();
		// Values follow the order of keys: for keys [alias] and a server holding none, the result
		// is ["{\"alias\":\"\"}"].
		for (String key : keys)
			values.add(json(key, ((JSONObject) result).optString(key)).toString());
		return values;
	}

	public boolean setAttributesJSON_V3(JSONObject attributes) {
		return getBooleanResult(callAction("set_attributes", attributes));
	}

	/**
	 * Same request as setAttributesJSON_V3.
	 */
	public boolean setAttributesJSON(JSONObject attributes) {
		return setAttributesJSON_V3(attributes);
	}

	public boolean setQuietTime(String value, String start, String end) {
		return getBooleanResult(callAction("quiet_time", json("value", value, "start", start, "end", end)));
	}

	public boolean OptOut_SQS(String key, boolean value) {
		return getBooleanResult(callAction("opt_out", json(key, value)));
	}

	/**
	 * The operation is sent as the action name, with an empty payload.
	 */
	public JSONObject tag_V3(String operation) {
		return callAction(operation, json());
	}

	public JSONObject tag_V3(String operation, ArrayList<String> tags) {
		return callAction(operation, json("tags", new JSONArray(tags)));
	}

	/**
	 * Returns the raw response; the caller checks it with getBooleanResult.
	 */
	public JSONObject getInterstital(String eventName) {
		return callAction("interstitial", json("event", eventName));
	}
}
