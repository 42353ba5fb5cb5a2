/*
 * Declares the reward program's settings: version, URLs and API key, retry count and backoff,
 * points for a new user, status brackets and a reward-credit cap.
 */
package com.melvaren.one.reward.models;

import java.util.List;

public interface IOneRewardConfigModel {
    String getTrVersion();

    String getCdnWebsiteUrl();

    int getStatusChangeRetryCount();

    int getRetryBackoff();

    String getTrUrl();

    String getTrApiKey();

    int getNewUserStatusPoints();

    List<IStatusBracketModel> getStatuses();

    int getRewardCreditsCap();
}
