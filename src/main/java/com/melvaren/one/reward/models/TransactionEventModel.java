/*
 * Copies one transaction event JSON object into fields when it is built. The getters then just
 * return those fields, and the class has no setters.
 */
package com.melvaren.one.reward.models;

import org.json.JSONException;
import org.json.JSONObject;

class TransactionEventModel extends BaseResponseModel implements ITransactionEventModel {

    private long timestamp;
    private String sourceApp;
    private String source;
    private String amount;
    private String currency;
    private String transactionId;

    /**
     * A missing or non-numeric timestamp makes getLong throw JSONException, so no model is built.
     * The five text fields go through the base class's getMandatoryString.
     */
    TransactionEventModel(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        timestamp =     jsonObj.getLong("timestamp");
        sourceApp =     getMandatoryString(jsonObj, "sourceApp");
        source =        getMandatoryString(jsonObj, "source");
        amount =        getMandatoryString(jsonObj, "amount");
        currency =      getMandatoryString(jsonObj, "currency");
        transactionId = getMandatoryString(jsonObj, "transactionId");
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getSourceApp() {
        return sourceApp;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getAmount() {
        return amount;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }
}
