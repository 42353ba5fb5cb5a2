/*
 * Sends a JSON object to the SDK server with an HTTP PUT and parses the reply as JSON. call_V3
 * first stops when stored state marks the app as deleted or the key pair is missing. It then
 * builds the target URL from the server-supplied API url or the configured endpoint, picks the
 * X_KEY header value, checks connectivity, writes the body and reads the response. Every failure
 * path returns null, and the method is synchronized, so calls on one instance run one at a time.
 */
package com.melrerel.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerel.MelrerelManager;
import com.melrerel.R;
import com.melrerel.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONServerClient {

	/**
	 * True only when the shared "deleted" preference is "true" and the request lacks an "app_conf"
	 * key, so a request carrying app_conf still goes out after a delete.
	 */
	private boolean isAppDeleted(JSONObject params)
	{
           if(MelrerelManager.getSharedPreferences().getString("deleted", "false").equalsIgnoreCase("true") && !params.has("app_conf"))
           { 
        	   	Utils.Warn("App was probably deleted from Melrerel Server");
        	   	return true;
           }
        
        return false;	
	}
	
	private boolean isCredentialsMissing()
	{
		boolean isMissing = false;
    	SharedPreferences pref = MelrerelManager.mContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
    	
    	// A key never stored reads as the default "false", so an absent key and a literal "false"
    	// value both count as missing.
    	String xKeyValue =  pref.getString("mSetAppSDKKey", "false");
    	String appSecretKey = pref.getString("mSetAppSecretKey", "false");
    	
    	if(xKeyValue.equalsIgnoreCase("false") || appSecretKey.equalsIgnoreCase("false"))
    	{
    		Utils.Error("Missing AppKey/AppSecret Pair, Check initAsync Method in your code");
    		isMissing = true;
    	}
    	
    	return isMissing;
	}

	/**
	 * <p>
	 * Sends the given JSON object to the server endpoint with a PUT request
	 * and returns the parsed JSON response, or null when the request is not
	 * sent or fails.
	 *</p>
	 */
	public synchronized JSONObject call_V3(JSONObject params)
	{
		  if(isAppDeleted(params) || isCredentialsMissing())
		    {
		    	 return null;
		    }
		
		SharedPreferences pref = MelrerelManager.mContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
		Long appId = MelrerelManager.getAppId_V3();
		InputStream is = null;
		JSONObject response = null;
		HttpURLConnection urlConnection = null; 
		byte[]requestBody;
		String urlToCall = "";
	
		
		String apiUrl = MelrerelManager.getClientApiURL();
		if(!apiUrl.equalsIgnoreCase(""))
		{
			String baseUrlSuffix = MelrerelManager.getBaseUrlSuffix();
			
			// Strip the base url suffix, it is appended again below
            if(apiUrl.endsWith(baseUrlSuffix))
            {
            	// For example, apiUrl "host/s" with suffix "/s" becomes "host", so the final URL
            	// holds the suffix once: prefix + "://host/s".
            	int suffixLocation = apiUrl.indexOf(baseUrlSuffix);
            	apiUrl = apiUrl.substring(0, suffixLocation);
			}
			
			
            // An app id of 0 is treated as a fresh install; it only changes the log line.
            if(appId == 0)
            {
            	Utils.Log("Network Request on a fresh install , APP_ID is missing");
            }
            else
            {
            	Utils.Log("Network Request on an existing install");
            }
            
			// The scheme comes from the url_prefix preference, falling back to the
			// melrerel_url_prefix string resource.
			urlToCall = pref.getString("url_prefix", MelrerelManager.mContext.getString(R.string.melrerel_url_prefix)) + "://" + apiUrl + baseUrlSuffix;
		}    
		else
		{
			// No API url came from the server yet
			String endpoint = MelrerelManager.GetUrl();
			// An endpoint without "http" gets the resource prefix prepended directly, with no
			// "://" added here.
			if(!endpoint.contains("http"))
			{
				Utils.Debug("No Config Properties file found, auto melrerel_url_prefix is secured");
				endpoint =  MelrerelManager.mContext.getString(R.string.melrerel_url_prefix) + endpoint;
			}
			urlToCall = endpoint + MelrerelManager.getBaseUrlSuffix(); 
			Utils.Debug("Network Request on a fresh install (No API_URL came from server) : " + urlToCall);
		}
		
		
			// Read the X_KEY, falling back to the stored preference
			String xKeyValue =  MelrerelManager.getAppSDKId();
			if(xKeyValue == null)
			{
				xKeyValue =  pref.getString("mSetAppSDKKey", "false");
			}
			
			Utils.Debug("X_KEY is set : " + !"false".equalsIgnoreCase(xKeyValue));
			
			// The stored key also defaults to "false", which means no key, so the request is
			// dropped and null is returned.
			if(xKeyValue.equalsIgnoreCase("false"))
			{
				Utils.Error("X_KEY is false, request will not go out to server");
				return response;
			}
			
			
			if (Utils.isNetworkingAvailable(MelrerelManager.getmContext())) {
									
					try {
						URL url = new URL(urlToCall);
						urlConnection = (HttpURLConnection) url.openConnection();
						Utils.Debug("connection to url: " + urlConnection.getURL());
					} catch (Exception e) {
						Utils.Error("Unable to create URL and/or open a connection. reason : " + e.toString());
						e.printStackTrace();
						return response;
					}

				try {
					// PUT request, the JSON params go in the body
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("PUT");
					urlConnection.setRequestProperty("X_KEY", xKeyValue);

					urlConnection.setDoInput(true);	
					urlConnection.setConnectTimeout(MelrerelManager.getConnectionTimeout());
					// Zero asks for the default chunk size, so the body streams without a preset
					// Content-Length.
					urlConnection.setChunkedStreamingMode(0);
					
					requestBody = params.toString().getBytes("UTF8");
					
					
					DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());     
			        dos.write(requestBody);
			        dos.close();

					is = new BufferedInputStream(urlConnection.getInputStream());

					BufferedReader reader = new BufferedReader(new InputStreamReader(is,
							"UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					// Lines are joined without separators, which the JSON parse tolerates because
					// newlines are only whitespace there.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					String jsonString = sb.toString();
					Utils.Debug("Server response: " + jsonString);

			
					response = new JSONObject(jsonString);
					Utils.Log("Melrerel SDK received a response successfully from server");

				} catch (JSONException e) {
					Utils.Error("Error parsing JSON from HTTP Body");
					Log.w("JsonServerClient", "Error parsing response: ", e);
					
				} catch (IOException e) {
					// getInputStream throws IOException for HTTP error statuses, so those end here
					// with response still null, as with every caught exception.
					Utils.Error("Error reading Body from HTTP Response");
					Log.w("JsonServerClient", "Error parsing response: ", e);
				} catch (Exception e) {
					Log.e("JsonServerClient", "Some network error: ", e);
				} finally {
					// is stays null when the failure came before the response stream was opened.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Log.e("JsonServerClient", "Error: ", e);
						}
					}
					
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				

				return response;
			}
			else
			{
				Utils.Error("Melrerel SDK detected that current connection is unavailable/not-connected, aborting request");
				return response;
			}
	}	
}
