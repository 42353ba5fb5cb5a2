/*
 * Fire-and-forget instrumentation. log packs the event name, keys and data into one JSON object
 * and starts an AsyncHTTPJSONRequest to the static URL with no callback. Neither success nor
 * failure of the post is reported back to the caller.
 */
package com.melvaren.utils;

import org.json.JSONObject;

/**
 * Instrumentation: each logged event is posted with its keys and data to URL.
 */
public class DataWarehouse
{
    /**
     * Must be set before log is called. With a null URL the background request fails to build its
     * URL and reports IO_ERROR to no one.
     */
    public static String URL;
    public static String appKey;
    public static String appUserId;
    public static String sessionId;

    /**
     * The key and id parameters are what get sent.
     */
    public static void log(String event, String appKey, String userId, String sessionId, JSONObject data)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("event", event);
            params.put("appKey", appKey);
            params.put("userId", userId);
            params.put("sessionId", sessionId);
            // JSONObject.put with a null value removes the key, so a null data, or a null appKey,
            // userId or sessionId above, is simply absent from the posted JSON.
            params.put("data", data);
            new AsyncHTTPJSONRequest(URL, null, params).execute();
        }
        catch (Exception e)
        {
            // Only JSON building can fail here, since the network work happens later on the task's
            // background thread.
            e.printStackTrace();
        }
    }
}
