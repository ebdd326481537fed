// Stand-in for the Google Play in-app billing helper behind OpenGLView.inpay. Set-up always
// succeeds; nothing is paid: the inventory holds no product and a purchase answers failed, unless a
// test's own call to setPurchase(sku) has marked that product bought. Calls answer at once on the
// caller's thread.
package com.android.marketbilling;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class InAppPay {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    public interface OnSetupFinishedListener {
        void onSetupFinished(boolean success);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, int result);
    }

    private static final Set<String> purchased = new HashSet<String>();

    private Inventory inventory;
    private int paymentResult = RESULT_NONE;

    /** Test hook: marks a product bought. */
    public static void setPurchase(String sku) {
        purchased.add(sku);
    }

    public InAppPay(Activity activity) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        Log.i("InAppPay", "startSetup");
        inventory = new Inventory(purchased);
        listener.onSetupFinished(true);
    }

    /** Null until set-up has finished. */
    public Inventory getInventory() {
        return inventory;
    }

    public void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        paymentResult = purchased.contains(sku) ? RESULT_SUCCESS : RESULT_FAILED;
        inventory = new Inventory(purchased);
        Log.i("InAppPay", "purchase " + sku + " result=" + paymentResult);
        listener.onPurchaseFinished(sku, paymentResult);
    }

    public int getPaymentResult() {
        return paymentResult;
    }
}
