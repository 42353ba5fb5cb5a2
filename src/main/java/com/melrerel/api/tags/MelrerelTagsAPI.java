/*
 * Reads and changes the tags assigned to this device, keeping a serialized copy under the "tags"
 * preference and the app's allowed tags under "app_tags". getDeviceTags serves the cached list
 * when it deserializes to non-null, and otherwise asks the server. removeTagsFromDevice and
 * addTagsToDevice compare the requested tags with that cache, falling back to getDeviceTags, and
 * send only the difference. addTagsToDevice also filters requests through the allowed list, loaded
 * from cache or through getTagList. Every server call goes through one shared client and is made
 * only when Melrerel reports the SDK ready.
 */
package com.melrerel.api.tags;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.ObjectSerializer;
import com.melrerel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MelrerelTagsAPI {
	/**
	 * Shared by every method in this class. The private constructor creates it while INSTANCE is
	 * built during class initialization, so it is a client of this class's own, separate from the
	 * one Setup hands to MelrerelManager.
	 */
	private static MelrerelClient melrerelRestClient;
	private static final MelrerelTagsAPI INSTANCE = new MelrerelTagsAPI();
	
	private MelrerelTagsAPI()
	{
		if(melrerelRestClient == null)
			melrerelRestClient = new MelrerelClient();
	}

	public static MelrerelTagsAPI getInstance() {
		return INSTANCE;
	}
	
	/**
	 * returns all currently assigned tags to this device
	 * @return ArrayList<String> , Empty on exception
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getDeviceTags()
	{
		try{
			Utils.Log("getDeviceTags() Called");
			// The result can be the cached list, or the server list, which is then cached. It is
			// an empty list after a JSON or unexpected error. It is null when the cache is empty
			// and either the SDK is not ready or the server returns no JSON.
			ArrayList<String> tags = null;
			//check local cache before calling Melrerel Servers.
			String cachedTags = MelrerelManager.getSharedPreferences().getString("tags", null);
			JSONObject json = null;
			try {
				// A cached value that fails to deserialize or cast throws and skips to the
				// fallback after the catch. One that deserializes to null falls through to the
				// server request below.
				tags = ((ArrayList<String>)ObjectSerializer.deserialize(cachedTags));
				if(tags != null)
				{
					Utils.Log("Melrerel Tags found in local device cache(tags) : "+tags);
					return tags;
				}
				else
					Utils.Log("No Melrerel Tags in local device cache,will get from server");
				if(isReady())
				{
					// The response nests the list as payload.get.tags. A missing level raises
					// JSONException, which yields an empty list rather than null.
					json = melrerelRestClient.tag_V3("get");
					if(json != null)
					{
						try {
							JSONObject payloadJSON = json.getJSONObject("payload");
							JSONObject getJSON = payloadJSON.getJSONObject("get");
							JSONArray tagsJSON = getJSON.getJSONArray("tags");
							tags = melrerelRestClient.getArrayResult_V3(tagsJSON);
							// Caching the server list means later calls return it without a
							// request, until the "tags" entry is rewritten or removed.
							MelrerelManager.setConfiguration("tags",tags);	
						} catch (JSONException e) {
							Utils.Error("MelrerelSDK : No Tags from Server,failed to read payload. Check connectivity/networking.");
							Utils.Error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
							tags = new ArrayList<String>();
							e.printStackTrace();
						}
					}
				}
				// Returning here means the fallback below runs only when something in this try
				// threw. That includes an exception from the first server request, which is then
				// sent once more.
				return tags;
			} catch (Exception e) {
				Utils.Log("Error Parsing Melrerel Tags in local device cache,will get from server");
			}
			//any failure above falls back to a fresh request to the server
			if(isReady())
			{
				json = melrerelRestClient.tag_V3("get");
				if(json != null)
				{
					try {
						JSONObject payloadJSON = json.getJSONObject("payload");
						JSONObject getJSON = payloadJSON.getJSONObject("get");
						JSONArray tagsJSON = getJSON.getJSONArray("tags");
						tags = melrerelRestClient.getArrayResult_V3(tagsJSON);
						MelrerelManager.setConfiguration("tags",tags);	
					} catch (JSONException e) {
						Utils.Error("MelrerelSDK : No Tags from Server,failed to read payload. Check connectivity/networking.");
						Utils.Error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
						tags = new ArrayList<String>();
						e.printStackTrace();
					}
				}
			}
			else
			{
				Utils.Error("MelrerelSDK : Failed to Get Device Tags. SDK is not ready");
				Utils.Error("MelrerelSDK : Was the registration completed succesfully?");
			}
			return tags;
		}catch(Exception e)
		{
			// Any other failure, including one in the fallback request, yields an empty list
			// rather than null.
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Remove Assigned Tags from a Device
	 * @param tags - ArratyList<String> of all tags that are no longer relevant to the device user
	 * @return true\false on Successful \ Failed Operation Respectively
	 */
	@SuppressWarnings("unchecked")
	public boolean removeTagsFromDevice(ArrayList<String> tags)
	{
		try{
			Utils.Log("removeTagsFromDevice() Called");
			// succeded stays false unless the server confirms the remove request, so every other
			// path reports failure.
			boolean succeded = false;
			ArrayList<String> cachedTags = null;
			//check local cache before calling Melrerel Servers.
			String cachedTagsSerialized = MelrerelManager.getSharedPreferences().getString("tags", null);
			try {
				cachedTags = ((ArrayList<String>)ObjectSerializer.deserialize(cachedTagsSerialized));
				// When the cache is empty or unreadable, the device's tags are read from the server
				// (and cached); cachedTags stays null only when that fails, and then no server call
				// is made, so the method returns false.
				Utils.Log("Melrerel Cache Tags ("+cachedTags.toString()+") in local device cache,needs to check what to remove from ("+tags.toString()+")");
			} catch (Exception e) {
				Utils.Log("No Melrerel Tags in local device cache to remove from server ("+tags.toString()+")");
				cachedTags = getDeviceTags();
			}
			// Only requested tags already in the cache are sent. Example: cache [a, b, c] and
			// request [b, d] give dataToRemove [b] and a cache of [a, c]. A repeated b in the
			// request is skipped, because the first pass already removed it from the cache.
			Object[] newTagsArray = tags.toArray();
			ArrayList<String> dataToRemove = new ArrayList<String>();
			if(cachedTags != null)
			{
				for(int i=0;i<newTagsArray.length;i++)
				{
					if(cachedTags.contains(newTagsArray[i]))
					{
						dataToRemove.add((String)newTagsArray[i]);
						cachedTags.remove((String)newTagsArray[i]);
					}
				}
			}
			JSONObject json = null;
			if(isReady())
			{
				if(cachedTags!=null)
				{
					// The request is sent even when dataToRemove is empty, as long as a cache list
					// exists, and getBooleanResult decides the outcome.
					json = melrerelRestClient.tag_V3("remove",dataToRemove);
					succeded = melrerelRestClient.getBooleanResult(json);
				}
					
				// The reduced list is written back only after the server confirms, so a failed
				// request leaves the cached tags unchanged.
				if(succeded)
					MelrerelManager.setConfiguration("tags",cachedTags);
				else
				{
					Utils.Error("MelrerelSDK : Failed to remove Device Tags on Server.");
					Utils.Error("Melrerel : Reasons can be either bad network or removing illegal tags (non-existing)");
					Utils.Error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
				}
					
			}
			else
			{
				Utils.Error("MelrerelSDK : Failed to remove Device Tags. SDK is not ready");
				Utils.Error("MelrerelSDK : Was the registration completed succesfully?");
			}
			return succeded;
		}catch(Exception e)
		{
			// A null tags argument throws on toString or toArray and ends here, returning false.
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Assign ArrayList of tags to a Device.
	 * @param tags - ArratyList<String> of all tags that are relevant to the device user
	 * @return true\false on Successful \ Failed Operation Respectively
	 */
	@SuppressWarnings("unchecked")
	public boolean addTagsToDevice(ArrayList<String> tags)
	{
		Utils.Log("addTagsToDevice() Called");
		// The allowed-tag list comes from the "app_tags" cache, or from getTagList when the cache
		// is empty or fails with an IOException. If both give null and any tags were requested,
		// the first contains check below throws and the method returns false.
		ArrayList<String> appTags = null;
		try {
			appTags = (ArrayList<String>) ObjectSerializer.deserialize(MelrerelManager.getSharedPreferences().getString("app_tags", null));
		} catch (IOException e1) {
			Utils.Error("MelrerelSDK : Can't Load Apps Tags from Device Cache, Reason : "+e1.getMessage());
		}
		if(appTags==null)
		{
			
			Utils.Error("MelrerelSDK : No Apps Tags in Device Cache");
			appTags = getTagList();
		}
		else
		{
			Utils.Log("ApposeeSDK : Apps Tags in Device Cache, Content : "+appTags.toString());
		}
		// succeded starts true, so a call that leaves nothing new to add sends no request and
		// still returns true.
		boolean succeded = true;
		try{
			
			//check local cache before calling Melrerel Servers.
			String cachedTags = MelrerelManager.getSharedPreferences().getString("tags", null);
			ArrayList<String> cachedTagsArray = null;
			try {
				// A cache that deserializes to null makes toString throw, so an empty cache also
				// takes the getDeviceTags path.
				cachedTagsArray = ((ArrayList<String>)ObjectSerializer.deserialize(cachedTags));
				Utils.Log("Melrerel Cache Tags ("+cachedTagsArray.toString()+") in local device cache,needs to check what to add from ("+tags.toString()+")");
			} catch (Exception e) {
				Utils.Log("No Melrerel Tags in local device cache,will set in server ("+tags.toString()+")");
				// The device's tags on the server are kept, so the cache written below holds them all.
				cachedTagsArray = getDeviceTags();
			}
			// Each requested tag is checked against the allowed list. An allowed tag missing from
			// the cache is queued and added to the cache, while a disallowed tag that is cached is
			// dropped from the cache only. Example: allowed [x, y], cache [y, z] and request [x,
			// y, z] give dataToAdd [x] and a cache of [y, x].
			Object[] newTagsArray = tags.toArray();
			ArrayList<String> dataToAdd = new ArrayList<String>();
			if(cachedTagsArray != null)
			{
				for(int i=0;i<newTagsArray.length;i++)
				{
					if(appTags.contains(newTagsArray[i]))
					{
							if(!cachedTagsArray.contains(newTagsArray[i]))
							{
								dataToAdd.add((String)newTagsArray[i]);
								cachedTagsArray.add((String)newTagsArray[i]);
							}	
					}
					else if(cachedTagsArray.contains(newTagsArray[i]))
						cachedTagsArray.remove((String)newTagsArray[i]);
				}
			}
			else
			{
				// With no cached or server list to compare against, every allowed requested tag is
				// sent and becomes the whole new cache.
				Utils.Debug("No oldTags Value");
				cachedTagsArray = new ArrayList<String>();
				for(int i=0;i<newTagsArray.length;i++)
				{
					if(appTags.contains(newTagsArray[i]))
					{
						dataToAdd.add((String)newTagsArray[i]);
						cachedTagsArray.add((String)newTagsArray[i]);
					}
				}
			}
			JSONObject json = null;
			// The cache, including any disallowed tags dropped above, is saved only when there is
			// something to add and the server accepts it.
			if(dataToAdd.size() != 0)
			{
				if(isReady())
				{
					// Only the new tags go in the "set" request, while the cache written after
					// success holds the full merged list.
					json = melrerelRestClient.tag_V3("set", dataToAdd);
					succeded = melrerelRestClient.getBooleanResult(json);
					if(succeded)
					{
						Utils.Debug("MelrerelSDK : Added Tags Successfully To Server, will add to local cache");
						// The result is overwritten by the cache write, so a server success
						// followed by a failed local write still returns false.
						succeded = MelrerelManager.setConfiguration("tags",cachedTagsArray);
						if(succeded)
						{
							Utils.Debug("MelrerelSDK : Added Tags Successfully To Local SDK Cache");
						}
						else
						{
							Utils.Warn("MelrerelSDK : Didnt Add Tags Successfully To Local SDK Cache");
						}
							
					}
					else
					{
						Utils.Error("Melrerel : Failed to add Device Tags on Server. .");
						Utils.Error("Melrerel : Reasons can be either bad network or adding illegal tags (existing or outside app scope)");
						Utils.Error("Melrerel : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
					}
					
				}
				else
				{
					Utils.Error("MelrerelSDK : Failed to Add Device Tags. SDK is not ready");
					Utils.Error("MelrerelSDK : Was the registration completed succesfully?");
					succeded = false;
				}
			}
			else
			{
				Utils.Error("MelrerelSDK : Failed to Add Device Tags. No Tags to Add");
			}
		}catch(Exception e)
		{
			Utils.Error("MelrerelSDK : Failed to Add Device Tags. Exception Stack will be printed below");
			Utils.Error("Melrerel : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
			e.printStackTrace();
			succeded = false;
		}
		return succeded;
	}
	
	/**
	 * Get a ArrayList<String> of all possible tags that can be assigned to the device
	 * @return ArrayList<String> , null on exception \ failure
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getTagList()
	{
		Utils.Log("getTagList() Called");
		try{
			// Returns null when the SDK is not ready, the server returns no JSON, the payload
			// lacks an app_tags array, or anything else throws. Only a parsed list is returned and
			// cached.
			ArrayList<String> tags = null;
			JSONObject json = null;
			if(isReady())
			{
				json = melrerelRestClient.tag_V3("app_tags");
				if(json != null)
				{
					try {
						JSONObject payloadJSON = json.getJSONObject("payload");
						// Unlike the device-tag response, the allowed list sits directly under
						// payload.app_tags.
						JSONArray tagsJson = payloadJSON.getJSONArray("app_tags");
						tags = melrerelRestClient.getArrayResult_V3(tagsJson);
						// Stored under "app_tags", which addTagsToDevice reads first before it
						// calls this method.
						MelrerelManager.setConfiguration("app_tags",tags);	
					} catch (JSONException e) {
						Utils.Error("MelrerelSDK : No Application Tags from Server,failed to read payload. Check that you have set App Tags on Melrerel Dashboard.");
						Utils.Error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
						e.printStackTrace();
					}
				}
				else
				{
					Utils.Error("MelrerelSDK : Failed to get Application Tags on Server,failed to read payload. Check connectivity/networking.");
					Utils.Error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-vendor.example) & Add LogCAT data to email.");
				}
			}
			else
			{
				Utils.Error("MelrerelSDK : Failed to to get Application Tags. SDK is not ready");
				Utils.Error("MelrerelSDK : Was the registration completed succesfully?");
			}
			return tags;
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Clears only the device-tag entry and leaves the "app_tags" list used by addTagsToDevice in
	 * place. Any exception reports false.
	 */
	public boolean cleanTagCache()
	{
		boolean cleaned = false;
		try{
			Utils.Log("cleanTagCache() Called");
			cleaned = MelrerelManager.removeConfiguration("tags");
		}catch(Exception e){
			e.printStackTrace();
			cleaned = false;
		}
		
		return cleaned;
	}

	private static boolean isReady()
	{
		return Melrerel.isReady();
	}
}
