// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): one entry of a loyalty card's history (stamps or points added or spent).
package com.vallera.podifi.android.sdk.model;

import org.json.JSONObject;

import java.util.Date;

public class Transaction {
    private final JSONObject json;

    public Transaction(JSONObject json) {
        this.json = json;
    }

    public String getKey() {
        return Json.str(json, "key");
    }

    public int getValue() {
        return json.optInt("value");
    }

    public Date getTransactionDate() {
        return Json.date(json, "transactionDate");
    }

    /** The name of the site where it happened, if any. */
    public String getSite() {
        return Json.str(json, "site");
    }
}
