/*
 * Declares a status change: the earlier status id and its attached transaction event.
 */
package com.melvaren.one.reward.models;

public interface IStatusChangeModel {
    int getPreviousStatusId();

    ITransactionEventModel getEvent();
}
