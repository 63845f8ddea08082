/*
 * Base for the Robolectric tests: each test starts with MainActivity fully created and resumed,
 * and helpers fetch the bridge a WebView exposes under JS_NAME so tests call it as a page's script
 * would. idle runs work queued on the main thread, such as dialogs.
 */
package com.talnonix.infea;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity as Android does; tests then call the bridges that its WebViews hold, as pages do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    static WebAppInterface bridge(WebView web) {
        return (WebAppInterface) shadowOf(web).getJavascriptInterface(MainActivity.JS_NAME);
    }

    WebAppInterface tab(int i) {
        return bridge(main.pages[i].web);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
