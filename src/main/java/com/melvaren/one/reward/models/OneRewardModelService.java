/*
 * Shared context handed to the nested models of one response. It holds the obsolete-API flag, the
 * parsed config and the client-minus-server clock offset, and it derives estimated server time
 * from the device clock. The package-private setters must run before any model that reads these
 * values is built.
 */
package com.melvaren.one.reward.models;

import android.util.Log;

class OneRewardModelService implements IOneRewardModelService {

    private long clientServerTimeDifference;
    private boolean isObsoleteApi;
    private IOneRewardConfigModel config;

    OneRewardModelService() {
    }

    //--------------------------------------------------------------------------
    //
    //  Overridden Methods
    //
    //--------------------------------------------------------------------------

    @Override
    public boolean isObsoleteApi() {
        return isObsoleteApi;
    }

    /**
     * Example: device time 1000 with an offset of 30 (device 30 seconds ahead) gives server time
     * 970.
     */
    @Override
    public long getCurrentTimestampOnServer() {
        return getCurrentTime() - getClientServerTimeDifference();
    }

    @Override
    public long getClientServerTimeDifference() {
        return clientServerTimeDifference;
    }

    /**
     * Whole seconds since the epoch; the clock offset and the timestamp comparisons all use this
     * unit.
     */
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public IOneRewardConfigModel getConfig() {
        return config;
    }

    @Override
    public void log(String message, String tag) {
        Log.d(tag, message);
    }

    //--------------------------------------------------------------------------
    //
    //  Setters
    //
    //--------------------------------------------------------------------------

    void setIsObsoleteApi(boolean isObsoleteApi) {
        this.isObsoleteApi = isObsoleteApi;
    }

    void setClientServerTimeDifference(long clientServerTimeDifference) {
        this.clientServerTimeDifference = clientServerTimeDifference;
    }

    void setConfig(IOneRewardConfigModel config) {
        this.config = config;
    }
}
