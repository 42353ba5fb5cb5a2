/*
 * Runs in the background to report that the app is active, but only after checking that local
 * preferences are reachable, that the device was registered, and that Play Services or the GCM
 * library can be loaded. It refreshes the application configuration first when MelrerelManager
 * says an update is due, then calls reportApplicationActive_V3. doInBackground returns TRUE when
 * it gets that far and null on every failure. onPostExecute only logs which of the two happened.
 */
package com.melrerel.asyncs;

import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ReportApplicationActiveAsync extends AsyncTask <Void,Void,Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        try{
            if (MelrerelManager.getSharedPreferences() == null) {
                Utils.Error("Melrerel failed to gain access to local cache, Activation will not happen");
                return null;
            }

            boolean isRegistered = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false);
            if (!isRegistered) {
                Utils.Error("Melrerel failed to register for the first time, Activation will not happen");
                return null;
            } else {
                Utils.Error("This device is registered, will check for mis-integration after SDK upgrade");
            }

            try{
                // Class.forName throws when the class cannot be found, so a missing Play Services
                // library lands in the catch below and the GCM check runs instead.
                if( Class.forName( "com.google.android.gms.common.GooglePlayServicesUtil" ) != null )
                {
                    Utils.Log("PlayServices Is Included");
                }
                //noinspection deprecation
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MelrerelManager.getContext());
                // Any other result code only skips this log line; activation still proceeds.
                if (resultCode == ConnectionResult.SUCCESS) {
                    Utils.Debug("GooglePlayServicesUtil Exists, Chances are we have GooglePlayServices Integrated");
                }
            }
            catch( Exception e )
            {
                Utils.Debug("GooglePlayServicesUtil Missing, will check if GCM is Integrated");

                try{
                    Class<?> c = Class.forName("com.google.android.gcm.GCMRegistrar");
                    if(c != null){
                        Utils.Debug("GCMRegistrar Exists, Chances are we have GCM Integrated");
                    }
                    Utils.Log("Melrerel will register using GCM");
                }
                catch(Exception ee){
                    Utils.Debug("GCM is also Missing, bad integration after upgrade, will exit now");
                    return null;
                }
            }

            // A failed configuration refresh stops activation. When no refresh is due, no
            // configuration request is made before reporting.
            boolean APIUpdate = MelrerelManager.timeToUpdateConfiguration();
            if(APIUpdate){
                try{
                    MelrerelManager.getClient().getApplicationConfiguration_V3();
                }catch(Exception e){
                    Utils.Error("Couldn't get AppConf from Melrerel,Reason : "+e+", Exiting Method");
                    return null;
                }
            }
            Utils.Log("Report Application Active starting now in Background");
            //Try App Activation
            MelrerelManager.reportApplicationActive_V3();
        }catch(Exception e)
        {
            Utils.Error("Couldn't perform ReportApplicationActive(), Reason : "+e.getMessage());
            Utils.DebugException(e);
            return null;
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean activationResult) {

        // Null marks every failure path. doInBackground never returns FALSE, so this check covers
        // the whole outcome.
        if(activationResult != null)
        {
            Utils.Log("Melrerel Finished Method ReportApplicationActive Succesfully");
        }
        else
        {
            Utils.Log("Melrerel Finished Method ReportApplicationActive With Error, Check the Console Log for Reason");
        }
    }
}
