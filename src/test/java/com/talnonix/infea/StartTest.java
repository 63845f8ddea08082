/*
 * Checks, under Robolectric, what each tab's JavaScript bridge reports and does: the page and
 * session each of the five tabs gets, files kept under the codebase folder, device JSON, app
 * version, toasts and finishing the app. Each test reads state from main and calls bridge methods
 * on tab(i).
 */
package com.talnonix.infea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void fiveTabsLoadTheirPagesWithTheirBridges() {
        for (int i = 0; i < 5; i++) {
            String url = "http://127.0.0.1:8765/tab" + (i + 1);
            // Pages count from 0 but URLs from 1, so page 0 loads .../tab1.
            assertEquals(url, shadowOf(main.pages[i].web).getLastLoadedUrl());
            assertEquals(i, tab(i).get_tabNo());
            assertEquals(url, tab(i).get_tabUrl());
            assertEquals(main.session_id, tab(i).get_session_id());
        }
    }

    @Test
    public void codebaseFilesAreSavedReadAndDeleted() {
        assertEquals(0, tab(0).save_file_to_codebase("notes.json", "{\"a\":1}"));
        // Reading returns the file's contents as Base64, decoded here before comparing.
        assertEquals("{\"a\":1}", new String(Base64.decode(tab(0).read_file_from_codebase("notes.json"), Base64.DEFAULT)));
        // A name that climbs out of the folder is refused with -1, and nothing is written one
        // level up.
        assertEquals(-1, tab(0).save_file_to_codebase("../x", "y"));
        assertFalse(new File(main.codebase_path, "../x").exists());

        tab(0).delete_codebase();
        // Reading a file that no longer exists gives an empty string rather than failing.
        assertEquals("", tab(0).read_file_from_codebase("notes.json"));
        tab(0).save_file_to_codebase("again.json", "1");
        // Saving still works after the delete; "1" comes back as "MQ==" plus the newline that
        // Base64.DEFAULT appends.
        assertEquals("MQ==\n", tab(0).read_file_from_codebase("again.json"));
    }

    @Test
    public void deviceDataCarriesTheDeviceAndTheSelectedLanguage() throws Exception {
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // The id is set before launch() so that the started app reads dev-1.
        launch();
        JSONObject data = new JSONObject(tab(1).get_device_data());
        assertEquals(".", data.getString("selectedLang"));
        assertEquals("dev-1 1", data.getString("deviceId") + " " + data.getString("firmNo"));
        assertEquals("", data.getString("deviceToken"));
        assertEquals(Locale.getDefault().getDisplayLanguage(), tab(1).getPhoneLang());
        tab(1).setAppLang("de");
        assertEquals("de", new JSONObject(tab(1).get_device_data()).getString("selectedLang"));
    }

    @Test
    public void appVersionIsTheManifestsVersionCode() {
        // The JSON is matched as exact text, so even the space after the comma matters.
        assertEquals("{\"result\":0, \"app_version\":1}", tab(0).getAppVersion());
    }

    @Test
    public void finishClosesTheAppAndToastShows() {
        tab(0).showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        tab(2).finish();
        assertTrue(main.isFinishing());
    }
}
