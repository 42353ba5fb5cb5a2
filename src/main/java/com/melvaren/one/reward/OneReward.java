/*
 * Client that loads widget data from a server and reports each outcome as an event through the
 * EventDispatcher it extends. init must run first: it stores the credentials, points the static
 * DataWarehouse logger at the instrument endpoint and starts the first fetch. A successful reply
 * sets _isReady, caches the parsed model, records the clock offset to the server, can chain a
 * total-rewards request, and drives status-change polling with growing delays. openPopup builds
 * its config from the cached data, and strings sent back from the popup either start a refetch or
 * are dispatched again as events.
 */
package com.melvaren.one.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvaren.ErrorCodes;
import com.melvaren.events.Event;
import com.melvaren.events.EventCallback;
import com.melvaren.events.EventDispatcher;
import com.melvaren.one.reward.events.OneRewardEvent;
import com.melvaren.one.reward.events.OneRewardPopupEvent;
import com.melvaren.one.reward.events.TotalRewardsEvent;
import com.melvaren.one.reward.models.IAppRewardsModel;
import com.melvaren.one.reward.models.IExchangeRateModel;
import com.melvaren.one.reward.models.IOneRewardResponseModel;
import com.melvaren.one.reward.models.OneRewardResponseModel;
import com.melvaren.one.reward.models.TotalRewardsResponseModel;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.PopupConfig;
import com.melvaren.one.reward.popup.StringCallback;
import com.melvaren.utils.AsyncHTTPJSONRequest;
import com.melvaren.utils.DataWarehouse;

import java.util.UUID;

import org.json.JSONObject;

public class OneReward extends EventDispatcher
{
    private static final String TAG = "OneReward";

    private static final String LANGUAGE = "java";
    /**
     * The version code and name come from BuildConfig and are sent in the libraryInit log and in
     * the popup config.
     */
    private static final int VERSION_CODE = BuildConfig.VERSION_CODE;
    private static final String VERSION = BuildConfig.VERSION_NAME;

    private static final int SDK_ID = 20401;

    private String _oneRewardUrl;
    private String _userId;
    private String _sessionId;
    private String _currency;
    private String _platform;
    private String _appKey;
    private String _lang;

    private IOneRewardResponseModel _oneRewardResponseData;
    private TotalRewardsResponseModel _totalRewardsResponseData;

    /**
     * Client seconds minus the server timestamp of the last good reply; it stays 0 until a reply
     * arrives, and a positive value means the client clock runs ahead.
     */
    private long serverClientTimeDiff;
    /**
     * Public and read only when openPopup builds its PopupConfig, so a change affects popups
     * opened afterwards.
     */
    public float margins = 3;

    /**
     * Stays true while a status-change check is running. It blocks a second check from starting
     * and tells the reply handler to keep scheduling fetches.
     */
    private boolean _checkingForStatusChange = false;
    private int _currentRetry;
    /**
     * Becomes true on the first reply that contains "config" and is never set back to false, even
     * by init or later failures.
     */
    private boolean _isReady = false;

    public boolean autoRetrieveTotalRewardsOnInit = false;

    public OneReward()
    {
        Log.d(TAG, "OneReward sdkVersion: " + VERSION);
    }

    /**
     * Needs data already loaded, because the CDN URL is read from the cached config. Any
     * exception, including the one thrown when nothing is loaded yet, is only printed, no popup
     * opens and no event is sent.
     */
    public void openPopup(Activity activity, String widgetVersion)
    {
        try
        {
            OneRewardPopup.open(activity,
                    new PopupConfig(margins,
                            _oneRewardResponseData.getConfig().getCdnWebsiteUrl(),
                            _oneRewardUrl,
                            _appKey,
                            _userId,
                            _sessionId,
                            _currency,
                            _platform,
                            widgetVersion,
                            VERSION_CODE,
                            getStatusId(),
                            SDK_ID,
                            _lang),
                    onDataFromPopup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void closePopup()
    {
        OneRewardPopup.close();
    }

    /**
     * The fixed update string triggers a fresh widget-data fetch. Any other string is dispatched
     * again with its raw text as a dataReceived popup event.
     */
    private final StringCallback onDataFromPopup = new StringCallback(){
        @Override
        public void pass(String str)
        {
            if ("OneRewardPopupEvent.updateWidgetData".equals(str))
                retrieveOneRewardData();
            else
                dispatchEvent(new OneRewardPopupEvent("OneRewardPopupEvent.dataReceived", str));
        }
    };

    /**
     * Builds the base body of the widgetData request from the values stored by init.
     */
    private JSONObject generateBaseRequestParams()
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("userId", _userId);
            params.put("sessionId", _sessionId);
            params.put("currency", _currency);
            params.put("platform", _platform);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Forwards to the shared DataWarehouse logger, adding this instance's app key, user and
     * session.
     */
    public void logDW(String event, JSONObject data)
    {
        DataWarehouse.log(event, _appKey, _userId, _sessionId, data);
    }

    /**
     * Starts a check only once data has loaded and when no check is running. It resets the retry
     * counter and makes the first fetch; the reply handler schedules any further fetches.
     */
    public void checkForStatusChange()
    {
        if (_isReady && !_checkingForStatusChange)
        {
            _currentRetry = 0;
            _checkingForStatusChange = true;
            retrieveOneRewardData();
        }
    }

    /**
     * Clears both cached responses so that stale data cannot be read after new credentials, but
     * leaves _isReady as it was.
     */
    public void init(String oneRewardUrl, String appKey, String userId, String sessionId, String currency, String platform, String language)
    {
        _oneRewardResponseData = null;
        _totalRewardsResponseData = null;
        _oneRewardUrl = oneRewardUrl;
        _userId = userId;
        _sessionId = sessionId;
        _currency = currency;
        _platform = platform;
        _appKey = appKey;
        _lang = language;

        // These DataWarehouse fields are static, so with several instances the last init decides
        // where all logging goes.
        DataWarehouse.appKey = appKey;
        DataWarehouse.appUserId = userId;
        DataWarehouse.sessionId = sessionId;

        // The trailing slash is added only when missing, so " base " and "base/" both become
        // "base/instrument". Only this logging URL is trimmed; widget-data requests use the raw
        // base.
        String url = oneRewardUrl.trim();
        if (!url.endsWith("/"))
            url += "/";
        url += "instrument";
        DataWarehouse.URL = url;

        Log.d(TAG, "DataWarehouse.URL: " + DataWarehouse.URL);

        try
        {
            JSONObject data = new JSONObject();
            JSONObject library = new JSONObject();
            library.put("version", VERSION);
            library.put("language", LANGUAGE);
            data.put("library", library);
            logDW("libraryInit", data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The outcome reaches callers only through events: OneRewardEvent.received on success or
        // OneRewardEvent.error otherwise.
        retrieveOneRewardData();
    }

    /**
     * Handles each widgetData reply, both after init and during polling. An event of type "error"
     * means the request itself failed; otherwise the data is the response body as a string.
     */
    private EventCallback _onOneRewardData = new EventCallback()
    {
        @Override
        public void pass(Event event)
        {
            if (event.getType().equals("error"))
            {
                Log.d(TAG, "_onOneRewardData " + event.getErrorCode());
                // A failed reply ends a running status-change check, so a later one can start.
                _checkingForStatusChange = false;
                // Any request failure is reported as IO_ERROR, whatever code the failed request
                // carried.
                dispatchEvent(new OneRewardEvent("OneRewardEvent.error", null, ErrorCodes.IO_ERROR));
            }
            else
            {
                Log.d(TAG, "_onOneRewardData " + event.getData());

                String strResponse = (String)event.getData();

                try
                {
                    JSONObject json = new JSONObject(strResponse);
                    // A reply that parses but has no "config" key is treated as an I/O error, not
                    // as malformed JSON.
                    if (json.has("config"))
                    {
                        _isReady = true;
                        _oneRewardResponseData = new OneRewardResponseModel(json, strResponse);
                        logDW("libraryDataLoaded", null);

                        // Offset example: client time 1000 and server timestamp 990 give a
                        // difference of 10, which getCurrentTimestampOnServer later subtracts.
                        long now = (System.currentTimeMillis() / 1000);
                        serverClientTimeDiff = now - _oneRewardResponseData.getTimestamp();

                        // received is dispatched before the total-rewards request and before
                        // status-change handling, so listeners see the new data first.
                        OneRewardEvent eventData = new OneRewardEvent("OneRewardEvent.received", _oneRewardResponseData);
                        dispatchEvent(eventData);

                        // Runs only when no totals are cached yet. Because init clears the cache,
                        // the first good load after each init can trigger it once.
                        if (autoRetrieveTotalRewardsOnInit && _totalRewardsResponseData == null)
                        {
                            if (_oneRewardResponseData != null
                                    && _oneRewardResponseData.getStatus() != null
                                    && _oneRewardResponseData.getStatus().isTrEnabled()
                                    && !_oneRewardResponseData.getStatus().getTrAccountId().equals(""))
                            {
                                retrieveTotalRewardsData();
                            }
                            else
                            {
                                Log.d(TAG, _oneRewardResponseData + " : " + _oneRewardResponseData.getStatus() + " : " + _oneRewardResponseData.getStatus().isTrEnabled() + " : " + _oneRewardResponseData.getStatus().getTrAccountId());
                                Log.d(TAG, "PARAMETERS NOT ENOUGH TO CHECK TOTAL REWARDS DATA!");
                            }
                        }
                        else
                        {
                            Log.d(TAG, "autoRetrieveTotalRewardsOnInit is false or _totalRewardsResponseData is null");
                        }

                        // A status change in the data ends any running check and dispatches
                        // statusChange, even when no check was running.
                        if (_oneRewardResponseData.getStatusChangeEvent() != null)
                        {
                            _checkingForStatusChange = false;
                            dispatchEvent(new OneRewardEvent("OneRewardEvent.statusChange", _oneRewardResponseData));
                        }
                        else if (_checkingForStatusChange)
                        {
                            // The delay grows with the square of the retry number: with a backoff
                            // of 2 seconds the retries wait 2, 8 and 18 seconds. There are at most
                            // getStatusChangeRetryCount retries.
                            if (_currentRetry < _oneRewardResponseData.getConfig().getStatusChangeRetryCount())
                            {
                                _currentRetry++;

                                try
                                {
                                    // Posting to the main looper runs the refetch on the main
                                    // thread, whatever thread this callback came from.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            retrieveOneRewardData();
                                        }
                                    }, _currentRetry * _currentRetry * _oneRewardResponseData.getConfig().getRetryBackoff() * 1000);
                                }
                                catch (Exception e)
                                {
                                    Log.d(TAG, "checkForStatusChange ERROR: " + e.toString());
                                    dispatchEvent(new OneRewardEvent("OneRewardEvent.error", null, ErrorCodes.UNKNOWN_ERROR));
                                }
                            }
                            else
                            {
                                // Once the retries are used up the check ends without any event.
                                _checkingForStatusChange = false;
                            }
                        }
                    }
                    else
                    {
                        // Each failure path clears the check flag, so a later checkForStatusChange
                        // can start again.
                        _checkingForStatusChange = false;
                        dispatchEvent(new OneRewardEvent("OneRewardEvent.error", null, ErrorCodes.IO_ERROR));
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Unable to decode JSON: " + e.toString());
                    _checkingForStatusChange = false;
                    dispatchEvent(new OneRewardEvent("OneRewardEvent.error", null, ErrorCodes.JSON_MALFORMED));
                }
            }
        }
    };

    /**
     * Needs the user and session set by init, otherwise it reports APP_CREDENTIALS_NOT_SET. The
     * URL joins the untrimmed base, so base "x" with key "k" gives "x/widgetData?appKey=k".
     */
    public void retrieveOneRewardData()
    {
        Log.d(TAG, "retrieveStatus");
        if (_userId != null && _sessionId != null)
        {
            JSONObject params = generateBaseRequestParams();
            AsyncHTTPJSONRequest request = new AsyncHTTPJSONRequest(_oneRewardUrl + "/widgetData?appKey=" + _appKey, _onOneRewardData, params);
            request.execute();
        }
        else
        {
            Log.d(TAG, "APP credentials not set!");
            dispatchEvent(new OneRewardEvent("OneRewardEvent.error", null, ErrorCodes.APP_CREDENTIALS_NOT_SET));
        }
    }

    /**
     * Handles the getUserInfo reply. The model is cached before its result code is checked, so a
     * reply with a nonzero code still stops any later automatic total-rewards request until init
     * clears the cache.
     */
    private EventCallback _onTotalRewardsData = new EventCallback()
    {
        @Override
        public void pass(Event event)
        {
            if (event.getType().equals("error"))
            {
                Log.d(TAG, "_onTotalRewardsData " + event.getErrorCode());
                dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.IO_ERROR));
            }
            else
            {
                Log.d(TAG, "_onTotalRewardsData " + event.getData());

                String strResponse = (String)event.getData();

                try
                {
                    JSONObject json = new JSONObject(strResponse);
                    _totalRewardsResponseData = new TotalRewardsResponseModel(json);
                    _totalRewardsResponseData.rawData = strResponse;

                    // Only result code 0 counts as success; any other value becomes TR_DATA_ERROR.
                    if (_totalRewardsResponseData.getResultCode() == 0)
                        dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.received", _totalRewardsResponseData));
                    else
                        dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.TR_DATA_ERROR));
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Unable to decode JSON: " + e.toString());
                    dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.JSON_MALFORMED));
                }
            }
        }
    };

    /**
     * Checks three preconditions in order, and each failure dispatches its own error and returns:
     * data loaded with status and config, the TR feature enabled, and a non-empty account ID.
     * Exceptions while building the request are only printed and send no event.
     */
    public void retrieveTotalRewardsData()
    {
        try
        {
            if (_oneRewardResponseData == null
                    || _oneRewardResponseData.getStatus() == null
                    || _oneRewardResponseData.getConfig() == null )
            {
                Log.d(TAG, "ONE REWARD DATA NOT FOUND!");
                dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.ONE_REWARD_DATA_MISSING));
                return;
            }

            if (!_oneRewardResponseData.getStatus().isTrEnabled())
            {
                Log.d(TAG, "TR DISABLES!");
                dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.TR_DISABLED));
                return;
            }

            if (_oneRewardResponseData.getStatus().getTrAccountId().equals(""))
            {
                Log.d(TAG, "TR ACCOUNT MISSING!");
                dispatchEvent(new TotalRewardsEvent("TotalRewardsEvent.error", null, ErrorCodes.TR_ACCOUNT_ID_NOT_FOUND));
                return;
            }

            // The body is a header and body pair. Each call gets a new random transaction ID, and
            // the version, API key and URL come from the loaded config.
            JSONObject params = new JSONObject();

            JSONObject header = new JSONObject();
            header.put("requestor", "TRS");
            header.put("transactionId", UUID.randomUUID().toString());
            header.put("version", _oneRewardResponseData.getConfig().getTrVersion());
            header.put("transactionName", "getUserInfo");
            header.put("apiKey", _oneRewardResponseData.getConfig().getTrApiKey());

            JSONObject body = new JSONObject();
            body.put("accountId", _oneRewardResponseData.getStatus().getTrAccountId());

            params.put("header", header);
            params.put("body", body);

            AsyncHTTPJSONRequest request = new AsyncHTTPJSONRequest(_oneRewardResponseData.getConfig().getTrUrl() + "/getUserInfo", _onTotalRewardsData, params);
            request.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean getStatusBoostActive()
    {
        // With no data each getter returns a neutral value: false, 0 added, or a multiplier of 1
        // that leaves a value unchanged.
        if (getOneRewardResponseData() == null)
            return false;

        return getOneRewardResponseData().getPromotionsModel().isStatusBoostActive();
    }

    public int getStatusBoostFactorSum()
    {
        if (getOneRewardResponseData() == null)
            return 0;

        return getOneRewardResponseData().getPromotionsModel().getStatusBoostPromotionsFactor();
    }

    public float getStatusPointsPromotionMultiplierSum()
    {
        if (getOneRewardResponseData() == null)
            return 1;

        return getOneRewardResponseData().getPromotionsModel().getMultiplyStatusPointsPromotionsMultiplier();
    }

    public float getRewardCreditsPromotionMultiplierSum()
    {
        if (getOneRewardResponseData() == null)
            return 1;

        return getOneRewardResponseData().getPromotionsModel().getMultiplyRewardCreditsPromotionsMultiplier();
    }

    /** ID is calculated by adding the statusBoost factor */
    public int getStatusId()
    {
        // Example: a status ID of 3 plus a boost factor sum of 2 gives 5. Any exception, such as
        // missing data or a missing status, returns 0.
        try
        {
            return (_oneRewardResponseData.getStatus().getStatusId() + getStatusBoostFactorSum());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /** This method returns the native id that is not boosted by the statusBoost */
    public int getOriginalStatusId()
    {
        try
        {
            // Returns 0 for the same missing-data cases as getStatusId.
            return _oneRewardResponseData.getStatus().getStatusId();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public IOneRewardResponseModel getOneRewardResponseData()
    {
        return _oneRewardResponseData;
    }

    public TotalRewardsResponseModel getTotalRewardsResponseData()
    {
        return _totalRewardsResponseData;
    }

    public String getUserId()
    {
        return _userId;
    }

    public String getSessionId()
    {
        return _sessionId;
    }

    public String getCurrency()
    {
        return _currency;
    }

    public String getPlatform()
    {
        return _platform;
    }

    public String getLang()
    {
        return _lang;
    }

    public String getOneRewardUrl()
    {
        return _oneRewardUrl;
    }

    public IExchangeRateModel getExchangeRate()
    {
        // Needs loaded data; unlike the promotion getters, this one has no fallback value.
        return getOneRewardResponseData().getExchangeRate();
    }

    public IAppRewardsModel getAppRewards()
    {
        // Needs loaded data, like getExchangeRate.
        return getOneRewardResponseData().getAppRewards();
    }

    public String getAppKey()
    {
        return _appKey;
    }

    public boolean getIsReady()
    {
        return _isReady;
    }

    public long getServerClientTimeDiff()
    {
        return serverClientTimeDiff;
    }

    public long getCurrentTimestampOnServer()
    {
        // Example: client time 1000 and an offset of 10 give 990. Before any reply the offset is
        // 0, so this is just client time.
        long now = (System.currentTimeMillis() / 1000);
        return now - serverClientTimeDiff;
    }

    public long getExpiration()
    {
        try
        {
            // Seconds left before expiry in server time: expiration 1100 with server time 990
            // gives 110. It returns -1 when no data is loaded, and a past expiry also gives a
            // negative value.
            return _oneRewardResponseData.getExpiration() - getCurrentTimestampOnServer();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * The same version name that is sent in the libraryInit log.
     */
    public String getVersion()
    {
        return VERSION;
    }
}
