/*
 * Checks that engine-facing static calls and activity lifecycle steps are passed on to the Tapjoy
 * and Facebook SDKs, read back from their log tags, and that the advertising id is logged from a
 * background thread.
 */
package com.oblenex;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OblenexMainActivityAdsTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    @Test
    public void engineCallsReachTapjoyAndLifecycleReachesTapjoyAndFacebook() {
        // Among the calls that follow, only the Tapjoy and KPI ones should leave Tapjoy log lines.
        // BEAD, AdMob and PartyTrack calls add nothing to the expected list.
        OblenexMainActivity.MS_TapjoySetKey("tj-key", true);
        OblenexMainActivity.MS_KPISetUserId("u-1");
        OblenexMainActivity.MS_KPISetValue(2, "rank-a");
        OblenexMainActivity.MS_KPISendEvent("quest", "clear", "stage-3", "hard");
        OblenexMainActivity.MS_KPISetUserLevel(12);
        // The purchase is logged as sku, data, signature and then null. The name, price and count
        // given here do not appear in the expected line.
        OblenexMainActivity.MS_KPISendPaymentParams("gem", 1.2f, 1, "{data}", "sig", "{sku}");
        OblenexMainActivity.MS_ShowBEAD();
        OblenexMainActivity.MS_DispAdMob(1, 2, 3, 4);
        OblenexMainActivity.MS_PartyTrackSendEventId(3);
        OblenexMainActivity.MS_PartyTrackSetKey(1, "pt");
        OblenexMainActivity.MS_TapjoyDispAd("offerwall");
        RunningApp.idle();
        // Pausing and stopping must produce Tapjoy endSession and Facebook deactivateApp, which
        // close both expected lists.
        m_app.controller().pause().stop();

        assertEquals(List.of("startSession;", "connect;tj-key;defaults;", "setDebugEnabled;true;", "setGcmSender;YOUR_GCM_SENDER_ID;",
                "setUserID;u-1;", "setUserCohortVariable;2;rank-a;", "trackEvent;quest;clear;stage-3;hard;", "setUserLevel;12;",
                "trackPurchase;{sku};{data};sig;null;", "requestContent;offerwall;", "showContent;offerwall;", "endSession;"),
                RunningApp.logs("Tapjoy"));
        assertEquals(List.of("sdkInitialize;com.oblenex;", "activateApp;com.oblenex.OblenexMainActivity;", "deactivateApp;com.oblenex.OblenexMainActivity;"),
                RunningApp.logs("Facebook"));
    }

    @Test
    public void advertisingIdIsLoggedFromItsOwnThread() throws IOException {
        // getAdId works off the main thread, so the lines are polled. The client is asked directly
        // for the same id to build the expected text.
        m_app.activity().getAdId();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(m_app.activity()).getId();
        assertEquals("AndroidAdID : " + id, RunningApp.waitFor("DEBUG", "AndroidAdID : "));
        assertEquals("OptoutFlag : false", RunningApp.waitFor("DEBUG", "OptoutFlag : "));
    }
}
