/*
 * Holds the settings of one popup: margins, URLs, app and user keys, and values passed on to the
 * widget page. It can be built from JSON, from a Bundle or field by field. toBundle writes under
 * the same key names the Bundle constructor reads, which is how OneRewardPopup carries the config
 * through Intent extras and saved state. getWidgetUrl turns the values into the address the popup
 * loads.
 */
package com.melvaren.one.reward.popup;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupConfig {

    /**
     * Key names shared by the JSON reader, the Bundle reader and toBundle; renaming one changes
     * all three.
     */
    private static final String MARGINS_FIELD = "margins";
    private static final String CDN_URL_FIELD = "cdnUrl";
    private static final String API_URL_FIELD = "apiUrl";
    private static final String APP_KEY_FIELD = "appKey";
    private static final String USER_ID_FIELD = "userId";
    private static final String SESSION_ID_FIELD = "sessionId";
    private static final String CURRENCY_FIELD = "currency";
    private static final String PLATFORM_FIELD = "platform";
    private static final String DEEPLINK_FIELD = "deeplink";
    private static final String SDK_VERSION_FIELD = "sdkVersion";
    private static final String STATUS_ID_FIELD = "statusId";
    private static final String SDK_ID_FIELD = "sdkId";
    private static final String LANG_FIELD = "lang";

    /**
     * Percentage of the short screen side that OneRewardPopup leaves free on each side of the
     * widget.
     */
    private final float margins;
    private final String cdnUrl;
    private final String apiUrl;
    private final String appKey;
    private final String userId;
    private final String sessionId;
    private final String currency;
    private final String platform;
    private final String deeplink;
    private final int sdkVersion;
    private final int statusId;
    private final int sdkId;
    private final String lang;

    /**
     * Every key is required, and a missing or mistyped one makes the getter throw JSONException.
     * margins is read as a double and narrowed to float.
     */
    public PopupConfig(JSONObject json) throws JSONException {
        this(
            (float) json.getDouble(MARGINS_FIELD),
            json.getString(CDN_URL_FIELD),
            json.getString(API_URL_FIELD),
            json.getString(APP_KEY_FIELD),
            json.getString(USER_ID_FIELD),
            json.getString(SESSION_ID_FIELD),
            json.getString(CURRENCY_FIELD),
            json.getString(PLATFORM_FIELD),
            json.getString(DEEPLINK_FIELD),
            json.getInt(SDK_VERSION_FIELD),
            json.getInt(STATUS_ID_FIELD),
            json.getInt(SDK_ID_FIELD),
            json.getString(LANG_FIELD)
        );
    }

    public PopupConfig(
            float margins,
            String cdnUrl,
            String apiUrl,
            String appKey,
            String userId,
            String sessionId,
            String currency,
            String platform,
            String deeplink,
            int sdkVersion,
            int statusId,
            int sdkId,
            String lang) {
        this.margins = margins;
        this.cdnUrl = cdnUrl;
        this.apiUrl = apiUrl;
        this.appKey = appKey;
        this.userId = userId;
        this.sessionId = sessionId;
        this.currency = currency;
        this.platform = platform;
        this.deeplink = deeplink;
        this.sdkVersion = sdkVersion;
        this.statusId = statusId;
        this.sdkId = sdkId;
        this.lang = lang;
    }

    /**
     * Bundle getters do not throw: a missing key gives 0 for numbers and null for strings. An
     * empty Bundle therefore yields margins 0, and deeplink and lang are left out of the widget
     * URL.
     */
    public PopupConfig(Bundle bundle) {
        this(
            bundle.getFloat(MARGINS_FIELD),
            bundle.getString(CDN_URL_FIELD),
            bundle.getString(API_URL_FIELD),
            bundle.getString(APP_KEY_FIELD),
            bundle.getString(USER_ID_FIELD),
            bundle.getString(SESSION_ID_FIELD),
            bundle.getString(CURRENCY_FIELD),
            bundle.getString(PLATFORM_FIELD),
            bundle.getString(DEEPLINK_FIELD),
            bundle.getInt(SDK_VERSION_FIELD),
            bundle.getInt(STATUS_ID_FIELD),
            bundle.getInt(SDK_ID_FIELD),
            bundle.getString(LANG_FIELD)
        );
    }

    public float getMargins() {
        return margins;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public int getStatusId() {
        return statusId;
    }

    public int getSdkId() {
        return sdkId;
    }

    public String getLang() {
        return lang;
    }

    public Bundle toBundle() {
        return toBundle(new Bundle());
    }

    /**
     * Fills and returns the Bundle it is given, so onSaveInstanceState can write straight into its
     * state Bundle; toBundle() passes a fresh one.
     */
    public Bundle toBundle(Bundle bundle) {
        bundle.putFloat(MARGINS_FIELD, margins);
        bundle.putString(CDN_URL_FIELD, cdnUrl);
        bundle.putString(API_URL_FIELD, apiUrl);
        bundle.putString(APP_KEY_FIELD, appKey);
        bundle.putString(USER_ID_FIELD, userId);
        bundle.putString(SESSION_ID_FIELD, sessionId);
        bundle.putString(CURRENCY_FIELD, currency);
        bundle.putString(PLATFORM_FIELD, platform);
        bundle.putString(DEEPLINK_FIELD, deeplink);
        bundle.putInt(SDK_VERSION_FIELD, sdkVersion);
        bundle.putInt(STATUS_ID_FIELD, statusId);
        bundle.putInt(SDK_ID_FIELD, sdkId);
        bundle.putString(LANG_FIELD, lang);
        return bundle;
    }

    /**
     * Values added with appendQueryParameter are percent-encoded, while the path is taken as
     * already encoded. The query name oneRewardUrl carries apiUrl, sdkV carries sdkVersion, and s
     * carries statusId.
     */
    public String getWidgetUrl() {
        Uri.Builder builder = new Uri.Builder()
                .encodedPath(cdnUrl + "/index.html")
                .appendQueryParameter("oneRewardUrl", apiUrl)
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("sessionId", sessionId)
                .appendQueryParameter("currency", currency)
                .appendQueryParameter("platform", platform);
        // A deeplink or lang that is null or empty is left out of the query.
        if (!TextUtils.isEmpty(deeplink)) {
            builder.appendQueryParameter("deeplink", deeplink);
        }
        if (!TextUtils.isEmpty(lang)) {
            builder.appendQueryParameter("lang", lang);
        }
        // Zero counts as unset. With statusId 3 the query ends in "&s=3"; with 0 there is no s
        // parameter at all.
        if (sdkVersion != 0) {
            builder.appendQueryParameter("sdkV", String.valueOf(sdkVersion));
        }
        if (sdkId != 0) {
            builder.appendQueryParameter("sdkId", String.valueOf(sdkId));
        }
        if (statusId != 0) {
            builder.appendQueryParameter("s", String.valueOf(statusId));
        }
        return builder.build().toString();
    }

}
