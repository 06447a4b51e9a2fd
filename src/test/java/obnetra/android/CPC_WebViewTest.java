package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.oblenex.RunningApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPC_WebViewTest {
    @Rule
    public final RunningApp m_app = new RunningApp();

    /**
     * Collects the WebView children of the activity's layout so that a test can count how many the
     * requests have added.
     */
    private List<WebView> webViews() {
        FrameLayout layout = m_app.activity().M_GetLayout();
        List<WebView> views = new ArrayList<WebView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof WebView) views.add((WebView) child);
        }
        return views;
    }

    @Test
    public void webViewIsAddedLoadsMovesCallsNativeAndGoes() {
        CPC_WebView web = new CPC_WebView();
        web.M_SetNativeFunction("1234", "5678");
        web.M_RequestInit();
        // Init is requested twice, yet exactly one WebView is expected, so a repeated init must
        // add no second view.
        web.M_RequestInit();
        web.M_RequestSetURL("file:///android_asset/news.html");
        web.M_RequestSetRect(10, 20, 300, 200);
        RunningApp.idle();

        assertEquals(1, webViews().size());
        WebView view = webViews().get(0);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/news.html", shadowOf(view).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The rect arguments (10, 20, 300, 200) come out as left margin, top margin, width and
        // height.
        assertEquals(List.of(300, 200, 10, 20), List.of(params.width, params.height, params.leftMargin, params.topMargin));

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "native://buy?item=3"));
        assertEquals("WebViewCallNative;buy?item=3;1234;5678;", RunningApp.waitForCommand("WebViewCallNative;"));

        web.M_RequestRemoveView();
        RunningApp.idle();
        assertTrue(webViews().isEmpty());
    }

    @Test
    public void otherLinksAreLeftToTheWebView() {
        CPC_WebView web = new CPC_WebView();
        web.M_RequestInit();
        RunningApp.idle();
        WebView view = webViews().get(0);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/next.html"));
    }
}
