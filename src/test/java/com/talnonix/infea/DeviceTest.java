/*
 * Checks the bridge calls that use device features: barcode and QR scans, runtime permission
 * requests, location and files in external storage. Scans are answered by feeding a made-up result
 * back to the activity that started them, then reading the last script its page ran; location uses
 * Robolectric's location manager with providers switched on and off step by step.
 */
package com.talnonix.infea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceTest extends AppTest {
    /** Answers the scan that the activity started; gives what its page was then told. */
    static String scanned(Activity activity, WebView page, String format, int resultCode) {
        // Takes the scan request and checks it used the scanner's SCAN action with the expected
        // format before answering it.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN " + format, scan.intent.getAction() + " " + scan.intent.getStringExtra("SCAN_FORMATS"));
        // The made-up code holds a double quote so the page's call shows it escaped.
        shadowOf(activity).receiveResult(scan.intent, resultCode, new Intent().putExtra("SCAN_RESULT", "A\"1"));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    List<String> lastRequestedPermissions() {
        return List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void followQRHandsTheCodeToThePageThatAsked() {
        tab(0).open_tab_no(2);
        // idle runs what the tab switch left queued on the main thread, so the scan starts from
        // pages[1], and its answer must reach that page.
        idle();
        tab(1).followQR();
        assertEquals("onQRScanned(\"A\\\"1\")", scanned(main, main.pages[1].web, "QR_CODE", Activity.RESULT_OK));
    }

    @Test
    public void barcodeScanFromATabAndFromTheInAppBrowser() {
        tab(0).scan_barcode("EAN_8", 56);
        // A cancelled scan runs no script on the page.
        assertNull(scanned(main, main.pages[0].web, "EAN_8", Activity.RESULT_CANCELED));
        tab(0).scan_barcode("EAN_13", 55);
        assertEquals("onBarcodeScanned(\"A\\\"1\",\"EAN_13\",55)", scanned(main, main.pages[0].web, "EAN_13", Activity.RESULT_OK));

        tab(0).openIntBrowser("http://a/shop", ".");
        MyBrowserActivity browser = Robolectric.buildActivity(MyBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        bridge(browser.web).scan_barcode("CODE_128");
        // Called with only a type, the bridge passes 0 as the number, as the expected call shows.
        assertEquals("onBarcodeScanned(\"A\\\"1\",\"CODE_128\",0)", scanned(browser, browser.web, "CODE_128", Activity.RESULT_OK));
    }

    @Test
    public void checkForPermitionsAsksForWhatIsNotGranted() {
        tab(0).checkForPermitions();
        // With nothing granted, the first request holds just the two location permissions.
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), lastRequestedPermissions());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        tab(0).checkForPermitions();
        // Once storage and fine location are granted, the next request holds only CAMERA.
        assertEquals(List.of(Manifest.permission.CAMERA), lastRequestedPermissions());
    }

    @Test
    public void getLocationNeedsPermissionAndAProvider() {
        // Without the location permission the bridge answers "." and asks for it.
        assertEquals(".", tab(0).getLocation());
        assertTrue(lastRequestedPermissions().contains(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permission but both providers off the answer is still "."; the settings dialog
        // shows once idle runs the posted work.
        assertEquals(".", tab(0).getLocation());
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(41.5);
        location.setLongitude(-8.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Latitude and longitude joined by a comma, here from the network provider since GPS is
        // off.
        assertEquals("41.5,-8.25", tab(0).getLocation());
    }

    @Test
    public void sdCardFilesAreSavedAndLoaded() {
        tab(3).saveInFile("draft.json", "{\"t\":1}");
        assertEquals("{\"t\":1}", tab(3).loadFromFile("draft.json"));
        // A file that does not exist reads as {"return":-1}.
        assertEquals("{\"return\":-1}", tab(3).loadFromFile("missing.json"));
    }
}
