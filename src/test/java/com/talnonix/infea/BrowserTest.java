/*
 * Checks the bridge calls that lead away from the current tab: sharing, the in-app browser, the
 * external browser and the sign-in screen. Each test calls a tab's bridge and takes the intent
 * MainActivity was asked to start; where that intent opens one of the app's activities, the test
 * builds that activity from it and inspects what it shows.
 */
package com.talnonix.infea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowserTest extends AppTest {
    Intent started() {
        // Takes the next started intent not yet taken, so successive calls follow the order of
        // starts.
        return shadowOf(main).getNextStartedActivity();
    }

    static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser, with the intent being shared inside it as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    MyBrowserActivity openedBrowser() {
        // Opening the in-app browser must clear app_is_started, so MainActivity skips its reload
        // when the browser closes.
        assertFalse(main.app_is_started);
        return Robolectric.buildActivity(MyBrowserActivity.class, started()).setup().get();
    }

    static String shown(MyBrowserActivity browser) {
        String shown = shadowOf(browser.web).getLastLoadedUrl() + " " + ((TextView) browser.findViewById(R.id.title)).getText();
        for (int id : new int[]{R.id.back_button, R.id.share_button, R.id.action_button})
            shown += browser.findViewById(id).isShown() ? " " + browser.getResources().getResourceEntryName(id) : "";
        return shown;
    }

    @Test
    public void shareLinkAndImage() {
        tab(0).share_link("Share", "http://a/3");
        Intent link = shared(started());
        assertEquals("text/plain", link.getType());
        assertEquals("http://a/3", link.getStringExtra(Intent.EXTRA_TEXT));
        tab(0).share_image("Share", "pic.jpg");
        // An image is shared as a content URI built from its name under codebase.
        assertEquals(Uri.parse("content://com.talnonix.infea.files/codebase/pic.jpg"), shared(started()).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void inAppBrowserShowsItsPageAsAskedAndClosesFromIt() {
        tab(0).openIntBrowser("http://a/1", ".");
        MyBrowserActivity browser = openedBrowser();
        // "." as button URL hides the action button, and with no header the title is empty.
        assertEquals("http://a/1  back_button", shown(browser));
        bridge(browser.web).closeIntBrowser();
        assertTrue(browser.isFinishing());
        assertFalse(main.isFinishing());

        tab(0).openIntBrowser("http://a/2", "http://a/3", "News");
        browser = openedBrowser();
        assertEquals("http://a/2 News back_button action_button", shown(browser));
        browser.findViewById(R.id.action_button).performClick();
        assertEquals("http://a/3", shadowOf(browser.web).getLastLoadedUrl());
        browser.findViewById(R.id.back_button).performClick();
        assertTrue(browser.isFinishing());

        tab(0).openIntBrowserWithParams("{\"surl\":\"http://a/4\",\"header\":\"D\",\"share_url\":\"http://s/\",\"with_back_button\":0,\"back_type\":1}");
        browser = openedBrowser();
        assertEquals("http://a/4 D share_button", shown(browser));
        browser.findViewById(R.id.share_button).performClick();
        assertEquals("http://s/", shared(shadowOf(browser).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
        // Two history entries give the WebView somewhere to go back to, so with back_type 1 Back
        // navigates instead of finishing.
        shadowOf(browser.web).pushEntryToHistory("http://a/4");
        shadowOf(browser.web).pushEntryToHistory("http://a/5");
        browser.onBackPressed();
        assertFalse(browser.isFinishing());

        tab(0).openIntBrowserFullScreen("http://a/6");
        // Fullscreen hides the whole header, so no button counts as shown and the title is empty.
        assertEquals("http://a/6 ", shown(openedBrowser()));
    }

    @Test
    public void externalBrowserViewsTheUrl() {
        tab(0).openExtBrowser("http://example.org/x");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://example.org/x"), intent.getData());
    }

    @Test
    public void facebookLoginLoadsTheSignInPageOfTheAccount() {
        tab(2).set_idaccount("42");
        tab(2).loginFacebook();
        FBLoginActivity login = Robolectric.buildActivity(FBLoginActivity.class, started()).setup().get();
        // The sign-in URL is fblogin_host followed by the account id set earlier through the
        // bridge.
        assertEquals(main.config.fblogin_host + "42", shadowOf(login.web).getLastLoadedUrl());
    }
}
