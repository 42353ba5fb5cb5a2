/*
 * Handles a tap on a push notification. It reads the message id from the intent extras, queues a
 * report of the open on a single background thread, and then starts an activity. The activity
 * comes first from an action extra (store link, URL, activity name or deep link). Only when no
 * action extra gives a resolvable activity does it fall back to a class-name extra or the app's
 * launcher activity. If the id cannot be read, the report is skipped but the activity still opens.
 */
package com.melrerel.push;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.melrerel.MelrerelManager;
import com.melrerel.activities.LandingPage;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PushOpenIntentService extends IntentService {

    private static final String TAG = "PushOpenIntentService";

    /**
     * When collapse_key holds this value, the message id is read from the "p" or "apbdc" extra
     * instead of from the collapse key.
     */
    private static final String DO_NOT_COLLAPSE = "do_not_collapse";

    //Extras
    public static final String PUSH_OPEN_CLASS_NAME_EXTRA_KEY = "PushOpenIntentService.activityName";
    private static final String COLLAPSE_KEY_EXTRA = "collapse_key";

    //Action Extras
    private static final String STORE_LINK_KEY = "apx_aid";
    private static final String URL_SCHEME_KEY = "apx_url";
    private static final String ACTIVITY_BY_NAME_KEY = "apx_vc";
    private static final String DEEP_LINK_KEY = "apx_dpl";

    /**
     * A single worker per service instance, so reports run one at a time in the order they were
     * submitted.
     */
    ExecutorService mThreadPool;

    public PushOpenIntentService() {
        super(TAG);
        mThreadPool = Executors.newSingleThreadExecutor();
    }

    // Reports already submitted still run; the worker thread then ends.
    @Override
    public void onDestroy() {
        mThreadPool.shutdown();
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.Debug("push opened");

        // getMessageId throws RuntimeException for a missing key and NumberFormatException for
        // non-numeric text. Catching here keeps the activity launch below going.
        try {
            long messageId = getMessageId(intent);
            reportDevicePushOpen(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent activityIntent = getActivityToOpenIntent(intent);
        if (activityIntent != null) {
            startActivity(activityIntent);
        } else {
            Utils.Error("Can't find activity to open");
        }
    }


    /**
     * Returns the remote action intent if it resolved. Otherwise it reuses the incoming intent,
     * with all its extras, pointed at the default activity. Returns null when neither is found.
     */
    private Intent getActivityToOpenIntent(Intent intent) {
        Intent remoteActionIntent = getRemoteActionIntent(intent);
        if (remoteActionIntent == null) {
            String activityToOpenClassName = getDefaultActivity(intent);
            if (activityToOpenClassName == null) {
                intent = null;
            } else {
                // Started from this service, so the activity needs a task of its own.
                intent.setClassName(this, activityToOpenClassName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = remoteActionIntent;
        }
        return intent;
    }



    /**
     * A class name that Class.forName cannot load is logged and ignored, and the app's launcher
     * activity is used instead.
     */
    private String getDefaultActivity(Intent intent) {
        String activityName = intent.getStringExtra(PUSH_OPEN_CLASS_NAME_EXTRA_KEY);

        if (activityName != null) {
            try {
                Class.forName(activityName);
                return activityName;
            } catch (ClassNotFoundException e) {
                Utils.DebugException(e);
            }
        }

        // This is null when the package declares no launcher activity, and then no default exists.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return null;
        }
        return launchIntent.getComponent().getClassName();
    }

    private Intent getRemoteActionIntent(Intent intent) {
        PackageManager packageManager = getPackageManager();

        String appPackageName = intent.getStringExtra(STORE_LINK_KEY);
        String urlScheme = intent.getStringExtra(URL_SCHEME_KEY);
        String activityByName = intent.getStringExtra(ACTIVITY_BY_NAME_KEY);
        String deepLinkScheme = intent.getStringExtra(DEEP_LINK_KEY);

        String key = null;

        // when several action keys are present, the later checks take precedence
        if (appPackageName != null){
            // Example: if both apx_aid and apx_dpl are present, key ends as DEEP_LINK_KEY, so the
            // deep link is used and the store link is ignored.
            key = STORE_LINK_KEY;
        }
        if (urlScheme != null){
            key = URL_SCHEME_KEY;
        }
        if (activityByName != null){
            key = ACTIVITY_BY_NAME_KEY;
        }
        if (deepLinkScheme != null){
            key = DEEP_LINK_KEY;
        }

        Intent remoteIntent;
        ComponentName resolvedComponent;

        if (key == null) {
            return null;
        } else {
            remoteIntent = new Intent();
            // Copies every extra from the notification so the target activity receives the same
            // payload.
            remoteIntent.putExtras(intent.getExtras());

            switch (key) {
                case ACTIVITY_BY_NAME_KEY: {
                    // Returns null when no declared activity name ends with the given text, so the
                    // caller falls back to the default activity.
                    String componentName = findIfActivityIsAvailable(activityByName);
                    if (componentName == null) {
                        return null;
                    }
                    remoteIntent.setClassName(this, componentName);
                    break;
                }
                case URL_SCHEME_KEY: {
                    if (!(urlScheme.startsWith("http://")) && !(urlScheme.startsWith("https://")))
                        urlScheme = "http://" + urlScheme;
                    remoteIntent.setClass(PushOpenIntentService.this, LandingPage.class);
                    remoteIntent.putExtra("url", urlScheme);
                    break;
                }
                case STORE_LINK_KEY:
                    remoteIntent.setAction(Intent.ACTION_VIEW);
                    remoteIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                    break;

                case DEEP_LINK_KEY:
                    remoteIntent.setAction(Intent.ACTION_VIEW);
                    remoteIntent.setData(Uri.parse(deepLinkScheme));
                    // Only activities that accept browsable links can resolve this intent.
                    remoteIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    break;
                // key always holds one of the four constants above, so this branch only completes
                // the switch.
                default:
                    return null;
            }
            // This is null when no installed activity can handle the intent, e.g. a market: link
            // with no store app. Returning null then sends the caller to the default activity.
            resolvedComponent = remoteIntent.resolveActivity(packageManager);
            if (resolvedComponent == null) {
                remoteIntent = null;
            } else {
                // setFlags replaces any flags copied earlier. NEW_TASK is needed because the start
                // comes from a service.
                remoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return remoteIntent;
    }

    /**
     * Example: collapse_key "1234" gives 1234. collapse_key "do_not_collapse" with p "56" gives
     * 56. "p" is checked before "apbdc".
     */
    private long getMessageId(Intent intent) {
        String collapseKeyString;
        long longValue;
        collapseKeyString = intent.getStringExtra(COLLAPSE_KEY_EXTRA );

        if(collapseKeyString == null) {
            throw new RuntimeException("no collapse key");
        }

        if(DO_NOT_COLLAPSE.equals(collapseKeyString)) {
            Utils.Debug("Extracting Melrerel MessageID");
            String pKey = intent.getStringExtra("p");
            if (pKey == null) {
                pKey = intent.getStringExtra("apbdc");
            }
            if (pKey == null) {
                throw new RuntimeException("do not collapse, but no collapse key");
            }
            Long id = Long.parseLong(pKey);

            Utils.Debug("Application Opened from PushNotification, Reporting PushOpenId ="+id);
            longValue = id;
        }else{
            Long id = Long.parseLong(collapseKeyString);
            Utils.Debug("Application Opened from PushNotification, Reporting PushOpenId ="+id);

            longValue = id;
        }
        return longValue;
    }

    private void reportDevicePushOpen(long messageId) {
        Utils.Debug("reporting push open with id "+messageId);
        // The manager's context is set before the task is queued, so it is in place by the time
        // the task calls the client.
        MelrerelManager.setmContext(this);
        mThreadPool.submit(new ReportDevicePushOpenTask(messageId));
    }

    /**
     * Static, so the queued task holds only the id and no reference to the service.
     */
    private static class ReportDevicePushOpenTask implements Runnable {
        private final long messageId;

        ReportDevicePushOpenTask(long messageId) {
            this.messageId = messageId;
        }

        @Override
        public void run() {
            try {
                Utils.Debug("Application Opened from PushNotification, doInBackground PushOpenID ="+messageId);
                // The result is only logged. A failed report is not retried.
                boolean requestSuccess = MelrerelManager.getClient().reportDevicePushOpen_V3(messageId);

                Utils.Debug("push open report success: " + requestSuccess);
            } catch (MelrerelClientException e) {
                Utils.Debug("reportDevicePushOpen: error reporting message " + messageId);
                Utils.DebugException(e);
            } catch (JSONException e) {
                Utils.Debug("reportDevicePushOpen: error reporting message " + messageId);
                Utils.DebugException(e);
            }
        }
    }

    /**
     * Matches by suffix, e.g. "MainActivity" matches "com.app.ui.MainActivity". The first declared
     * activity whose name ends with the text wins. Returns null for a null or empty name, or when
     * package info cannot be read.
     */
    public String findIfActivityIsAvailable(String activityName) {
        PackageInfo info;
        String activityClassName = null;

        if (activityName == null || activityName.length() < 1) {
            return activityClassName;
        }
        try {
            PackageManager pm = this.getPackageManager();
            info = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error: " + e);
            return activityClassName;
        }
        ActivityInfo[] list = info.activities;
        for (ActivityInfo installedActivity : list) {
            if (installedActivity.name.endsWith(activityName)) {
                return installedActivity.name;
            }
        }
        return activityClassName;
    }


}
