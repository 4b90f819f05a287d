/*
 * Starts WebViewActivity with a "url" extra and checks that its web view loads exactly that
 * address.
 */
package com.galvafen.melomania.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galvafen.melomania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheUrlOfTheExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://www.vendor.example/legal/EULA-Melo");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // The WebView shadow records the URL of the last load, so the check passes only if the
        // extra is used as it stands.
        assertEquals("https://www.vendor.example/legal/EULA-Melo", shadowOf(webView).getLastLoadedUrl());
    }
}
