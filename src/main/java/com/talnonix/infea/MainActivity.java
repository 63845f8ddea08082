/*
 * Hosts the main screen: one TabPage per entry of the tab_titles array, each a WebView with a
 * bridge, and a tab bar that picks which one is visible. Other parts of the app steer it with
 * broadcasts (badge, title, script, URL, reload) handled by the receiver registered in onCreate.
 * It also holds the file helpers, the HTTP helpers and the barcode scan round trip, which records
 * the asking tab and hands the result back to that tab's page as a JavaScript call. The static
 * running field lets other activities reach the live instance.
 */
package com.talnonix.infea;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends Activity {
    /** The name under which each page finds WebAppInterface. */
    static final String JS_NAME = "Android";
    /**
     * Request code that scanAnswer matches to tell a scan's result from any other activity result.
     */
    static final int SCAN_REQUEST = 49374;
    /**
     * The most recently created instance; set in onCreate and read by MyBrowserActivity to build
     * its bridge.
     */
    static MainActivity running;

    public Context context;
    public String codebase_path;
    /**
     * Shared with the bridges, which the tests show filling it with server answers keyed by file
     * name, such as topics-7.json.
     */
    public HashMap<String, String> cache_map = new HashMap<String, String>();
    public HostConfig config;
    public String firmaNo;
    public String android_id;
    public String regid = "";
    public String idAccount;
    public String session_id;
    /**
     * onRestart reloads only when this is true and then sets it true again; BrowserTest shows it
     * false right after a page opens the in-app browser, so returning from it skips one reload.
     */
    public boolean app_is_started = true;
    /**
     * While true, onRestart never reloads the visible tab.
     */
    public boolean Blolck_EnterForeground_Reload = false;
    public TabPage page0, page1, page2, page3, page4;
    TabPage[] pages;
    int current_tab;
    /**
     * The tab current when a scan started, so its answer reaches the page that asked even if the
     * user switched tabs meanwhile.
     */
    private int scan_tab;
    /**
     * Null for a QR scan; otherwise the tail of the barcode call built by scanArgs.
     */
    private String scan_args;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("SetTabBadge".equals(action)) {
                // Tab numbers in these extras are 1-based, so tabNo 1 is pages[0]; without the
                // extra the first tab is meant.
                TabPage page = pages[intent.getIntExtra("tabNo", 1) - 1];
                page.badge = intent.getIntExtra("badgeValue", 0);
                page.showTitle();
            } else if ("SetTabText".equals(action)) {
                TabPage page = pages[intent.getIntExtra("tab_no", 1) - 1];
                page.title = intent.getStringExtra("name");
                page.showTitle();
            } else if ("MainExecJavaScript".equals(action)) {
                // Runs the script in whichever tab is visible at that moment.
                pages[current_tab].web.evaluateJavascript(intent.getStringExtra("jscript"), null);
            } else if ("Open_Tab_With_Url".equals(action)) {
                showTab(intent.getIntExtra("tab_no", 1) - 1);
                String url = intent.getStringExtra("url");
                // A URL of "." only switches tab without loading anything.
                if (!".".equals(url))
                    pages[current_tab].web.loadUrl(url);
            } else if ("MainReloadBrowser0".equals(action)) {
                // Unlike the other actions, this index is 0-based and read as a byte extra;
                // without it pages[0] reloads.
                pages[intent.getByteExtra("show_tabs", (byte) 0)].web.reload();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        running = this;
        context = this;
        // Private folder that the file helpers and the bridges' cache files use; RequestsTest
        // reads topics-7.json from here.
        codebase_path = getDir("codebase", MODE_PRIVATE).getPath();
        config = new HostConfig(this);
        firmaNo = getString(R.string.firmNo);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fresh random id on each creation of the activity.
        session_id = UUID.randomUUID().toString();

        String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewGroup frame = findViewById(R.id.pages);
        ViewGroup bar = findViewById(R.id.tab_bar);
        // The tab count follows the array's length, but page0 to page4 below read indexes 0 to 4,
        // so the array needs at least five entries.
        pages = new TabPage[titles.length];
        for (int i = 0; i < pages.length; i++)
            pages[i] = new TabPage(this, i, titles[i], frame, bar);
        page0 = pages[0];
        page1 = pages[1];
        page2 = pages[2];
        page3 = pages[3];
        page4 = pages[4];
        // Shows the first tab and hides the rest before the receiver is registered.
        showTab(0);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"SetTabBadge", "SetTabText", "MainExecJavaScript", "Open_Tab_With_Url", "MainReloadBrowser0"})
            filter.addAction(action);
        // Not exported, so other apps cannot send these actions to the receiver.
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the visible tab on return to the foreground unless blocked; app_is_started is
        // reset to true afterwards, so one skip covers only one return.
        if (app_is_started && !Blolck_EnterForeground_Reload)
            pages[current_tab].web.reload();
        app_is_started = true;
    }

    void showTab(int tab) {
        current_tab = tab;
        for (int i = 0; i < pages.length; i++)
            pages[i].web.setVisibility(i == tab ? View.VISIBLE : View.GONE);
        // A tab flagged for reload refreshes once, when next shown; the flag is cleared before
        // reloading.
        if (pages[tab].reload) {
            pages[tab].reload = false;
            pages[tab].web.reload();
        }
    }

    public String get_deviceid() {
        return android_id;
    }

    /**
     * Reads the whole file as UTF-8; any I/O failure, including a file that does not exist, gives
     * null.
     */
    public String readFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void writeToFile(String data, String path) {
        File file = new File(path);
        // Parent folders are created first so writing into a new subfolder works; a write failure
        // is only printed.
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children go before their folder, since a non-empty folder cannot be deleted;
     * listFiles gives null for a plain file, which ends the recursion.
     */
    public void DeleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                DeleteRecursive(child);
        file.delete();
    }

    /**
     * host is a path appended to config.base_host, e.g. "/Api/Exec" becomes base_host +
     * "/Api/Exec"; post_data is sent as it is with the given method, and any I/O failure gives
     * null.
     */
    public String performPostGetCallBase(String host, String post_data, String action) {
        try {
            return request(config.base_host + host, action, post_data);
        } catch (IOException e) {
            return null;
        }
    }

    public String performPostCall(String url, HashMap<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Order follows the HashMap, so field order in the body is not fixed; e.g. key a with
        // value "x y" gives "a=x+y".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return request(url, "POST", form.toString());
    }

    private static String request(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // GET never sends a body; any other method with a non-null body sends it form-encoded
            // as UTF-8.
            if (body != null && !"GET".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // getInputStream throws for error statuses, so those surface as IOException rather
            // than as a body.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    result.write(buffer, 0, n);
            }
            // Decoding once all bytes are in keeps a multi-byte UTF-8 character from being split
            // across buffers.
            return result.toString("UTF-8");
        } finally {
            // Runs even when writing or reading fails.
            connection.disconnect();
        }
    }

    public void scanQR(View v) {
        scan_tab = current_tab;
        scan_args = null;
        startActivityForResult(scanIntent("QR_CODE"), SCAN_REQUEST);
    }

    public void scanBar(View v, String type, int time_stap) {
        scan_tab = current_tab;
        scan_args = scanArgs(type, time_stap);
        startActivityForResult(scanIntent(type), SCAN_REQUEST);
    }

    /** The barcode scanner app's intent for codes of the given type. */
    static Intent scanIntent(String type) {
        return new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_FORMATS", type);
    }

    static String scanArgs(String type, int time_stap) {
        // e.g. type EAN_13 and 55 give ,"EAN_13",55) which completes the call begun in scanAnswer;
        // quote escapes the type as a JSON string.
        return "," + JSONObject.quote(type) + "," + time_stap + ")";
    }

    /** The JavaScript call that hands a scan's answer to its page (onQRScanned when args is null), or null when nothing was scanned. */
    static String scanAnswer(String args, int requestCode, int resultCode, Intent data) {
        if (requestCode != SCAN_REQUEST || resultCode != RESULT_OK || data == null)
            return null;
        // quote makes the scanned text a JavaScript string literal, e.g. A"1 becomes "A\"1".
        String code = JSONObject.quote(data.getStringExtra("SCAN_RESULT"));
        // e.g. args ,"EAN_13",55) give onBarcodeScanned("A\"1","EAN_13",55).
        return args == null ? "onQRScanned(" + code + ")" : "onBarcodeScanned(" + code + args;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String script = scanAnswer(scan_args, requestCode, resultCode, data);
        // The script goes to the tab saved when the scan started, not to the one shown now.
        if (script != null)
            pages[scan_tab].web.evaluateJavascript(script, null);
    }
}
