package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.oblenex.RunningApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CPC_PurchaseTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    @After
    public void unpaidAgain() {
        // The paid purchase is static in IabHelper, so leaving it set would let later tests see a
        // paid store.
        IabHelper.setPaidPurchaseForTest(null);
    }

    /** Buys product_id as the engine does and closes the store's screen with result_code. */
    private String buy(String product_id, String impl_addr, int result_code) {
        CPC_Purchase.MS_SetPublicKey("engine-key");
        new CPC_Purchase().M_RequestPurchase(product_id, impl_addr);
        RunningApp.idle();
        ShadowActivity.IntentForResult store = shadowOf(m_app.activity()).getNextStartedActivityForResult();
        // This is the request code CPC_Purchase passes, and handleActivityResult ignores any other
        // code.
        assertEquals(10001, store.requestCode);
        shadowOf(m_app.activity()).receiveResult(store.intent, result_code, new Intent());
        return RunningApp.waitForCommand("PurchaseCallback;" + impl_addr + ";");
    }

    @Test
    public void unpaidPurchaseReportsNoSuccess() {
        assertEquals("PurchaseCallback;9001;0;;;;;", buy("gem100", "9001", Activity.RESULT_OK));
    }

    @Test
    public void paidPurchaseHandsTheStoreDataToTheEngine() {
        IabHelper.setPaidPurchaseForTest(new Purchase("gem100", "{\"productId\":\"gem100\"}", "c2ln"));
        // When paid, the callback carries 1, the store's JSON, the signature, an empty field and
        // the sku.
        assertEquals("PurchaseCallback;9002;1;{\"productId\":\"gem100\"};c2ln;;gem100;", buy("gem100", "9002", Activity.RESULT_OK));
    }
}
