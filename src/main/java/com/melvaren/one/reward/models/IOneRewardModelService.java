/*
 * Declares access to server time, its offset from client time, the current time, the config, an
 * obsolete-API flag and tagged logging.
 */
package com.melvaren.one.reward.models;

public interface IOneRewardModelService {
    boolean isObsoleteApi();

    long getCurrentTimestampOnServer();

    long getClientServerTimeDifference();

    long getCurrentTime();

    IOneRewardConfigModel getConfig();

    void log(String message, String tag);
}
