/*
 * Parses Play's purchase data once, in the constructor, and keeps the raw JSON and signature
 * beside it; IabHelper verifies the signature against that raw text, not the parsed object.
 * Invalid JSON makes the constructor throw JSONException. The getters read with opt methods, so a
 * missing field gives an empty string or zero instead of throwing.
 */
package com.norsalio.Billing.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as Play reports it: its purchase data (JSON) and the signature over that data.
public class Purchase {
    final String mOriginalJson;
    final String mSignature;
    final JSONObject mData;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mData = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return mData.optString("orderId");
    }

    public String getPackageName() {
        return mData.optString("packageName");
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public long getPurchaseTime() {
        return mData.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return mData.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return mData.optString("developerPayload");
    }

    public String getToken() {
        return mData.optString("purchaseToken");
    }

    public String getSignature() {
        return mSignature;
    }
}
