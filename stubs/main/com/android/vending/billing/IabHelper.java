// Stand-in for the Play billing helper (com.android.vending.billing; the store can't be had here):
// the members CPC_Purchase calls. It answers unpaid: setup succeeds, the inventory holds no
// purchase, and a purchase flow ends cancelled unless a test's own call has set it paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

    // Null, unpaid, unless a test's own call sets it.
    private static Purchase ms_paid_purchase = null;

    private int m_request_code = -1;
    private String m_sku;
    private OnIabPurchaseFinishedListener m_purchase_listener;

    public static void setPaidPurchaseForTest(Purchase purchase) {
        ms_paid_purchase = purchase;
    }

    public IabHelper(Context context, String public_key) {
    }

    public void enableDebugLogging(boolean b_enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    public void queryInventoryAsync(boolean b_query_details, List<String> skus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    // The store's buy screen is an activity started for a result, which comes back through the
    // caller's onActivityResult to handleActivityResult.
    public void launchPurchaseFlow(Activity activity, String sku, int request_code, OnIabPurchaseFinishedListener listener) {
        Log.d("IAB", "launchPurchaseFlow;" + sku + ";" + request_code + ";");
        m_request_code = request_code;
        m_sku = sku;
        m_purchase_listener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), request_code);
    }

    public boolean handleActivityResult(int request_code, int result_code, Intent data) {
        if (request_code != m_request_code) return false;
        Purchase paid = ms_paid_purchase;
        if (result_code == Activity.RESULT_OK && paid != null && paid.getSku().equals(m_sku)) {
            m_purchase_listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), paid);
        } else {
            m_purchase_listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED), null);
        }
        return true;
    }
}
