package com.melrerel;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.melrerel.activities.Feedback;
import com.melrerel.activities.Inbox;
import com.melrerel.activities.InboxMessage;
import com.melrerel.activities.SplashScreen;
import com.melrerel.api.alias.MelrerelAliasAPI;
import com.melrerel.api.attributes.MelrerelDeviceAttributes;
import com.melrerel.api.tags.MelrerelTagsAPI;
import com.melrerel.asyncs.Setup;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.inbox.Message;
import com.melrerel.push.notificationqueue.NotificationPriorityQueue;
import com.melrerel.utils.Utils;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point of the Melrerel SDK.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class Melrerel {

	/* 				Fields  			 */
	private static MelrerelClient melrerelRestClient = MelrerelManager.getClient();
	private static final String APX_CURRENT_DATE = "apx_current_date";
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	
	/** Melrerel Config Enum */
	public enum OptOutValues{
		
		PUSH("pushToken"),
		SOUND("sound"),
		INBOX("inbox");
		
		private final String key;
		
		OptOutValues(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return key;
		}
	}
	
	/**
	 * Do not call this method. This method is here only for clients that use
	 * Adobe AIR.
	 */
	public static void Setup(String setAppSDKKey, String SetAppSecretKey,
			String SetAppDefaultActivityClass, boolean inboxEnabled, Configuration configuration) {
		
		Utils.Log("Setup() Called - For AdobeAir Support");
		
		setMelrerelConfigurationParameters(setAppSDKKey, SetAppSecretKey,
				SetAppDefaultActivityClass, configuration);
		
		Utils.setupLogger();
	}
	/**
	 * Do not call this method. This method is here only for clients that use
	 * Adobe AIR.
	 */
	private static void setMelrerelConfigurationParameters(String setAppSDKKey, String SetAppSecretKey,
			String SetAppDefaultActivityClass, Configuration configuration) {
		
		// setConfiguration
		MelrerelManager.melrerelConfiguration = configuration;

		// set sdkKey
		Configuration.SetAppSDKKey(setAppSDKKey);

		// set secretKey
		Configuration.SetAppSecretKey(SetAppSecretKey);

		// set defaultActivity
		Configuration.SetAppDefaultActivityClass(SetAppDefaultActivityClass);
		
	}
	
	/**
	 * Do not call this method. This method is here only for clients that use Adobe AIR.
	 */
	public static void Setup(String setAppSDKKey, String SetAppSecretKey,
			String SetAppDefaultActivityClass, boolean inboxEnabled, Configuration configuration, MelrerelObserver observer) {
		
		Utils.Log("Setup() Called - For AdobeAir");
		
		setMelrerelConfigurationParameters(setAppSDKKey, SetAppSecretKey,
				SetAppDefaultActivityClass, configuration);
		
		Utils.setupLogger();
	}

	/**
	 * Starts the SDK: keeps the context, stores the key pair and the default activity, then
	 * registers this device in the background. The observer hears how the registration ends.
	 */
	public static void initAsync(Context context, String appSDKKey, String appSecretKey,
			String appDefaultActivityClass, MelrerelObserver observer) {

		Utils.Log("initAsync() Called");
		MelrerelManager.setmContext(context.getApplicationContext());
		setMelrerelConfigurationParameters(appSDKKey, appSecretKey, appDefaultActivityClass, new Configuration());
		Utils.setupLogger();

		Setup.getInstance().setmObserver(observer);
		Setup.getInstance().execute();
	}

	@Deprecated
	public static void Setup(Context context, Configuration configuration) {

		Utils.Log("Setup() Called");
		MelrerelManager.melrerelConfiguration = configuration;
		
		Utils.setupLogger();
	}

	/**
	 * Check if the Melrerel SDK is ready.<br>
	 * A previously failed registration marks the SDK as not ready.
	 * @return true if Melrerel is ready, false otherwise 
	 * 
	 */
	public static boolean isReady() {
		
		//Find out if we previously failed registering
		boolean isRegistered = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", true);
		
		// Registration counts as failed only when the stored flag is explicitly false, because a
		// missing flag defaults to true. When that flag is not false, an SDK not yet marked ready
		// is promoted to ready here.
		if(!MelrerelManager.mReady) {
			//Not Ready
			if(!isRegistered) {
				Utils.Warn("Melrerel : SDK is not ready yet! (Registration Failed/Not Complete) ");
				Utils.Warn("Melrerel : Option 1 - Poll on Melrerel.isReady return value in your own Thread ");
				Utils.Warn("Melrerel : Option 2 - Implement Melrerel's Observer -IMelrerelRegistrationObserver- in your class");
				
				MelrerelManager.mReady = false;
			}
			else {
				//We did not fail Registering
				MelrerelManager.mReady = true;
			}
		}
		else {
			//Ready, but registration has failed
			if(!isRegistered) {
				Utils.Warn("Melrerel : SDK is not ready yet! (Registration Failed/Not Complete) ");
				Utils.Warn("Melrerel : Option 1 - Poll on Melrerel.isReady return value in your own Thread ");
				Utils.Warn("Melrerel : Option 2 - Implement Melrerel's Observer -IMelrerelRegistrationObserver- in your class");
				
				MelrerelManager.mReady = false;
			}
		}
		
		return MelrerelManager.mReady;
	}

	/* Functions For Rich Push */

	/**
	 * No longer does anything; kept for compatibility.
	 */
	@Deprecated
	public static void parseExtraFields(Bundle bundle) {
		Utils.Warn("Deprecated. There's no need to call this method anymore");
	}

	/****  ApplicationStart  ****/
	
	/**
	 * Report to Melrerel Service we started the Application.
	 */
	public static void onStart() {

		Utils.Log("onStart() Called");
		
		// An app ID of 0 means no app ID has been stored, so nothing is reported to the server.
		if (MelrerelManager.getAppId_V3().longValue() == 0L) {
			Log.w("MelrerelSDK", "Missing Melrerel App ID , Did you register Melrerel ?");
			return;
		}

		// A counter of 0 means no activity was counted as started, so activation is reported only
		// for the first activity. It is checked before MelrerelManager.onStart() below, which is
		// expected to change the counter.
		if (MelrerelManager.activityCounter == 0) {
			
			final AsyncTask<Void, Void, Void> onStartTask = new AsyncTask<Void, Void, Void>() {

				@Override
				@SuppressLint("NewApi")
				protected Void doInBackground(Void... params) {
					
					// If melrerelRestClient is null,self init with new client
					if (melrerelRestClient == null) {
						MelrerelManager.setClient(new MelrerelClient());
					}

					//First,Check Cache Updated
					if (MelrerelManager.timeToUpdateConfiguration()) {
						try {

							MelrerelManager.getClient().getApplicationConfiguration_V3();
							
						} catch (Exception e) {
							Utils.Error("Couldn't get AppConf from Melrerel,Reason : " + e.getMessage());
						}
					}

					//Then, report Activation Ratio
					boolean resActRatio = melrerelRestClient.reportApplicationActive_V3(1L);

					// The activation result decides readiness, so a failed report leaves isReady()
					// false until a later report succeeds.
					if (resActRatio) {
						Utils.Log("Melrerel ApplicationActive Process Success");
						MelrerelManager.setReady(true);
					} 
					else {
						MelrerelManager.setReady(false);
						Utils.Error("Melrerel ApplicationActive Process Failed");
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
			};
			
			try {
				// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread
				// pool executor is used to keep this report from waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					onStartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
				}else{
					onStartTask.execute(new Void[0]);
				}
			} catch (Exception e1) {
				Utils.Error("Error executing Melrerel.onStart() , Activation not reported");
			}
		}

		MelrerelManager.onStart();

	} // End of onStart


	/****  ApplicationStop  ****/
	
	/**
	 * Report to Melrerel Service we stopped the Application.
	 * The report is sent when no activities are left running.
	 */
	public static void onStop() {

		/* Application Has Stopped */
		
		Utils.Log("onStop() Called");
		
		// Called from onStop
		if (MelrerelManager.getAppId_V3().longValue() == 0L) {
			Log.w("MelrerelSDK", "Missing Melrerel App ID , Did you register Melrerel ?");
			return;
		}

		// The returned count is compared with 0 to detect that no activities are left running.
		// Only then is time in app recorded and the background report sent.
		int onStopValue = MelrerelManager.onStop();

		if (onStopValue == 0) {

			// Register Time In App To T1
			MelrerelManager.setTimeInAppT1();
			 
			final AsyncTask<Void, Void, Void> onStopTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					boolean res = melrerelRestClient.reportApplicationToBG();

					if (res) {
						Utils.Log("Melrerel Background Process Success");
					}
					else {
						Utils.Error("Melrerel Background Process Failed");
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
			};
			
			try {
				// Same executor choice as in onStart().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					onStopTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
				}
				else{
					onStopTask.execute(new Void[0]);
				}
			} catch (Exception e1) {
				Utils.Error("Error executing Melrerel.onStop() , timeSpent not reported");
			}
		} // App is in BG
	} // End of ApplicationToBG

	/*** Interstitial ***/
	
	@SuppressWarnings("unused")
	private static void showInterstitial(String eventName) {
		
		Utils.Log("showInterstitial() Called");
		
		try {
			Utils.Debug("showInterstitial Payload : " + melrerelRestClient.getInterstital(eventName).getJSONObject("interstitial").toString());
			
			JSONObject eventObj = melrerelRestClient.getInterstital(eventName).getJSONObject("payload").getJSONObject("interstitial");

			long id = eventObj.getLong("id");
			String link = eventObj.getString("link");
			String postDate = eventObj.getString("postDate");
			int timeout = eventObj.getInt("timeout");
			int location = eventObj.getInt("location");
			int close = eventObj.getInt("close");

			// Create Intent and set its flags
			Intent intent = null;

			if (MelrerelManager.mContext != null) {
				intent = new Intent(MelrerelManager.mContext,SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("id", id);
				intent.putExtra("link", link);
				intent.putExtra("postDate", postDate);
				intent.putExtra("timeout", timeout);
				intent.putExtra("location", location);
				intent.putExtra("close", close);

				MelrerelManager.mContext.startActivity(intent);
				
				Utils.Log("showInterstitial Success");
			}
		} catch (Exception e) {
			
			if (eventName.equalsIgnoreCase("splash")) {
				Utils.Log("showInterstitial Error (Will Show Default) = " + e.getMessage());
				// Create Intent and set its flags
				Intent intent = new Intent(MelrerelManager.mContext,SplashScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MelrerelManager.mContext.startActivity(intent);
			}
			else{
				Utils.Error("Interstitial are not suppoerted yet. Message : " + e.getMessage());
			}
		}	
	}

	/*** Aliases ***/

	public static boolean setDeviceAlias(String alias) {
		return MelrerelAliasAPI.getInstance().setDeviceAlias(alias);
	}

	public static boolean removeDeviceAlias() {
		return MelrerelAliasAPI.getInstance().removeDeviceAlias();
	}

	public static String getDeviceAlias() {
		return MelrerelAliasAPI.getInstance().getDeviceAlias();
	}

	public static boolean cleanAliasCache() {
		return MelrerelAliasAPI.getInstance().cleanAliasCache();
	}

	/*** Tags ***/

	public static ArrayList<String> getDeviceTags() {
		return MelrerelTagsAPI.getInstance().getDeviceTags();
	}

	/**
	 * Disassociate the device from provided Tags
	 * 
	 * @param tags
	 *            - List of tags (disassociate one at least)
	 * @return true if disassociation was successful, false otherwise
	 */
	public static boolean removeTagsFromDevice(ArrayList<String> tags) {
		return MelrerelTagsAPI.getInstance().removeTagsFromDevice(tags);
	}

	/**
	 * Add a list of tags to device
	 * 
	 * @param tags
	 *            - A list of tags you wish to add to device
	 * @return true if associate device to provided Tags successful, false
	 *         otherwise
	 */
	public static boolean addTagsToDevice(ArrayList<String> tags) {
		return MelrerelTagsAPI.getInstance().addTagsToDevice(tags);
	}

	/**
	 * Get a list of all managed Tags for current Application
	 * 
	 * @return List<String> of tags
	 */
	public static ArrayList<String> getTagList() {
		return MelrerelTagsAPI.getInstance().getTagList();
	}

	/**
	 * Discard cached device tags.
	 */
	public static boolean cleanTagCache() {
		return MelrerelTagsAPI.getInstance().cleanTagCache();
	}

	/*** Device Attributes ***/

	public static String getMelrerelAppID() {
		return String.valueOf(MelrerelManager.getAppId_V3());
	}

	public static String getDeviceOsName() {
		return MelrerelDeviceAttributes.getInstance().getDeviceOsName();
	}

	public static String getDeviceOsNumber() {
		return MelrerelDeviceAttributes.getInstance().getDeviceOsNumber();
	}

	public static String getHardwareType() {
		return MelrerelDeviceAttributes.getInstance().getHardwareType();
	}

	public static String getDeviceLocale() {
		return MelrerelDeviceAttributes.getInstance().getDeviceLocale();
	}

	public static String getDeviceCountry() {
		return MelrerelDeviceAttributes.getInstance().getDeviceCountry();
	}

	public static String getDevicePlatform() {
		return MelrerelDeviceAttributes.getInstance().getDevicePlatform();
	}

	public static String getDeviceSdkVersion() {
		return MelrerelDeviceAttributes.getInstance().getDeviceSdkVersion();
	}

	public static String getDeviceResolution() {
		return MelrerelDeviceAttributes.getInstance().getDeviceResolution();
	}

	public static String getDeviceDensity() {
		return MelrerelDeviceAttributes.getInstance().getDeviceDensity();
	}

	/* *** Market Attributes *** */

	public static boolean increaseInAppPayment(float value) {
		return MelrerelDeviceAttributes.getInstance().increaseInAppPayment(value);
	}

	public static boolean increaseNumProductPurchased(int value) {
		return MelrerelDeviceAttributes.getInstance().increaseNumProductPurchased(value);
	}

	public static float getInAppPayment() {
		return MelrerelDeviceAttributes.getInstance().getInAppPayment();
	}
	
	// Returns 0 whenever the SDK is not ready, the server value is null or empty, or parsing
	// fails. A value of 0 therefore does not show whether the read succeeded.
	public static Integer getNumProductPurchased() {
		
		ArrayList<String> vars;
		String result;
		JSONObject jsonResult;
		Integer value = 0;
		
		if (isReady()) {
			
			try {
				
				vars = new ArrayList<String>();
				vars.add("num_of_purchases");
				
				// Only one attribute is requested, so only the first entry of the reply is read.
				result = melrerelRestClient.getStringAttribute_V3(vars).get(0);
				
				if (result == null) {
					Utils.Log("getNumProductPurchased: attribute value is null");
				}
				else {
					jsonResult = new JSONObject(result);
					String sVal = jsonResult.getString("num_of_purchases");

					if (sVal == null || sVal.equalsIgnoreCase("")) {
						value = 0;
					}
					else {
						value = Integer.parseInt(sVal);
					}
				}
				
			} catch (NumberFormatException e) {
				value = 0;
				e.printStackTrace();
			} catch (Exception e) {
				value = 0;
				e.printStackTrace();
			}
		}

		return value;
	}

	/** Set the Melrerel REST client; a null client is replaced by a new one */
	public static void setClient(MelrerelClient melrerelClient) {

		if (melrerelClient == null) {
			Utils.Error("Melrerel RestClient was tried to be set as NULL,Self Init Activated");
			melrerelRestClient = new MelrerelClient();
		}
		else {
			melrerelRestClient = melrerelClient;
		}
	}

	public static int getUnreadMessages() {
		return countReadMessages(false);
	}

	public static int getReadMessages() {
		return countReadMessages(true);
	}

	// Counts messages whose read column equals the given value. Only _id is selected, and the
	// number of cursor rows is the count. Any error yields 0, and the cursor is closed on every
	// path.
	private static int countReadMessages(boolean value) {

		QueryBuilder<Message, Long> qb;
		PreparedQuery<Message> query;
		AndroidCompiledStatement compiledStatement;

		Utils.Log("countReadMessages() Called");
		
		int result = 0;
		Cursor cursor = null;

		try {
			qb = MelrerelManager.getHelper().getMessageDao().queryBuilder();
			query = qb.selectColumns("_id").where().eq("read", value).prepare();

			compiledStatement = (AndroidCompiledStatement) query.compile(
					MelrerelManager.getHelper().getConnectionSource()
							.getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);

			cursor = compiledStatement.getCursor();

			result = cursor.getCount();
			Utils.Debug("countReadMessages result -:" + result);
		} catch (IllegalArgumentException e) {
			Utils.Log("countReadMessages Specific Error :" + e.getMessage());
			Utils.DebugException(e);
		} catch (Exception e) {
			Utils.Log("countReadMessages General Error :" + e.getMessage());
			Utils.DebugException(e);
		} finally {
			if ( cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Get value of previously set key/fields
	 * 
	 * @param listOfAttributes
	 *            - Attributes List
	 * @return ArrayList<String> - List of all values (as String) matching keys
	 *         in listOfAttributes
	 */
	public static ArrayList<String> getCustomFieldsValues(ArrayList<String> listOfAttributes) {

		ArrayList<String> result = null;
		JSONObject tempJSON;
		boolean foundLocally = false;

		Utils.Log("getCustomFieldsValues() Called");
		
		if (listOfAttributes != null && listOfAttributes.size() != 0) {

			String value;
			for (String key : listOfAttributes) {

				value = null;

				// Get String Value
				try {
					// A missing String key gives "" rather than null, so the other types are tried
					// only after an exception.
					value = MelrerelManager.getSharedPreferences().getString(key,"");
				} catch (Exception e) {
					Utils.Debug(key + " isn't String");
				}

				// Get Boolean Value
				if (value == null) {
					try {
						value = String.valueOf(MelrerelManager.getSharedPreferences().getBoolean(key, false));
					} catch (Exception e) {
						Utils.Debug(key + " isn't Boolean");
					}
				}

				// Get Integer Value
				if (value == null) {
					try {
						value = String.valueOf(MelrerelManager.getSharedPreferences().getInt(key,Integer.MIN_VALUE));
					} catch (Exception e) {
						Utils.Debug(key + " isn't Integer");
					}
				}

				// Get Long Value
				if (value == null) {
					try {
						value = String.valueOf(MelrerelManager.getSharedPreferences().getLong(key,Long.MIN_VALUE));
					} catch (Exception e) {
						Utils.Debug(key + " isn't Long");
					}
				}

				// Get Float Value
				if (value == null) {
					try {
						value = String.valueOf(MelrerelManager.getSharedPreferences().getFloat(key,Float.NEGATIVE_INFINITY));
					} catch (Exception e) {
						Utils.Debug(key + " isn't Float");
					}
				}

				Utils.Debug("getCustomFieldsValues() Value = " + value + ", Key = " + key);
				
				// Incoming Value isn't empty
				if (!value.equalsIgnoreCase("")) {
					foundLocally = true;
					// Create ArrayList
					if (result == null) {
						result = new ArrayList<String>();
					}

					tempJSON = new JSONObject();

					try {
						tempJSON.put(key, value);
						result.add(tempJSON.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (result == null) {
						result = new ArrayList<String>();
					}

					JSONObject res = new JSONObject();
					try {
						res.put(key, value);
						result.add(res.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} // end of for

			// Nothing found locally, ask the server
			if (!foundLocally && isReady()) {
				result = melrerelRestClient.getStringAttribute_V3(listOfAttributes);
			}

		} else {
			// A null or empty key list returns null rather than an empty list.
			Utils.Error("getCustomFieldsValues() - no list of keys provided (null/empty)");
			return null;
		}

		return result;
	}

	public static boolean SetQuietTime(String value, String startValue,String endValue) {
		
		Utils.Log("SetQuietTime() Called");

		return melrerelRestClient.setQuietTime(value, startValue, endValue);
	}

	public static boolean OptOut(OptOutValues value, boolean toggleValue) {

		String key;
		
		Utils.Log("OptOut() Called");
		
		// The enum key is the name sent to the server: "pushToken", "sound" or "inbox".
		key = value.getKey();
			
		return melrerelRestClient.OptOut_SQS(key, toggleValue);
	}

	/**
	 * Deprecated , quantitative custom fields are now only numeric structures.
	 * Overloaded Numeric Method is Recommended for this use
	 */
	@Deprecated
	public static boolean increaseNumProductPurchased(String value) {

		boolean success = false;

		Utils.Log("increaseNumProductPurchased() Called");
		
		if (value == null || value.length() == 0) {
			Utils.Error("increaseNumProductPurchased() Failed, key is null/empty");
		} else {
			try {
				success = increaseNumProductPurchased(Integer.parseInt(value));
			} catch (Exception e) {
				Utils.DebugException(e);
			}
		}

		return success;
	}

	/**
	 * Deprecated , quantitative custom fields are now only numeric structures.
	 * Overloaded Numeric Method is Recommended for this use
	 */
	@Deprecated
	public static boolean increaseInAppPayment(String value) {

		boolean success = false;

		Utils.Log("increaseInAppPayment() Called");
		
		if (value == null || value.length() == 0) {
			Utils.Error("increaseInAppPayment() Failed, key is null/empty");
		} else {
			try {
				success = increaseInAppPayment(Float.parseFloat(value));
			} catch (Exception e) {
				Utils.DebugException(e);
			}
		}

		return success;
	}

	
	/**
	 * Check if Melrerel Sound Value is True on Server.
	 * 
	 * @return sound : Whether Melrerel Sound is On/Off on Server
	 */
	public static boolean getSoundEnableValue() {
		
		boolean enabled = true;
		
		try {
			enabled = MelrerelManager.getSharedPreferences().getBoolean("soundEnabled", true);
		} catch (Exception e) {
			Utils.Error("Couldn't get soundEnabled Value, True as Default");
		}
		
		return enabled;
	}

	/**
	 * Check if Melrerel Push Value is True on Server.
	 * 
	 * @return push : Whether Melrerel Push is On/Off on Server
	 */
	public static boolean getPushEnableValue() {
		
		boolean enabled = true;
		
		try {
			enabled = MelrerelManager.getSharedPreferences().getBoolean("pushEnabled", true);
		} catch (Exception e) {
			Utils.Error("Couldn't get pushEnabled Value, return true as default");
		}
		
		return enabled;
	}

	public static boolean getBadgeEnableValue() {
		
		boolean enabled = true;
		
		try {
			enabled = MelrerelManager.getSharedPreferences().getBoolean("badgeEnabled", true);
		} catch (Exception e) {
			Utils.Error("Couldn't get badgeEnabled Value, True as Default");
		}
		
		return enabled;
	}

	public static boolean getInboxEnableValue() {
		
		boolean enabled = false;

		try {
			enabled = MelrerelManager.getSharedPreferences().getBoolean("inboxEnabled", false);
		} catch (Exception e) {
			Utils.Error("Couldn't get inboxEnabled Value, False as Default");
		}
		
		return enabled;
	}

	public static boolean getFeedbackEnableValue() {
		
		boolean feedbackEnabled = false;
		
		try {
			feedbackEnabled = MelrerelManager.isFeedbackEnabled_V3();
		} catch (Exception e) {
			Utils.Error("Couldn't get feedbackEnabled Value , False as Default");
		}
		
		return feedbackEnabled;
	}

	/* Custom Fields Custom Fields Custom Fields  */
	private static boolean checkValidityOfKeyValue(String keyToCheck,Object valToCheck) {
		
		boolean valid ;
		
		if(keyToCheck == null || keyToCheck.length() == 0 || valToCheck == null) {
			Utils.Error("checkValidityOfKeyValue() Failed, Key and/or Value are null/Empty");
			valid = false;
		}
		else {
			valid = true;
		}
		
		return valid;
	}
	// The local copy is written only after the server accepts the value, so a failed send leaves
	// the cache unchanged.
	private static boolean setCustomFieldViaObject(String aName,Object aValue) {
		
		JSONObject jsonAttribute = new JSONObject();
		
		//Prepare JSON for SDK
		try {
			jsonAttribute.put(aName, aValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		//If Updated @ Server
		boolean success = melrerelRestClient.setAttributesJSON_V3(jsonAttribute);
		
		//Fix Local "Cache"
		if(success) {
			MelrerelManager.setConfiguration(aName, aValue);
		}

		//Return Success
		return success;
		
	}
	
	/** Set Custom Numeric Field Reachable via local storage 
	 * @param aName
	 * 		Name of the field to be stored (case sensitive)
	 * @param aValue
	 * 		Part of the criteria list to be saved
	 * @return
	 * Whether the value was set or not, null values are returned as false. 
	 */
	public static boolean setCustomField(String aName,Integer aValue) {
		// The value is widened to Long, so Integer and Long fields share the same cache check and
		// storage. A null aValue stays null, which validation refuses.
		return setCustomField(aName, aValue == null ? null : aValue.longValue());
	}
	
	
	
	/** Set Custom Numeric Field Reachable via local storage 
	 * @param aName
	 * 		Name of the field to be stored (case sensitive)
	 * @param aValue
	 * 		Part of the criteria list to be saved
	 * @return
	 * Whether the value was set or not, null values are returned as false. 
	 */
	public static boolean setCustomField(String aName,Long aValue) {
		
		boolean success;
		boolean canContinue = checkValidityOfKeyValue(aName, aValue);
		
		//Check Validation
		if(!canContinue) {
			success = false;
		}
		else {
			//Check existing cached value
			long cachedValue;
			try {
				// Long.MIN_VALUE stands for "not cached". Storing Long.MIN_VALUE itself would
				// therefore look cached and skip the server call.
				cachedValue = MelrerelManager.getSharedPreferences().getLong(aName,Long.MIN_VALUE);
				
				//Value is already in Local Storage
				if(aValue == cachedValue) {
					Utils.Warn("Value " + aValue + " already exists in Local Cache for Field " + aName);
					return true;
				}
				
			} catch (Exception e1) {
				// A stored value of another type throws here, and the field is then sent as if it
				// were not cached.
				Utils.DebugException(e1); //value isn't cached
			}
			
			success = setCustomFieldViaObject(aName, aValue);
		}
		
		//Return Success
		return success;
	}
	
	
	
	/** Set Custom Numeric Field Reachable via local storage 
	 * @param aName
	 * 		Name of the field to be stored (case sensitive)
	 * @param aValue
	 * 		Part of the criteria list to be saved
	 * @return
	 * Whether the value was set or not, null values are returned as false. 
	 */
	public static boolean setCustomField(String aName,Float aValue) {
		
		boolean success;
		boolean canContinue = checkValidityOfKeyValue(aName, aValue);
		
		//Check Validation
		if(!canContinue) {
			success = false;
		}
		else {
			//Check existing cached value
			float cachedValue;
			try {
				// NaN as the default never equals any float, so a missing key never counts as
				// cached.
				cachedValue = MelrerelManager.getSharedPreferences().getFloat(aName,Float.NaN);
				
				//Value is already in Local Storage
				if(aValue == cachedValue) {
					Utils.Warn("Value " + aValue + " already exists in Local Cache for Field " + aName);
					return true;
				}
				
			} catch (Exception e1) {
				Utils.DebugException(e1); //value isn't cached
			}
			
			success = setCustomFieldViaObject(aName, aValue);
		}
		
		//Return Success
		return success;
	}
	
	
	
	/** Set Custom String Field Reachable via local storage 
	 * @param aName
	 * 		Name of the field to be stored (case sensitive)
	 * @param aValue
	 * 		Part of the criteria list to be saved
	 * @return
	 * Whether the value was set or not, null values are returned as false. 
	 */
	public static boolean setCustomField(String aName,String aValue) {
		
		boolean success = false;
		boolean canContinue = checkValidityOfKeyValue(aName, aValue);
		
		//Check Validation
		if(canContinue) {
			//Check existing cached value
			String cachedValue;
			try {
				cachedValue = MelrerelManager.getSharedPreferences().getString(aName, null);
				
				//Value is already in Local Storage
				if(cachedValue != null && cachedValue.equals(aValue)) {
					Utils.Warn("Value " + aValue + " already exists in Local Cache for Field " + aName);
					return true;
				}
				
			} catch (Exception e1) {
				Utils.DebugException(e1); //value isn't cached
			}
			
			//Check if Date or regular String
			SimpleDateFormat df;
			
			// The marker "apx_current_date" is replaced by the current local time formatted as
			// DATE_TIME_PATTERN. The cache check above compared the marker itself, not the time.
			if (aValue.equalsIgnoreCase(APX_CURRENT_DATE)) {
				// Preparing Dates
				df = new SimpleDateFormat(DATE_TIME_PATTERN);
				aValue = df.format(Calendar.getInstance().getTime());
			}
			
			//Success as String
			success = setCustomFieldViaObject(aName, aValue);
		}
		
		//Return Success
		return success;
	}
	
	
	
	
	
	/************** Deleting Custom Fields **************/
	
	
	@SuppressWarnings("unused")
	private static boolean unsetStringFields(Map<String, String> strFields) {

		boolean success = false;

		Utils.Log("unsetStringFields() Called");

		// Validation
		if (strFields == null) {
			Utils.Error("unsetStringFields() Failed, null incoming Map<String,String>");
		} else {

			try {
				JSONObject jsonFromMap = new JSONObject(strFields);
				success = melrerelRestClient.setAttributesJSON(jsonFromMap);
			} catch (Exception ex) {
				Utils.Error("Melrerel.unsetStringFields() : Excpetion = " + ex.getMessage() + ", False as Default");
			}
		}

		return success;
	}

	// Opens the built-in inbox only when inbox is enabled in preferences and a context is stored.
	// It is started as a new task because the stored context may not be an activity.
	public static void ShowInbox() {
		if (getInboxEnableValue()) {
			if (MelrerelManager.mContext != null) {
				try {
					Intent intent = new Intent(MelrerelManager.mContext,Inbox.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					MelrerelManager.mContext.startActivity(intent);
					
				} catch (Exception activityException) {
					Utils.Error("Could not open Inbox Activity. Message : " + activityException.getMessage());
					Utils.Error("Could not open Inbox Activity. Did you declare it in your AndroidManifest file?");
				}
			} else {
				Utils.Error("Could not open Inbox Activity. Context issue.");
			}
		} else {
			Utils.Error("Could not open Inbox Activity. Inbox not Enabled");
		}
	}

	// Feedback is gated by MelrerelManager.isFeedbackEnabled_V3() directly rather than by
	// getFeedbackEnableValue(), so an exception from that check is not caught here.
	public static void ShowFeedback() {
		if (MelrerelManager.isFeedbackEnabled_V3()) {
			if (MelrerelManager.mContext != null) {
				try {
					Intent intent = new Intent(MelrerelManager.mContext,Feedback.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MelrerelManager.mContext.startActivity(intent);
				} catch (Exception e) {
					Utils.Error("Could not open Feedback Activity. Did you declare it in your AndroidManifest file?");
				}
			} else {
				Utils.Error("Could not open Feedback Activity. Context issue.");
			}
		} else {
			Utils.Error("Could not open Feedback Activity. Feedback not Enabled");
		}
	}

	public static boolean isCustomInboxEnabled() {

		boolean flag = false;

		// Both the inbox and custom inbox must be enabled.
		if (MelrerelManager.isInboxEnabled()	&& MelrerelManager.isCustomInboxEnabled() ) {
			flag = true;
		}
		
		return flag;
	}

	/**
	 * Deliver a list of previously received inbox message as list of Message objects.
	 * Inbox has to be licensed for this method to be operational
	 * 
	 * @return List<Message> - Previous messages (if any)
	 */
	public static ArrayList<Message> getInboxMessages() {
		
		ArrayList<Message> messagesList;
		
		messagesList = new ArrayList<Message>();

		// Returns null when the inbox or the custom inbox is not licensed, but an empty list when
		// there are no messages.
		if (!MelrerelManager.getSharedPreferences().getBoolean("inboxEnabled",false)) {
			Utils.Error("Inbox is not Licensed in this Application");
			Utils.Error("Contact Melrerel for Licensing");
			return null;
		}
		
		// A customInbox value of "0", or a missing one, means no custom inbox.
		if (MelrerelManager.getSharedPreferences().getString("customInbox", "0").equalsIgnoreCase("0")) {
			Utils.Error("Custom Inbox is not Licensed in this Application");
			Utils.Error("Contact Melrerel for Licensing");
			return null;
		}
			
		String last_id = MelrerelManager.getLastMessageID_V3();
		HashMap<Long, Message> messages = MelrerelManager.getMessages(last_id);

		if (messages != null) {
			// The TreeMap orders messages by ascending ID. Inserting each one at index 0 reverses
			// that, so the list is in descending ID order, for example IDs 3, 7, 9 become 9, 7, 3.
			Map<Long, Message> map = new TreeMap<Long, Message>(messages);

			System.out.println("After Sorting:");
			Set<Map.Entry<Long, Message>> entries = map.entrySet();
			Map.Entry<Long,Message> current;
			
			Iterator<Map.Entry<Long, Message>> iterator = entries.iterator();

			while (iterator.hasNext()) {
				current = iterator.next();

				Utils.Debug(current.getKey() + ": ");
				Utils.Debug(current.getValue().getPostDate().toLocaleString());

				messagesList.add(0, current.getValue());
			}
		}
		else { 
			Utils.Log("Custom Inbox is Empty");
		}

		return messagesList;
	}

	/**
	 * Mark a certain message as not seen/not valid
	 * 
	 * @param id
	 *            - Message ID
	 */
	public static void deleteMessage(long id) {

		Message message;
		int deletedMessages = 0;

		try {

			message = MelrerelManager.getHelper().getMessageDao().queryForId(id);

			// Mark As Read
			if (!message.isDeleted()) {
				Utils.Debug("Message ID (" + id + ") Needs to be Deleted");

				message.setRead(true);
				message.setDeleted(true);
				// update() returns the number of rows changed, and only a positive count is
				// reported as a successful delete.
				deletedMessages = deletedMessages + MelrerelManager.getHelper().getMessageDao().update(message);

				// Removing from Notification Manager
				NotificationManager mNotificationManager = (NotificationManager) MelrerelManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationPriorityQueue.getInstance().removeMessageFromNotificationManager(mNotificationManager, id);
			}
			else {
				Utils.Debug("Message ID (" + id + ") Already Deleted");
			}

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Utils.Error("Failed deleting Message ID " + id + ",with Exception " + e.getMessage());
			}

			Utils.DebugException(e);
		}

		if (deletedMessages > 0) {
			
			Utils.Debug("Success deleting Message ID : " + id);
			
			// Only the built-in inbox is told to refresh through the MELREREL_INBOX_UPDATE
			// broadcast.
			if (!isCustomInboxEnabled()) {
				Intent inboxUpdate = new Intent("MELREREL_INBOX_UPDATE");
				MelrerelManager.getContext().sendBroadcast(inboxUpdate);
			}
			
		} else { // No Update Made
			Utils.Warn("Failed deleting Message ID : " + id	+ ",Check if already deleted");
		}

	}

	/**
	 * Get a previously saved Message with ID.
	 * 
	 * @param id
	 *            - Message ID
	 * @return Previous Message
	 */
	public static Message getMessageByID(long id) {

		Message message = null;

		try {
			message = MelrerelManager.getHelper().getMessageDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Open a certain Melrerel Message in the Inbox-Message Activity.
	 * 
	 * @param msgToOpen
	 *            - Message to open
	 */
	public static void openMelrerelMessage(Message msgToOpen) {

		//First validate object
		if(msgToOpen == null) {
			Utils.Error("openMelrerelMessage() tried to open a null object, return without invoking activity");
			return;
		}
		
		Intent viewIntent;

		// The activity is started from the stored context, so FLAG_ACTIVITY_NEW_TASK is added
		// below.
		viewIntent = new Intent(MelrerelManager.getmContext(),InboxMessage.class);

		viewIntent.putExtra("url", msgToOpen.getLink());
		viewIntent.putExtra("messageId", msgToOpen.getId());
		viewIntent.putExtra("hasMessage", true);
		viewIntent.putExtra("fromInbox", true);
		viewIntent.putExtra("fromCustomInbox", isCustomInboxEnabled());
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		MelrerelManager.getmContext().startActivity(viewIntent);
	}
	

	/**
	 * Add Custom Fields To Registration
	 * @param key
	 * 		Key of Custom Field Requested to be added
	 * @param value
	 * 		Value of Custom Field Requested to be added , has to be in Alignment with the key
	 */
	public static void addCustomFieldToRegistration(String key,Object value) {
		
		// The non-short-circuit | evaluates both null checks, and each null argument is logged
		// separately.
		if ((key == null) | (value == null)) {
			if (key == null) {
				Utils.Error("Cant add key as null");
			}
			if (value == null) {
				Utils.Error("Cant add value as null");
			}

		} else {

			//Validate Addable String Field
			if (MelrerelManager.getAdditionalRegistrationFields().containsKey("alias") && key.equalsIgnoreCase("alias")) {
				Utils.Error("Cant add Value as Duplicate Alias String");
			} else if (key.length() == 0 || key.equalsIgnoreCase("")) {
				Utils.Error("Cant add Key as Empty String (zero length)");
			} else if (value.toString().length() == 0 || value.toString().equalsIgnoreCase("")) {
				Utils.Error("Cant add Value as Empty String (zero length)");
			} else if (value instanceof JSONArray) {
				// Check If Value is Instance Of JSONArray
				Utils.Error("Cant add value as JSONArray");
			} else if (value instanceof JSONObject) {
				// Check If JSON Object
				Utils.Error("Cant add value as JSONObject");
			} else {

				Date d;

				// Check If Value is a Date
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
				String dateToCheck = value.toString();

				// The "apx_current_date" marker becomes the current time in DATE_TIME_PATTERN. Any
				// other value is stored unchanged, and the date parse below only logs whether it
				// looks like a date.
				if (dateToCheck.equalsIgnoreCase(APX_CURRENT_DATE)) {
					
					SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
					value = df.format(Calendar.getInstance().getTime());
					
				} else {
					try {
						d = sdf.parse(dateToCheck);
						Utils.Debug("addCustomFieldToRegistration instanceof Date : " + d);

					} catch (Exception e1) {
						Utils.Debug("addCustomFieldToRegistration value Not Date : " + e1.getMessage());
					}
				}

				// Add to Additional Fields Map
				MelrerelManager.getAdditionalRegistrationFields().put(key, value);
			}
		}

	}
	
	
	
	/* End of Functions Visible To Client */
	
	

} // End of Melrerel Class
