/*
 * Robolectric tests that drive MainActivity through its launch and new-intent paths and read back
 * the URL its WebView was last asked to load. The launcher test resolves the manifest's launch
 * intent, so it fails if another activity becomes the entry point. loadedUrl is shared with the
 * messaging tests, which tap a notification and check where MainActivity goes.
 */
package com.dorrilio.m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the URL from the WebView's Robolectric shadow, because the test WebView renders
     * nothing and only records what it was told to load.
     */
    static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void launcherStartsMainActivityOnHomePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(context.getString(R.string.main_url), loadedUrl(activity));
    }

    @Test
    public void newIntentOnTopLoadsItsTargetUrlOrHomePage() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // newIntent reaches the live activity's onNewIntent, so this load replaces the first
            // one without recreating the screen.
            controller.newIntent(new Intent().putExtra("targetUrl", "http://localhost/event"));
            assertEquals("http://localhost/event", loadedUrl(controller.get()));
            // An empty targetUrl must fall back to main_url, the same as a missing one.
            controller.newIntent(new Intent().putExtra("targetUrl", ""));
            assertEquals(controller.get().getString(R.string.main_url), loadedUrl(controller.get()));
        }
    }

    @Test
    public void mainActivity2ShowsItsLayout() {
        // Only checks that the first child of MainActivity2's content root is a FrameLayout.
        MainActivity2 activity = Robolectric.setupActivity(MainActivity2.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
