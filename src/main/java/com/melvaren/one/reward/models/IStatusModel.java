/*
 * Declares a user's status id, a TR flag in two getter forms, and a TR account id and number.
 */
package com.melvaren.one.reward.models;

public interface IStatusModel {
    int getStatusId();

    boolean isTrEnabled();

    boolean getTrEnabled();

    String getTrAccountId();

    String getTrNumber();
}
