// Stand-in for Google Play's billing service: it answers unpaid (the purchase screen cancels) unless a
// test calls setPaid(true); a paid item is owned until consumed, its signature never valid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<>(); // token -> purchase data
    private boolean paid;

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
        if (paid) {
            String token = UUID.randomUUID().toString();
            // The item counts as owned from the moment the buy intent is made, before any reply;
            // Play records it only after the user pays.
            owned.put(token, String.format("{\"orderId\":\"order.%s\",\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseTime\":%d,"
                    + "\"purchaseState\":0,\"developerPayload\":%s,\"purchaseToken\":\"%s\"}",
                    token, packageName, sku, System.currentTimeMillis(), JSONObject.quote(developerPayload), token));
            answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", owned.get(token)).putExtra("INAPP_DATA_SIGNATURE", "unsigned");
        }
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", 0);
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }

    /**
     * Package, type and continuation token are ignored, and all owned items come back in one page.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", 0);
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "unsigned")));
        return purchases;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
