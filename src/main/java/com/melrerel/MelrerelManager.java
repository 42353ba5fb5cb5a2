/*
 * A static hub for an SDK's device-side state: it holds the application context, reads and writes
 * settings in the SharedPreferences file named after the package, builds server URLs, and merges
 * inbox messages from the server into an ORMLite-backed local store. Most getters go through
 * getSharedPreferences(), which depends on mContext having been set by setmContext or by the
 * Context overload of getSharedPreferences. setConfiguration is the typed writer behind the push,
 * sound and vibrate setters, the time-in-app stamps, the push style and the latest message id.
 * getMessages reads cached rows through getCachedMessages, fetches from the server through the
 * lazily created MelrerelClient, upserts those messages and advances latestMessageID. Activity
 * counting, notification styling and the observer slot are plain static fields that the rest of
 * the SDK reads and writes.
 */
package com.melrerel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melrerel.connection.MelrerelClient;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.inbox.Message;
import com.melrerel.push.notificationbuilder.CustomNotificationBuilder;
import com.melrerel.push.notificationbuilder.NotificationBuilder;
import com.melrerel.utils.ObjectSerializer;
import com.melrerel.utils.Utils;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Nearly every member is static, so all state is shared across the process. The Set* toggles are
 * instance methods, but they write to the same shared preferences file.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint({"DefaultLocale", "UseSparseArrays"})
public class MelrerelManager {

	public static final String VERSION = "2.7.1";
	private static final String TAG = "MelrerelManager";	
	// getServerApplicationConfiguration_V3 dereferences this directly, so it must be assigned
	// before that call.
	public static Configuration melrerelConfiguration;
	
	// onStart raises this count and onStop lowers it. onStop returns the count after the
	// decrement, so one started activity that then stops yields 0.
	protected static int activityCounter = 0;
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int MESSAGE_LOAD_TRY_NUMBER = 100;
	private static final int MESSAGE_LOAD_TRY_WAIT = 10;
	public static final String SHARED_PREFS_SDK_VERSION_KEY = "registration_values_apcv";
	public static final String SHARED_PREFS_APP_VERSION_KEY = "registration_values_apv";
	public static final String REGISTERED_ON_MELREREL = "REGISTERED_ON_MELREREL";
	// getFeedbackUrl strips this suffix from the stored api_link, and GetUrlNonSecure appends it.
	private static final String baseUrlSuffix = "/api/v3/device";

	// Starts at true. setDebug returns the value it replaces, so a caller can restore the earlier
	// value afterwards.
	private static boolean DEBUG = true;
	// An in-memory copy of the value stored under mPushOpenActivity in melrerel_pref.
	// getPushOpenActivity fills it lazily.
	private static String pushOpenActivity = null;
	private static String widgetActivity = null;
	static HashMap<String, Integer> layoutResources = new HashMap<String, Integer>();
	
	private static String prefixSecure = "https://";
	private static String prefixNonSecure = "http://";
	
	public static String moreAppsSuffix = "/MoreApps/";
	public static String feedbackSuffix = "/AppBoxWebClient/feedback/feedback.aspx";
	// setReady sets this from the result of reportApplicationActive_V3.
	static boolean mReady = false;
	public static Context mContext;

	private static DatabaseHelper databaseHelper;
	private static long idFromPayload;
    // The getter returns this same map object, so callers add registration fields to it directly.
    private static Map<String, Object> additionalRegistrationFields = new HashMap<String, Object>();

    public static final String INBOX_UPDATED = "MELREREL_INBOX_UPDATE";
    public static final String INBOX_STATUS = "MELREREL_INBOX_STATUS";
    
    //STLY AND PUSH
	private static Bitmap largeIconBitmap;
	// Stays at -1 until setSmallIconResourceId is called.
	private static int smallIconResourceId = -1;
	private static NotificationCompat.BigPictureStyle bigPictureStyle;
	// getPushStyle overwrites this from the stored PushStyle string, and setPushStyle updates it.
	private static NotificationBuilder.PushStyle pushStyle = NotificationBuilder.getStyleNone();
	private static NotificationCompat.BigTextStyle bigTextStyle;
	private static CustomNotificationBuilder  customPushBuilder;
	
	public static NotificationCompat.BigPictureStyle getBigPictureStyle() {
		return bigPictureStyle;
	}

	public static void setBigPictureStyle(NotificationCompat.BigPictureStyle bigPictureStyle) {
		MelrerelManager.bigPictureStyle = bigPictureStyle;
	}

	public static NotificationCompat.BigTextStyle getBigTextStyle() {
		return bigTextStyle;
	}

	public static void setBigTextStyle(NotificationCompat.BigTextStyle bigTextStyle) {
		MelrerelManager.bigTextStyle = bigTextStyle;
	}

	
	protected static void onStart() {
		Utils.Debug("MelrerelManager : onStart Before onCount=" + activityCounter);
        activityCounter++;
        Utils.Debug("MelrerelManager : onStart After onCount=" + activityCounter);
	}

	// Returns the counter after decrementing it. Nothing here stops the counter from going below
	// zero.
	protected static int onStop() {
		Utils.Debug("MelrerelManager : onStop Before onCount=" + activityCounter);
        activityCounter--;
        Utils.Debug("MelrerelManager : onStop After onCount=" + activityCounter);
        return activityCounter;
	}
	
	public static  boolean isDebug(){
		return DEBUG;
	}

	// Also kept in melrerel_pref, where openMelrerelDefinedActivity reads it, so that it outlives
	// this process.
	public static void setPushOpenedActivity(String clazz) {
		Utils.Debug("setPushOpenedActivity called with Value: " + clazz);
		pushOpenActivity = clazz;
		// With no context, only the in-memory value changes and nothing is persisted.
		if (mContext != null)
			mContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).edit().putString("mPushOpenActivity", clazz).commit();
	}

	public static String getPushOpenActivity() {
		// The stored value is read only while the cached field is null, so a missing stored value
		// causes a fresh read on every call.
		if (pushOpenActivity == null && mContext != null)
			pushOpenActivity = mContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE).getString("mPushOpenActivity", null);
		Utils.Debug("getPushOpenActivity called with Value: " + pushOpenActivity);
		return pushOpenActivity;
	}

	// Unlike the push-open activity, this value is kept only in memory and does not survive the
	// process.
	public static void setWidgetActivity(String clazz) {
		Utils.Debug("setWidgetActivity called with Value: " + clazz);
		widgetActivity = clazz;
	}

	public static String getWidgetOpenActivity() {
		Utils.Debug("getWidgetOpenActivity called with Value: " + widgetActivity);
		return widgetActivity;
	}
	
	public static  boolean setDebug(boolean d){
		boolean d_old = DEBUG;
		DEBUG = d;
		return d_old;
	}
	
	
	// Obtains the helper from OpenHelperManager on the first call and reuses it afterwards.
	// mContext must be set before that first call.
	public static DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                            OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        return databaseHelper;
    }

	// Returns null when the preferences cannot be opened, and an empty string when google_pid has
	// never been stored.
	public static String getSenderId() {
		String senderId = null;
		if(getSharedPreferences() != null){
			senderId = getSharedPreferences().getString("google_pid", "");
        }
		Utils.Debug("DEBUG - getSenderId1 = "+senderId);
		return senderId;
	}

	// Calling getSharedPreferences(context) replaces mContext with the context given here.
	public static String getSenderId(Context context) {
		String senderId = getSharedPreferences(context).getString("google_pid", "");
		Utils.Debug("DEBUG - getSenderId2 = "+senderId);
		return senderId;
	}

	// Opens the private preferences file named after the package. It returns null when mContext is
	// unset or opening fails, so callers that chain a getter on the result will throw in that
	// case.
	public static SharedPreferences getSharedPreferences() {
		SharedPreferences cache = null;
		try {
			if (mContext == null) {
				Utils.Error("Melrerel Cache Loading Error : ApplicationContext Missing/Null");
			} else {
				cache = mContext.getSharedPreferences(
		                mContext.getPackageName(),
		                Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			Utils.Error("Melrerel Cache Loading Error : " + e.getMessage());
		}
		return cache;
	}

	// Assigns mContext before the null check, so passing null also clears the shared context.
	public static SharedPreferences getSharedPreferences(Context context) {
		SharedPreferences cache = null;
		mContext = context;
		if (mContext == null) {
			Utils.Error("Melrerel Cache Loading Error : ApplicationContext Missing/Null");
		} else {
			try {
				cache = mContext.getSharedPreferences(mContext.getPackageName(),
						Context.MODE_PRIVATE);
			} catch (Exception e) {
				Utils.Error("Melrerel Cache Loading Error : " + e.getMessage());
			}
		}
		return cache;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getFeedbackUrl() {
		String feedbackPrefix = getSharedPreferences().getString("url_prefix", getPrefixNonSecure());
		String feedbackBase = getSharedPreferences().getString("api_link", GetUrl());
		if(feedbackBase.endsWith(baseUrlSuffix)){
			// The endsWith test guarantees a match, but indexOf cuts at the first occurrence of
			// the suffix.
			int suffixLocation = feedbackBase.indexOf(baseUrlSuffix);
			feedbackBase = feedbackBase.substring(0, suffixLocation);
		}
		return feedbackPrefix + feedbackBase + feedbackSuffix;
	}

	public static String getMoreAppsUrl() {
		return GetUrl() + moreAppsSuffix;
	}

	public static long getAppInboxMessageTimeout() {
        return Configuration.GetAppInboxMessageTimeout();
    }
	
	public static String getAppSDKId() {
        return Configuration.GetAppSDKKey();
    }

	// Returns the installed package's versionName, or null if the package lookup fails. It
	// requires mContext.
	public static String getAppVersion() {
		String versionName =  null;
        try {
            Context context = getmContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.DebugException(e);
        }
        return versionName;
        
	}
	
	public static String getAppClientVersion(){
		return VERSION;
	}

	public static int getInboxListItemView() {
        return R.layout.melrerel_default_inbox_list_item_view;
    }
	
	// The image is first cleared with an empty Uri. It then shows the fetched bitmap, or the
	// bundled default icon when no bitmap comes back.
	public static void createIconImageForNotification(RemoteViews remoteViews, String iconLink) {
		remoteViews.setImageViewUri(R.id.melrerel_default_push_icon, Uri.parse(""));
		Bitmap bm = Utils.getImageBitmap(iconLink);
		if (bm != null) {
			remoteViews.setImageViewBitmap(R.id.melrerel_default_push_icon, bm);
		} else {
			remoteViews.setImageViewResource(R.id.melrerel_default_push_icon, R.drawable.melrerel_default_icon);
		}
	}

	@SuppressLint("DefaultLocale")
	public static String getmAppSecret() {
		return Configuration.GetAppSecretKey();
	}
	
	public static String GetUrl() {
		return getURLFromPropFile();
	}
	
	public static String GetUrlNonSecure() {
		// The stored URL carries its own scheme, which gives way to the non-secure one.
		return getPrefixNonSecure() + getURLFromPropFile().replaceFirst("^[^:/]+://", "") + getBaseUrlSuffix();
	}

	public static boolean getServerApplicationConfiguration_V3() throws MelrerelClientException {

		return melrerelConfiguration.getServerConfiguration_V3();
	}

	// The boxed type of value decides which put call is used, so each key must be read back with
	// the matching getter. For example, an Integer stored under "id" cannot be read by getAppId's
	// getLong. A list is stored as a serialized string. Any other type, or a missing preferences
	// file, returns false without writing anything. Otherwise the result is what commit returns.
	public static boolean setConfiguration(String key, Object value) {
		
		SharedPreferences prefs = getSharedPreferences();
		boolean result = true;
		if (prefs == null)
			result = false;
		else{
			SharedPreferences.Editor editor = prefs.edit();
			if (value instanceof String){
				Utils.Debug("Value is String for Key : "+key);
				editor.putString(key, (String)value);
			}
			else if(value instanceof Boolean){
				Utils.Debug("Value is Boolean for Key : "+key);
				editor.putBoolean(key, (Boolean)value);
			}
			else if(value instanceof Integer){
				Utils.Debug("Value is Integer for Key : "+key);
				editor.putInt(key, (Integer)value);
			}
			else if(value instanceof Long){
				Utils.Debug("Value is Long for Key : "+key);
				editor.putLong(key, (Long)value);
			}
			else if(value instanceof Float){
				Utils.Debug("Value is Float for Key : "+key);
				editor.putFloat(key, (Float)value);
			}
			else if(value instanceof ArrayList<?>){
				try {
					@SuppressWarnings("unchecked")
					ArrayList<Object> arrayValue = (ArrayList<Object>)value;
					String stringValue = ObjectSerializer.serialize(arrayValue);
					Utils.Debug("Value is Serialized ArrayList for Key : "+key);
					editor.putString(key, stringValue);	
				} catch (IOException e) {
					Utils.Error("Failed saving ArrayList in setConfiguration");
					result = false;
				}				
			}
			else
				result = false;
			if(result){
				Utils.Debug("Success saving in Configuration, Key = "+key+", Value ="+value.toString());
				result = editor.commit();
			}
			else
				Utils.Error("Error saving in Configuration, Key = "+key+", Value ="+value.toString());			
 		}
		return result;
	}
	
	// Returns false when the preferences cannot be opened. Otherwise it returns the result of the
	// synchronous commit.
	public static boolean removeConfiguration(String key) {
		
		SharedPreferences prefs = getSharedPreferences();
		boolean result = true;
		if (prefs == null)
			result = false;
		else{
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			result = editor.commit();
 		}
		return result;
	}

	// These plain getters dereference getSharedPreferences() directly, so they need mContext. The
	// second argument to each getter is the value returned when the key is absent.
	public static String getClientApiURL() {
		return getSharedPreferences().getString("api_link", "");
	}

	public static long getUnixTime() {
		return getSharedPreferences().getLong("unix_time", 0);
	}

	// Returns -1 when display_last has never been stored.
	public static Long getNumOfPushNotificationsToDisplay() {
		return getSharedPreferences().getLong("display_last", -1);
	}

	public static int getCoppaShown() {
		return getSharedPreferences().getInt("coppa_shown", 0);
	}
	
	public static Long getAppId() {
		return getSharedPreferences().getLong("id", 0);
	}

	public static String getInboxTitle() {
		return getSharedPreferences().getString("mailboxTitle", "");
	}

	public static boolean isFeedbackEnabled() {
		return getSharedPreferences().getBoolean("feedback", false);
	}

	public static boolean isMoreAppsEnabled() {
		return getSharedPreferences().getBoolean("moreApps", false);
	}
	
	// Returns Long.MIN_VALUE when the key is missing. Any failure is caught and also yields that
	// value, for example no preferences file or a key stored as another type.
	public static long getCustomFieldLong(String aFieldName) {
		long l = Long.MIN_VALUE;
		try{
			l = getSharedPreferences().getLong(aFieldName, Long.MIN_VALUE);
		}
		catch(Exception e){
			Utils.Error("getCustomFieldLong: "+e.getMessage());
		}
		return l;
	}

	// Float.MIN_VALUE is the smallest positive float, not a negative number, so the sentinel is a
	// tiny positive value and must be compared against this exact constant.
	public static float getCustomFieldFloat(String aFieldName) {
		float f = Float.MIN_VALUE;
		try{
			f = getSharedPreferences().getFloat(aFieldName, Float.MIN_VALUE);
		}
		catch(Exception e){
			Utils.Error("getCustomFieldFloat: "+e.getMessage());
		}
		return f;
	}

	public static int getCustomFieldInt(String aFieldName) {
		int i = Integer.MIN_VALUE;
		try{
			i = getSharedPreferences().getInt(aFieldName, Integer.MIN_VALUE);
		}
		catch(Exception e){
			Utils.Error("getCustomFieldInt: "+e.getMessage());
		}
		return i;
	}

	// Returns an empty string when the key is missing or the read fails.
	public static String getCustomFieldString(String aFieldName) {
		String s = "";
		try{
			s = getSharedPreferences().getString(aFieldName,"");
		}
		catch(Exception e){
			Utils.Error("getCustomFieldString: "+e.getMessage());
		}
		return s;
	}

	// Unlike getAppId, this version checks for missing preferences and returns 0, which the
	// warning treats as "not yet registered".
	public static Long getAppId_V3() {
		Long l;
		
		if (getSharedPreferences() == null) {
			Utils.Warn("Could not retrieve Melrerel SDK Cache,Assuming no registration was made or maybe a missing file, will initiate registration in any case");
			l = 0L;
		}
		else{
			l = getSharedPreferences().getLong("id", 0);
		}
		
		return l;
	}
	
	public static String getInboxTitle_V3() {
		return getSharedPreferences().getString("mailboxTitle", "");
	}

	public static boolean isFeedbackEnabled_V3() {
		return getSharedPreferences().getBoolean("feedback", false);
	}

	public static boolean isMoreAppsEnabled_V3() {
		return getSharedPreferences().getBoolean("moreApps", false);
	}
	
	// The id is kept as a string. The default "0" stands for "no message seen yet".
	public static String getLastMessageID_V3() {
		Utils.Debug("latestMessageID = " + getSharedPreferences().getString("latestMessageID", "0"));
		return getSharedPreferences().getString("latestMessageID", "0");
	}
	
	public static String getAppUDIDHashed() {
		return getSharedPreferences().getString("UDIDHashed", "");
	}

	// Reads the platform's ANDROID_ID and turns null into an empty string. It requires mContext.
	public static String getDeviceID() {
		String android_id = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (android_id == null)
			android_id = "";

		return android_id;
	}

	public static void setReady(Boolean result) {
		mReady = result;
	}
	
	public static void setTimeInAppT0(){
		setTimeInApp("TimeInAppT0");
		Utils.Debug("Set start time to "+getSharedPreferences().getLong("TimeInAppT0", 0));
	}
	
	public static void setTimeInAppT1(){
		setTimeInApp("TimeInAppT1");
		Utils.Debug("Set stop time to "+getSharedPreferences().getLong("TimeInAppT1", 0));
	}
	
	// Stores the current epoch time in milliseconds as a Long, so it must be read back with
	// getLong.
	public static void setTimeInApp(String key){
		java.util.Date date= new java.util.Date();
		setConfiguration(key, date.getTime());
	}

    // These hold the previous session's start and stop stamps, which getOldTimeInApp loads before
    // setTimeInAppT0 overwrites the start stamp.
    public static long mOldTimeInAppT0 = 0;
    public static long mOldTimeInAppT1 = 0;
    
    public static void getOldTimeInApp(){
    	mOldTimeInAppT0 = getSharedPreferences().getLong("TimeInAppT0", 0);
    	mOldTimeInAppT1 = getSharedPreferences().getLong("TimeInAppT1", 0);
    	Utils.Debug("loaded t0 = " + mOldTimeInAppT0 + ", t1 = " + mOldTimeInAppT1);
    }

    // labelRes is 0 when the label is not a string resource. getString then throws, and the method
    // returns null.
    public static String getAppName() {
        String appName =  null;
        try {
            int appNameStringId = getContext().getApplicationInfo().labelRes;
            appName = getContext().getString(appNameStringId);
        } catch (Exception e) {
            Utils.DebugException(e);
        }
        return appName;
    	
    }
    
    // With no stored timestamp, lastConfigurationUpdate is 0, so any current time passes the test
    // and the method returns true. The comparison is strict, so an age of exactly three days does
    // not yet trigger a refresh.
    public static boolean timeToUpdateConfiguration() {
    	
    	boolean timeToUpdate = false;
    	long now = new java.util.Date().getTime();
    	long lastConfigurationUpdate = getSharedPreferences().getLong("configuration_values_timestamp", 0);
		Utils.Debug("lastConfigurationUpdate : " + lastConfigurationUpdate +" , now : "+now+" , Diff : "+(now-lastConfigurationUpdate));
		// refresh after three days (in milliseconds)
		if(now - lastConfigurationUpdate > 259200000)
			timeToUpdate = true;
    	return timeToUpdate;
    }
    private static MelrerelClient melrerelRestClient;
    
	// The client is created on first use. setClient replaces the instance that later calls return.
	public static MelrerelClient getClient() throws MelrerelClientException {
		if (melrerelRestClient == null) {
			melrerelRestClient = new MelrerelClient();
		}
		return melrerelRestClient;
	}
	
	public static void setClient(MelrerelClient client) {
		melrerelRestClient = client;
	}
	
	public static int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }
	
	public static int getMessageLoadTries() {
        return MESSAGE_LOAD_TRY_NUMBER;
    }  

	public static int getMessageLoadWait() {
        return MESSAGE_LOAD_TRY_WAIT;
    } 
	
	
	/*******PUSH & INBOX SETTINGS V2***************************/
	public static boolean isPushEnabled() {
        return getSharedPreferences().getBoolean("pushEnabled", true);
    }

    public static boolean isSoundEnabled() {
        return getSharedPreferences().getBoolean("soundEnabled", true);
    }

    public static boolean isVibrateEnabled() {
        return getSharedPreferences().getBoolean("vibrateEnabled", true);
    }

    public void SetPushEnabled(boolean value) {
        setConfiguration("pushEnabled", value);
    }

    public void SetSoundEnabled(boolean value) {
        setConfiguration("soundEnabled", value);
    }

    public void SetVibrateEnabled(boolean value) {
        setConfiguration("vibrateEnabled", value);
    }
	
	/**********PUSH & INBOX SETTINGS V3****************************/

	public static boolean isPushEnabled_V3() {
        return getSharedPreferences().getBoolean("push", true);
    }

    public static boolean isSoundEnabled_V3() {
        return getSharedPreferences().getBoolean("sound", true);
    }

    public static boolean isVibrateEnabled_V3() {
        return getSharedPreferences().getBoolean("vibrate", true);
    }

    public void SetPushEnabled_V3(boolean value) {
        setConfiguration("push", value);
    }

    public void SetSoundEnabled_V3(boolean value) {
        setConfiguration("sound", value);
    }

    public void SetVibrateEnabled_V3(boolean value) {
        setConfiguration("vibrate", value);
    }	
	
    // getOldTimeInApp must run before setTimeInAppT0, because setTimeInAppT0 overwrites the stored
    // start time that is read here. timeInApp is the previous session's stop minus its start. For
    // example, T0=2000 and T1=5000 give 3000.
    public static boolean reportApplicationActive_V3() throws MelrerelClientException {
    	getOldTimeInApp();
    	setTimeInAppT0();
    	long timeInApp = mOldTimeInAppT1 - mOldTimeInAppT0;
    	
		Utils.Debug("Calculated time in app from : mOldTimeInAppT1 = " + mOldTimeInAppT1 + ", mOldTimeInAppT0 = " + mOldTimeInAppT0 + ", timeInApp = " + timeInApp);

    	// A missing stamp or a negative span is reported as 0. For example, on a first launch T1
    	// is still 0, so the reported time is 0.
    	if((mOldTimeInAppT1 == 0) || (mOldTimeInAppT0 == 0) || (timeInApp < 0)){
    		timeInApp = 0;
    	}
		// The server result is also stored as the ready flag through setReady.
		boolean result = getClient().reportApplicationActive_V3(timeInApp);

		Utils.Log("Activation Proccess Complete,Melrerel iseady = " + String.valueOf(result));
		setReady(result);
		
		return result;
    }
       
	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		MelrerelManager.mContext = mContext;
	}
	
	public static long getIdFromPayload() {
		return idFromPayload;
	}

	public static void setIdFromPayload(long idFromPayload) {
		MelrerelManager.idFromPayload = idFromPayload;
	}

	public static String getPrefixSecure() {
		return prefixSecure;
	}

	public static String getPrefixNonSecure() {
		return prefixNonSecure;
	}

	public static String getBaseUrlSuffix() {
		return baseUrlSuffix;
	}

	// Returns a raw cursor over rows not marked deleted, newest post_date first, and the caller
	// must close it. If preparing or compiling the query fails, it returns null.
	public static Cursor getCachedMessages() {
        DatabaseHelper mHelper = getHelper();
        Cursor cursor = null;

        QueryBuilder<Message, Long> qb = mHelper.getMessageDao().queryBuilder();
        long diff = getSharedPreferences().getLong("SERVER_DEVICE_TIME_DIFF", 0);
        java.util.Date serverNow  = new java.util.Date();
        if(diff != 0) {
            serverNow = new java.util.Date(serverNow.getTime() + diff);
        }
        try {
            Where<Message, Long> where = qb.where();
            where.ne("deleted", true);
            qb.orderBy("post_date", false);
            try {
                PreparedQuery<Message> query = qb.prepare();
                // Compiling against the read-only connection gives an Android Cursor directly,
                // without mapping the rows to Message objects.
                AndroidCompiledStatement compiledStatement = (AndroidCompiledStatement)query.compile(mHelper.getConnectionSource().getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);
                cursor = compiledStatement.getCursor();
                Utils.Debug("getCachedMessages : cursor.getCount() "+cursor.getCount());
            } catch (java.sql.SQLException sqle) {
                Utils.DebugException(sqle);
            }
        } catch (SQLException sqle) {
            Utils.Debug("Inbox messages query problem - bad SQL query");
            Utils.DebugException(sqle);
        }
        return cursor;
    }

    public static boolean isInboxEnabled() {
        return getSharedPreferences().getBoolean("inboxEnabled", false);
    }

    public static boolean isCustomInboxEnabled() {
        // Inbox customization counts as on only when the stored string is "1", ignoring case.
        return getSharedPreferences().getString("customInbox", "0").equalsIgnoreCase("1");
    }

    // Loads every cached message by id, then asks the server for messages after LastID. If the
    // server returns nothing, the method returns the cache.
    public static HashMap<Long, Message> getMessages(String LastID){
        Utils.Debug( "getMessages(" + LastID + ") Called , last_id from cache is " + getLastMessageID_V3());
        HashMap<Long, Message> messages = null;
        HashMap<Long, Message> cachedMessages = new HashMap<Long, Message>();
        Cursor cursor = getCachedMessages();
        cursor.moveToFirst();
        while (!(cursor.isAfterLast())){
            long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
            Message message = null;
			try {
				message = getHelper().getMessageDao().queryForId(messageId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
            if(message!=null){
                cachedMessages.put(messageId, message);
            }
            cursor.moveToNext();
        }
        cursor.close();
        int newMessages = 0;
        
		try {
            
				// An empty LastID is sent as "0".
				String last_id = LastID.equalsIgnoreCase("") ? "0" : LastID;
				messages = getClient().getDeviceMessages_V3(last_id);
			
		if (messages == null || messages.size() <= 0) {
			Utils.Log("No new messages arrived.");
			Utils.Log("Loading Cached Messages, Num of Cached Messages : "+cachedMessages.size());
			return cachedMessages;
		}
				ArrayList<Long> keyList =  new ArrayList<Long>();
				//Store in SQL
	            for(Message message : messages.values()){
	                try {
	                    keyList.add(message.getId());
	                    boolean isIDExists = getHelper().getMessageDao().idExists(message.getId());
	                    // A server message whose id is already stored replaces the stored row when
	                    // the stored copy is unread. A read copy is replaced only if the server's
	                    // post date is newer; otherwise the stored copy is put back into the map.
	                    // Unknown ids are inserted.
	                    if (isIDExists == true) {
	                        //We have the message in the SQL server!
	                        Utils.Debug("message exists in the SQL server. ID=" + message.getId());
	
	                        //Get the message from the SQL server
	                        Message msgFromDB = getHelper().getMessageDao().queryForId(message.getId());
	                        if (msgFromDB.isRead() == true)
	                        {
	                            Utils.Debug("Message was read = " + message.getId());
	                            //Check if version is newer -> if newer then update the DB
	                            if (msgFromDB.getPostDate().compareTo(message.getPostDate()) < 0) {
	                                getHelper().getMessageDao().update(message);
	                                Utils.Debug("Success to update a newer version of existing message in the SQL server. ID=" + message.getId());
	                            } else {
	                                Utils.Debug("Will not update a newer version of existing message in the SQL server. ID=" + message.getId());
	                                // Putting a value under a key that already exists does not
	                                // change the map's structure, so this does not disturb the
	                                // iteration over values().
	                                messages.put(message.getId(), msgFromDB);
	                            }
	                        } else {
	                            //The user didnt read this message yet -> update the DB anyway.
	                            Utils.Debug("Message was not read = " + message.getId());
	                            getHelper().getMessageDao().update(message);
	                            Utils.Debug("Success to update existing message in the SQL server. ID=" + message.getId());
	
	                        }
	                    } else {  //dont have the message in the SQL
	                        Utils.Debug("message doesnt exists in the SQL server. ID=" + message.getId());
	                        getHelper().getMessageDao().create(message);
	                        Utils.Debug("Success to create new message in the SQL server. ID=" + message.getId());
	                    }
            } 
	                catch (Exception e) {
	                    Utils.Debug("Failed to create new message in the SQL server. ID=" + message.getId() + ",Message : " + e.getMessage());
	                }
		 }
		// Counts every message the server returned, including ones that were already stored.
		newMessages = messages.size();
		// All the cached messages plus all messages from the server, whose copies replace the
		// cached ones, but for a read message that the database kept
		cachedMessages.putAll(messages);
		messages = cachedMessages;
		
		Comparator<Long> comparator = Collections.reverseOrder();
		// Sorting in descending order puts the largest id first. keyList has at least one entry
		// because the server map was not empty. For example, ids 12, 40 and 31 give 40.
		Collections.sort(keyList, comparator);
		long last_message_new = keyList.get(0);
		
		long cached_last_message_id = -1;
		try{
			// A stored value that is not numeric leaves -1, so any new id then replaces it.
			cached_last_message_id = Long.valueOf(getSharedPreferences().getString("latestMessageID", "0"));
		}
		catch(Exception e){}
		Utils.Debug("getMessages() : last_message_new = "+last_message_new);
		Utils.Debug("getMessages() : latestMessageID = "+cached_last_message_id);
		
		// The stored latest id only moves forward and never back.
		if(last_message_new > cached_last_message_id){
			setConfiguration("latestMessageID", ""+last_message_new);
		}
	} 
          catch (JSONException e) {
            e.printStackTrace();
        } catch (MelrerelClientException e) {
            e.printStackTrace();
        }
            Utils.Debug("New messages arrived (" + newMessages + ")");
            // The cached messages still stand when the server could not be read.
            return messages == null ? cachedMessages : messages;
        }	
	
	// The activity class is read from the separate "melrerel_pref" file, not the package-named
	// preferences. mPushOpenActivity falls back to mSetAppDefaultActivityClass when it is not set.
	public static void openMelrerelDefinedActivity(Context context) {

		if (mContext==null)
			setmContext(context);
		
		SharedPreferences pref  = mContext.getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
		String mSetAppDefaultActivityClass = pref.getString("mSetAppDefaultActivityClass",null);
        String mPushOpenActivityClass = pref.getString("mPushOpenActivity", mSetAppDefaultActivityClass);
        
		Intent intentToOpen = new Intent();
		intentToOpen.setClassName(mContext.getApplicationContext(), mPushOpenActivityClass);
		// NEW_TASK is required to start an activity from a non-activity context. Combined with
		// CLEAR_TASK, it clears the target task before the activity starts.
		intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getmContext().startActivity(intentToOpen);		
	}
	
	public static String getURLFromPropFile() {
		Context ctx = getmContext();
		String result;
		if (ctx != null) {
			result = ctx.getString(R.string.melrerel_url_prefix) + "://" + ctx.getString(R.string.melrerel_base_url);
		} else {
			Log.w(TAG, "getURLFromPropFile - no context");
			result = "https://saas.melrerel.com";
		}
		Utils.Debug("URL res: " + result);
		return result; 
		
	}

	public static NotificationBuilder.PushStyle getPushStyle() {
		// Calls the Context overload of getSharedPreferences with the current context, which
		// reassigns mContext to itself. An unrecognized stored string leaves pushStyle at its
		// previous value.
		String pushStyleString = getSharedPreferences(getmContext()).getString("PushStyle","NONE");
		Utils.Debug("getPushStyle : " + pushStyleString);
		switch(pushStyleString){
			case "NONE":
				pushStyle = NotificationBuilder.PushStyle.NONE;
				break;
			case "BIG_PICTURE_STYLE":
				pushStyle = NotificationBuilder.PushStyle.BIG_PICTURE_STYLE;
				break;
			case "BIG_TEXT_STYLE":
				pushStyle = NotificationBuilder.PushStyle.BIG_TEXT_STYLE;
				break;
		}
		return pushStyle;
	}

	// Writes the enum name as the string that getPushStyle matches, then updates the in-memory
	// copy.
	public static void setPushStyle(NotificationBuilder.PushStyle pushStyle) {
		switch(pushStyle){
			case NONE:
				Utils.Debug("setPushStyle : NONE ");
				setConfiguration("PushStyle", "NONE");
				break;
			case BIG_PICTURE_STYLE:
				Utils.Debug("setPushStyle : BIG_PICTURE_STYLE");
				setConfiguration("PushStyle", "BIG_PICTURE_STYLE");
				break;
			case BIG_TEXT_STYLE:
				Utils.Debug("setPushStyle : BIG_TEXT_STYLE");
				setConfiguration("PushStyle", "BIG_TEXT_STYLE");
				break;
		}
		MelrerelManager.pushStyle = pushStyle;

	}

	public static CustomNotificationBuilder getCustomPushBuilder() {
		return customPushBuilder;
	}

	public static void setCustomPushBuilder(CustomNotificationBuilder customPushBuilder) {
		MelrerelManager.customPushBuilder = customPushBuilder;
	}

	public static Map<String, Object> getAdditionalRegistrationFields() {
		return additionalRegistrationFields;
	}

	public static Bitmap getLargeIconBitmap() {
		return MelrerelManager.largeIconBitmap;
	}

	// Stores the bitmap that getLargeIconBitmap returns.
	public static void setBigIconResourceId(Bitmap largeIconBitmap) {
		MelrerelManager.largeIconBitmap = largeIconBitmap;
	}

	public static int getSmallIconResourceId() {
		return MelrerelManager.smallIconResourceId;
	}

	public static void setSmallIconResourceId(int smallIconResourceId) {
		MelrerelManager.smallIconResourceId = smallIconResourceId;
	}

	// A single observer slot, replaced by each call to setSdkObserver.
	protected static MelrerelObserver sdkObserver;

	public static MelrerelObserver getSdkObserver() {
		return sdkObserver;
	}

	public static void setSdkObserver(MelrerelObserver sdkObserver) {
		MelrerelManager.sdkObserver = sdkObserver;
	}
}
