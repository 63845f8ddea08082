/*
 * Checks how a bridge call from one tab changes other tabs: their titles, which tab is shown, and
 * what each WebView loads, reloads or evaluates. It also checks whether the current tab reloads
 * when the activity comes back to the foreground. idle() lets posted work run before each
 * assertion.
 */
package com.talnonix.infea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class TabsTest extends AppTest {
    int reloads(int i) {
        // The count is cumulative over the whole test, so later assertions include earlier
        // reloads.
        return shadowOf(main.pages[i].web).getReloadInvocations();
    }

    void awayAndBack() {
        // Runs one full trip to the background and back.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void badgeAndLoginNameShowOnTheirTabs() {
        // Tab numbers given to the bridge count from 1, so badge tab 2 is page 1.
        tab(0).set_badge(2, 5);
        // The name arrives URL-encoded and is shown decoded.
        tab(0).reload_login("Ann%20Lee", "1", "7");
        idle();
        assertEquals("Topics (5)", main.pages[1].tab.getText().toString());
        assertEquals("Ann Lee", main.pages[2].tab.getText().toString());
    }

    @Test
    public void openTabWithUrlShowsTheTabAndLoadsTheUrl() {
        tab(0).open_tab_with_url(2, "http://127.0.0.1:8765/topic/3");
        idle();
        assertEquals(1, main.current_tab);
        assertEquals("http://127.0.0.1:8765/topic/3", shadowOf(main.pages[1].web).getLastLoadedUrl());

        tab(1).open_tab_no(4);
        idle();
        assertEquals(3, main.current_tab);
        assertEquals("http://127.0.0.1:8765/tab4", shadowOf(main.pages[3].web).getLastLoadedUrl());
    }

    @Test
    public void reloadTabNoReloadsOnceWhenShownAndReloadNowAtOnce() {
        // The reload is deferred: page 2 reloads once when shown, and not again when shown later.
        tab(0).reload_tabNo(3);
        assertEquals(0, reloads(2));
        tab(0).open_tab_no(3);
        idle();
        assertEquals(1, reloads(2));
        tab(2).open_tab_no(1);
        tab(0).open_tab_no(3);
        idle();
        assertEquals(1, reloads(2));

        // Reloads page 4 straight away, without showing it.
        tab(0).reloadnow_tabNo(5);
        idle();
        assertEquals(1, reloads(4));
    }

    @Test
    public void mainExecJavaScriptRunsInTheCurrentTab() {
        tab(0).open_tab_no(2);
        // Runs in the shown tab, page 1, not in the calling tab 4.
        tab(4).mainExecJavaScript("refresh()");
        idle();
        assertEquals("refresh()", shadowOf(main.pages[1].web).getLastEvaluatedJavascript());
    }

    @Test
    public void currentTabReloadsOnComingBackUnlessBlockedOrFromABrowser() {
        awayAndBack();
        assertEquals(1, reloads(0));

        tab(0).Blolck_EnterForeground_Reload();
        awayAndBack();
        assertEquals(1, reloads(0));
        tab(0).Unblolck_EnterForeground_Reload();
        awayAndBack();
        assertEquals(2, reloads(0));

        // Only the first return after opening a browser skips the reload; the next one reloads
        // again.
        tab(0).openExtBrowser("http://example.org/");
        awayAndBack();
        assertEquals(2, reloads(0));
        awayAndBack();
        assertEquals(3, reloads(0));
    }
}
