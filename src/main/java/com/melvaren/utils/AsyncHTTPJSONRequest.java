/*
 * Runs one JSON POST as an AsyncTask. doInBackground does all the network work and turns every
 * outcome into an Event. onPostExecute then hands that Event to the callback on the main thread.
 * Success gives an event of type "complete" whose data is the body as a String. Every failure
 * gives type "error" with null data, so callers branch on getType or getErrorCode, not on
 * exceptions. Like any AsyncTask, an instance can be executed only once.
 */
package com.melvaren.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.melvaren.ErrorCodes;
import com.melvaren.events.Event;
import com.melvaren.events.EventCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts JSON params to a URL off the main thread and passes the reply body to the callback, or an
 * "error" event: SERVER_MAINTENANCE on a 503, IO_ERROR on any other failure.
 */
public class AsyncHTTPJSONRequest extends AsyncTask<Void, Void, Event>
{
    private static final String TAG = "AsyncHTTPJSONRequest";

    private final String _url;
    private final EventCallback _callback;
    private final JSONObject _params;

    /**
     * The callback may be null. A null params object makes toString throw in the background, and
     * that exception is caught and reported as IO_ERROR.
     */
    public AsyncHTTPJSONRequest(String url, EventCallback callback, JSONObject params)
    {
        _url = url;
        _callback = callback;
        _params = params;
    }

    @Override
    protected Event doInBackground(Void... voids)
    {
        try
        {
            // A malformed URL, including a null one, throws here and ends up in the catch below as
            // IO_ERROR.
            HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Opening the output stream sends the request. Closing it before getResponseCode
            // finishes the body, so the server sees the complete JSON.
            OutputStream out = connection.getOutputStream();
            out.write(_params.toString().getBytes("UTF-8"));
            out.close();

            // Blocks until the server answers. 503 is tested first because the check after it
            // would otherwise turn it into IO_ERROR.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAVAILABLE)
                return new Event("error", null, ErrorCodes.SERVER_MAINTENANCE);
            // Only 200 counts as success, so 201 or 204 is reported as IO_ERROR.
            if (status != HttpURLConnection.HTTP_OK)
                return new Event("error", null, ErrorCodes.IO_ERROR);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop. Each pass appends up to 4096
            // bytes, so a 10000-byte reply takes three reads: 4096, 4096 and 1808.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new Event("complete", body.toString("UTF-8"));
        }
        catch (Exception e)
        {
            // Any exception on this path, from connecting, writing or reading, is logged with the
            // URL and becomes IO_ERROR.
            Log.d(TAG, "Request to " + _url + " failed: " + e);
            return new Event("error", null, ErrorCodes.IO_ERROR);
        }
    }

    @Override
    protected void onPostExecute(Event event)
    {
        // A null callback turns the request into fire-and-forget, as DataWarehouse uses it.
        if (_callback != null)
            _callback.pass(event);
    }
}
