/*
 * Registers the device for push messages on a background thread and tells an observer how it went.
 * When the app ID is 0, doInBackground runs first registration through
 * registerInBackgroundPlayServices: that fetches the application configuration, gets a GCM token
 * through InstanceID when none is stored, and sends it to the server in registerAtMelrerel. When
 * the device is already registered, it fetches the current token and sets it as the pushToken
 * custom field if it differs from the stored one. The result is the stored REGISTERED_ON_MELREREL
 * flag or whether a token was fetched, and onPostExecute reports a false result as a geo
 * registration failure.
 */
package com.melrerel.asyncs;

import android.os.AsyncTask;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.MelrerelObserver;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class Setup extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Android allows an AsyncTask instance to execute only once, so this shared instance supports
	 * a single run.
	 */
	private static Setup singleton = new Setup();

	public static Setup getInstance(){
		return singleton;
	}

	private Setup(){}

	public MelrerelObserver getmObserver() {
		return mObserver;
	}

	public void setmObserver(MelrerelObserver mObserver) {
		this.mObserver = mObserver;
	}


	/**
	 * registerAtMelrerel and registerInstanceID read this through getInstance(), so it must be set
	 * on the shared instance before the task runs for their callbacks to reach it.
	 */
	MelrerelObserver mObserver;
	/**
	 * Written by registerInBackgroundPlayServices and registerInstanceID. doInBackground's
	 * already-registered path uses its own local InstanceID instead.
	 */
	InstanceID iid = null;
	String regid = null;
	/**
	 * Preference key of the stored push token. A non-empty value skips token registration on the
	 * first-registration path and is compared with the fresh token on the already-registered path.
	 */
	private static final String REGISTRATION_VALUES_PT = "registration_values_pt";

	/**
	 * Both outcomes hand the observer to MelrerelManager before notifying it, so later SDK
	 * callbacks reach the same observer.
	 */
	private void registerAtMelrerel(String regid) throws MelrerelClientException {
		// A MelrerelClientException from this call propagates to registerInstanceID, which
		// notifies onRegistrationFailure without handing the observer to MelrerelManager.
		boolean registeredSuccessfully = MelrerelManager.getClient().registerDevice_V3(regid);
		if(registeredSuccessfully)
		{
			Utils.Debug("GCM registerOnSite Success");
			// These flags and the ready state are written before the observer is called, so
			// onRegistrationCompleted runs with push, inbox, badge and sound already turned on.
			MelrerelManager.setConfiguration("REGISTERED_ON_MELREREL", true);
			MelrerelManager.setConfiguration("pushEnabled", true);
			MelrerelManager.setConfiguration("inboxEnabled", true);
			MelrerelManager.setConfiguration("badgeEnabled", true);
			MelrerelManager.setConfiguration("soundEnabled", true);
			MelrerelManager.setReady(true);
			if(getInstance().getmObserver()!=null)
			{
				MelrerelManager.setSdkObserver(getInstance().getmObserver());
				Utils.Log("Calling onRegistrationCompleted() from Melrerel Observer");
				getInstance().getmObserver().onRegistrationCompleted();
			}
			else
			{
				Utils.Log("Melrerel Observer Missing");
			}
		
		}
		else
		{
			Utils.Error("GCM registerOnSite Failed");
			MelrerelManager.setReady(false);
			Utils.Error("Melrerel Registration Failed,Not ready for API requests");
			if(getInstance().getmObserver()!=null)
			{
				MelrerelManager.setSdkObserver(getInstance().getmObserver());
				Utils.Log("Calling onRegistrationFailure() from Melrerel Observer");
				getInstance().getmObserver().onRegistrationFailure();
			}
			else
			{
				Utils.Log("Melrerel Observer Missing");
			}
		
		}
	}

	private boolean checkGCMLibraryIsPresent()
	
	{
		boolean gcmExists = true;
		try{
			// Class.forName throws when the class is absent, so the result rests on the exception
			// and the null check only guards the log line.
			Class<?> c = Class.forName("com.google.android.gcm.GCMRegistrar");
			if(c != null)
				Utils.Debug("GCMRegistrar Exists, Chances are we have GCM.jar Integrated, Continue Registration");

		}
		catch(Exception e){
			gcmExists = false;
			Utils.Error("GCMRegistrar is missing, no registration will take place. Integration Issue - Check if you have GCM.jar in your project");
			e.printStackTrace();
		}
		return gcmExists;
		
	}

	/**
	 * Fetches a GCM token for the configured sender ID and registers it. Any exception, including
	 * one from registerAtMelrerel, is logged and reported through onRegistrationFailure when an
	 * observer is set.
	 */
	private void registerInstanceID(){
		try {
			iid = InstanceID.getInstance(MelrerelManager.getmContext());
			// getToken does network work and must stay off the main thread; this runs on
			// the task's background thread.
			regid = iid.getToken( MelrerelManager.getSenderId() , "GCM", null );
			Utils.Log("Device registered, GoogleCloudMessaging registration ID=" + regid);
			registerAtMelrerel(regid);
		} catch (Exception ex) {
			Utils.Error("registerInBackgroundPlayServices() Error : " + ex.getMessage() + ",Printing Stacktrace");

			ex.printStackTrace();
			if(getInstance().getmObserver()!=null)
				getInstance().getmObserver().onRegistrationFailure();
		}
	}

	private void registerInBackgroundPlayServices()
	{
		Utils.setupLogger();
		// A fresh client and default display settings are stored before any check, so they are in
		// place even if registration stops early.
		MelrerelManager.setClient(new MelrerelClient());
		MelrerelManager.setConfiguration("mailboxTitle", "Inbox");
		MelrerelManager.setConfiguration("RTL", true);
		MelrerelManager.setConfiguration("moreApps", false);
		MelrerelManager.setConfiguration("feedback", false);
		try{
			try{
				Utils.Log("Melrerel Checking Device & Manifest for GCM Compatibility");
				if(!checkPlayServices()){
					Utils.Error("No valid Google Play Services APK found.");
					return;
				}

				iid = InstanceID.getInstance(MelrerelManager.getmContext());
				regid = MelrerelManager.getSharedPreferences().getString(REGISTRATION_VALUES_PT, "");
			}catch(Exception e)
			{
				Utils.Error("Melrerel Manifest/Device Failed GooglePlayServices Compatibility");
				Utils.Error(e.getMessage());
				return;
			}

			// On a failed configuration fetch the app ID and registered flag are reset, so
			// doInBackground reads REGISTERED_ON_MELREREL as false. The thrown exception is caught
			// at the end of this method.
			if(MelrerelManager.getClient().getApplicationConfiguration_V3()==null){
				Utils.Error("Melrerel AppConfig Failed");
				MelrerelManager.setConfiguration("id", 0L);
				MelrerelManager.setConfiguration("REGISTERED_ON_MELREREL", false);
				throw new Exception("Melrerel AppConfig Failed Exception (PlayServices) , AppID set to Zero for a retry. Will not apply for Push Token");
			}
			else{
				Utils.Log("Melrerel AppConfig Successful");
				String senderID = MelrerelManager.getSenderId();
				// Registration runs only with a non-empty sender ID and no stored token. With a
				// stored token it is skipped and the registered flag keeps its earlier value; with
				// no sender ID nothing happens.
				if(senderID!= null && !senderID.equalsIgnoreCase("") && regid.equalsIgnoreCase("")){

					Utils.Debug("registerInBackgroundPlayServices() : register in GCM synchronized with SenderID :"+ MelrerelManager.getSenderId());
					// Registration finishes before this call returns, so doInBackground reads
					// its REGISTERED_ON_MELREREL right after.
					registerInstanceID();
				}else if(!regid.equals(""))
				{
					Utils.Debug("registerInBackgroundPlayServices() : device already registered in GCM : " + regid);
				}
			}
		}catch(Exception e)
		{
			Utils.Debug("registerInBackground() : Problem : "+e.getMessage());
			Utils.DebugException(e);
		}

	}

	/**
	 * Returns true whenever the Play Services library loads and the availability check does not
	 * throw, even if the result code is not SUCCESS, since those codes only pick the log message.
	 * Example: a recoverable error code logs that something is missing and still returns true.
	 */
	private boolean checkPlayServices() {

		Utils.Log("Checking if PlayServices is available");
		boolean toContinue = false;
		try {
			if(Class.forName("com.google.android.gms.common.GooglePlayServicesUtil") != null)
				Utils.Log("PlayServices Is Included");
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MelrerelManager.getContext());
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					Utils.Error("This device is supported, but something is missing");
				} else {
					Utils.Error("This device is not supported.");
				}
			}
			toContinue = true;
		}
		catch(Exception playException)
		{
			Utils.Error("Something Went Wrong with PlayServices, Will Try GCM. Exception : "+playException.getMessage());
			Utils.Error("Something Went Wrong with PlayServices, Will Try GCM. Cause : "+playException.getCause());
		}
		return toContinue;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Utils.setupLogger();
		Boolean registrationResult = false;
		Boolean isPlayServicesPresent = checkPlayServices();
		
		// An app ID of 0 means the device has not registered. Without Play Services, the GCM check
		// only logs and the result stays false.
		if(MelrerelManager.getAppId_V3() == 0L){
			Utils.Debug("Melrerel Should Register");
			if (isPlayServicesPresent) {
				Utils.Log("Melrerel will register using GooglePlayServices");
				registerInBackgroundPlayServices();
				registrationResult = MelrerelManager.getSharedPreferences().getBoolean("REGISTERED_ON_MELREREL", false);
			} else {
				boolean gcmExists = checkGCMLibraryIsPresent();
				if (gcmExists) {
					Utils.Debug("Play services not available");
				}
			}
		}else{
			Utils.Debug("Melrerel Already Registered, AppID = "+MelrerelManager.getAppId_V3()+",will check updated token");
			if( isPlayServicesPresent ){
				
				InstanceID iid = InstanceID.getInstance(MelrerelManager.getmContext());
				String currenttoken = null;
				try {
					currenttoken = iid.getToken(MelrerelManager.getSenderId(), "GCM", null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Utils.Log("Device registered, GoogleCloudMessaging registration ID=" + currenttoken);
				// A token that could not be fetched is reported as a failure.
				registrationResult = currenttoken != null;
				String oldToken = MelrerelManager.getSharedPreferences().getString(REGISTRATION_VALUES_PT, "");
				// The token is sent when no token is stored or when it differs, ignoring case,
				// from the stored one.
				if(currenttoken!=null && (oldToken.equalsIgnoreCase("") || !oldToken.equalsIgnoreCase(currenttoken))){
					Utils.Log("App is Registered with Melrerel, Got Push Token from GCM, Updating Push Token Value");
					Melrerel.setCustomField("pushToken", currenttoken);
				}else{
					Utils.Log("App is Registered with Melrerel, Got Push Token from GCM, Already Updated Push Token Value");
				}
			}
		}
		// On the already-registered path, true once the push token was fetched.
		return registrationResult;
	}

	@Override
	protected void onPostExecute(Boolean registrationResult) {
		Utils.Debug("Setup returning value : "+registrationResult+" & setting it");
		MelrerelObserver obs = MelrerelManager.getSdkObserver();

		// Only failure is reported here, since registerAtMelrerel reports success on the
		// background thread. The observer comes from MelrerelManager, which registerAtMelrerel
		// sets, so paths that skip it use whatever observer MelrerelManager already holds.
		if(!registrationResult)
		{
			if(obs!=null){
				obs.onGeoRegistrationFailure();
			}
		}
	}
}
