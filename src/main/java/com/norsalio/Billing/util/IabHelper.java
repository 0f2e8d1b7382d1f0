/*
 * Binds to Play's billing service and wraps its version-3 in-app calls. startSetup keeps the
 * service in mService only when billing is supported, and every later call goes through that
 * field, so a call made before a successful setup or after dispose ends in a negative code instead
 * of reaching Play. Purchases take two steps: launchPurchaseFlow starts Play's screen and
 * remembers the request code and listener, and handleActivityResult, fed from the activity's
 * onActivityResult, finishes the purchase and checks its signature.
 */
package com.norsalio.Billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import com.android.vending.billing.IInAppBillingService;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// In-app billing through Play's billing service; async calls and their listeners run later on the caller's looper.
public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    final Context mContext;
    final String mSignatureBase64;
    /**
     * Handler() ties posted work to the looper of the thread that constructs the helper; on a
     * thread with no looper the constructor throws.
     */
    final Handler mHandler = new Handler();
    boolean mDebugLog;
    IInAppBillingService mService; // set once billing is supported
    ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener describe the one purchase in flight; a second
     * launchPurchaseFlow before the result arrives replaces them.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) System.out.println("IabHelper: " + msg);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // -1001 stays when asInterface gives null or isBillingSupported throws.
                int response = -1001;
                try {
                    if (service != null) response = service.isBillingSupported(3, mContext.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    logDebug("Setup failed: " + e);
                }
                // Only a 0 answer stores the service; otherwise mService keeps its old value, null
                // on a first setup, and later calls fail.
                if (response == 0) mService = service;
                logDebug("Setup response: " + response);
                listener.onIabSetupFinished(new IabResult(response));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding is refused the listener hears 3 at once, before startSetup returns.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(3));
        }
    }

    public void dispose() {
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                int response;
                try {
                    // Before setup mService is null, so this throws and the query reports -1002
                    // with an empty inventory.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                    response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The data and signature lists are paired by index; a nonzero response skips
                    // the loop and leaves the inventory empty.
                    for (int i = 0; response == 0 && i < data.size(); i++) {
                        Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                        // A purchase that fails verification is left out without changing the
                        // response; a repeated SKU keeps the later entry.
                        if (verifyPurchase(purchase)) inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    }
                } catch (Exception e) {
                    // Any failure, including unparseable purchase JSON, gives -1002, but inv still
                    // holds the purchases added before it.
                    response = -1002;
                }
                logDebug("Inventory response: " + response);
                listener.onQueryInventoryFinished(new IabResult(response), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // -1008 survives when getBuyIntent cannot be reached, for example because mService is
        // null.
        int response = -1008;
        try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            response = buy.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                logDebug("Buying " + sku);
                // These are stored only after the screen starts, so handleActivityResult ignores
                // results until a launch has succeeded.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                return;
            }
        } catch (Exception e) {
            logDebug("Purchase failed: " + e);
        }
        // Play's own nonzero code is passed on; a 0 here means the buy intent came back but
        // starting it failed, which is reported as -1004.
        listener.onIabPurchaseFinished(new IabResult(response == 0 ? -1004 : response), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false lets the activity handle the result itself; a repeated result with the same code
        // also gets false, because the listener is cleared below.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before the callback, so each purchase is reported once, and a
        // listener that launches another purchase keeps its new state.
        mPurchaseListener = null;
        Purchase purchase = null;
        // Anything but RESULT_OK gives -1005, RESULT_OK with no intent gives -1002, and a missing
        // RESPONSE_CODE extra counts as 0. For example, an OK result whose extra is 1 reports 1.
        int response = resultCode != Activity.RESULT_OK ? -1005 : data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
        if (response == 0) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                // -1003 also drops the parsed purchase, since only a 0 response hands it to the
                // listener.
                if (!verifyPurchase(purchase)) response = -1003;
            } catch (Exception e) {
                response = -1002;
            }
        }
        logDebug("Purchase response: " + response);
        listener.onIabPurchaseFinished(new IabResult(response), response == 0 ? purchase : null);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                int response = -1001;
                try {
                    response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                } catch (Exception e) {
                    logDebug("Consume failed: " + e);
                }
                logDebug("Consume response: " + response);
                // Unlike the purchase listener, this one takes the purchase first, and it gets the
                // purchase even on failure.
                listener.onConsumeFinished(purchase, new IabResult(response));
            }
        });
    }

    // SHA1withRSA over the purchase data with the app's public key; a key or signature that can't be read fails.
    boolean verifyPurchase(Purchase purchase) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The raw JSON is signed exactly as received; String.getBytes uses the default
            // charset, which is UTF-8 on Android.
            sig.update(purchase.mOriginalJson.getBytes());
            return sig.verify(Base64.decode(purchase.mSignature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }
}
