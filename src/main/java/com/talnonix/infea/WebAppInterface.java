/*
 * Exposes methods to page JavaScript through the WebView bridge and turns page calls into actions
 * on the hosting MainActivity. These actions cover file reads and writes confined to the codebase
 * folder, HTTP requests backed by a memory and disk response cache, permission and location
 * queries, and launching or signalling activities. Many calls only set a field on main or send a
 * named broadcast intent with extras, leaving a receiver elsewhere to act. Bridge methods run on a
 * WebView background thread, so the blocking network call in send_httpRequest holds only that
 * thread, while cached responses are written to disk on separately started threads.
 */
package com.talnonix.infea;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance is built per web view with its tab number and browser activity; the MyBrowser
 * reference is used by the one-argument scan_barcode and by closeIntBrowser.
 */
public class WebAppInterface {
    /**
     * Request code for the camera permission request, letting the activity's permission callback
     * tell that request apart from the others.
     */
    private final static int REQUEST_CAMERA = 0;
    private static final int PICK_FROM_GALLERY = 1;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code shared by the location permission requests in checkForPermitions and
     * getLocation.
     */
    private static final int MY_PERMISSION_LOCATION = 2;
    /**
     * Tab this bridge was created for, set once by the constructor and read by get_tabNo and
     * get_tabUrl.
     */
    private int tabNo;

    /**
     * Passed as the request code for the storage permission request in checkForPermitions.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;

    private MainActivity main;
    /**
     * Overwritten with 0 by the openIntBrowser variants before it is tested, so after any such
     * call this instance holds 0.
     */
    private int type;
    private t_storage storage;
    private MyBrowserActivity MyBrowser;

    WebAppInterface(MainActivity pmain, int tabNoi, MyBrowserActivity pMyBrowser, int Ptype) {
        main = pmain;
        type = Ptype;
        tabNo = tabNoi;
        MyBrowser = pMyBrowser;
        // Each bridge gets its own t_storage, which saveInFile and loadFromFile go through.
        storage = new t_storage(pmain);
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing, so a name like "../x"
     * cannot leave the folder. The separator suffix keeps siblings out: with base /d/codebase,
     * /d/codebase2/a fails while /d/codebase/a passes. If either path cannot be resolved, the
     * IOException yields false, which rejects the path.
     */
    private boolean isInsideCodebase(String path)
    {
        try {
            String base = new File(String.valueOf(main.codebase_path)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public int delete_codebase()
    {
        // Removes the app-private "codebase" directory and everything under it through
        // main.DeleteRecursive, and always reports 0.
        File folder1 = main.context.getDir("codebase", Context.MODE_PRIVATE);
        main.DeleteRecursive(folder1);

        return 0;
    }

    @JavascriptInterface
    public String read_file_from_codebase(String fname)
    {
        // The page passes a name relative to the codebase folder; the joined path is checked
        // before anything is read.
        String path = main.codebase_path + "/" + fname;
        if (!isInsideCodebase(path))
            return "";

        String result = main.readFromFile(path);
        if (result == null)
            return "";

        // A rejected path and an unreadable file both give "", so the page cannot tell those two
        // cases apart.
        String resB64 = "";
        byte[] data = null;

        try {
            // The text is re-encoded as UTF-8 and Base64 with DEFAULT flags, which wraps lines, so
            // the page must decode Base64 to get the content back.
            data = result.getBytes("UTF-8");
            resB64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resB64;
    }

    @JavascriptInterface
    public int save_file_to_codebase(String filename, String json_data)
    {
        if (filename == null)
            return -1;

        // Absolute names are taken as they are and relative names are joined to codebase_path;
        // both must still resolve inside the codebase, otherwise the method returns -1 without
        // writing.
        String path = new File(filename).isAbsolute() ? filename : main.codebase_path + "/" + filename;
        if (!isInsideCodebase(path))
            return -1;

        main.writeToFile(json_data, path);

        return 0;
    }

    @JavascriptInterface
    public String get_device_data()
    {
        // "." stays as selectedLang when no AppLang file has been saved by setAppLang.
        String phoneLang = ".";

        String phoneLang_t = main.readFromFile(main.codebase_path + "/AppLang");
        if (phoneLang_t != null)
            phoneLang = phoneLang_t;

        JSONObject deviceData = new JSONObject();
        try
        {
            deviceData.put("deviceId", main.get_deviceid());
            deviceData.put("firmNo", main.firmaNo);
            deviceData.put("applicationType", main.getString(R.string.android_app_type));
            deviceData.put("deviceToken", main.regid);
            // phoneLang is the device locale's display name, whereas selectedLang is the language
            // the page stored itself.
            deviceData.put("phoneLang", Locale.getDefault().getDisplayLanguage());
            deviceData.put("selectedLang", phoneLang);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return deviceData.toString();
    }

    @JavascriptInterface
    public void share_link(String msg, String url)
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // msg becomes the chooser title and url the shared text.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        main.startActivity(Intent.createChooser(shareIntent, msg));
    }

    @JavascriptInterface
    public void share_image(String msg, String url)
    {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        String path = main.codebase_path + "/" + url;
        if (!isInsideCodebase(path))
            return;
        // The file must sit inside the codebase, because FileProvider only maps paths configured
        // under the package name plus ".files" authority. The read grant lets the chosen app open
        // the content URI.
        File tmp = new File(path);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(main, main.getPackageName() + ".files", tmp));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        main.startActivity(Intent.createChooser(shareIntent, msg));
    }


    @JavascriptInterface
    public void set_idaccount(String idAccount)
    {
        // Stored on main, where loginFacebook later reads it into its intent.
        main.idAccount = idAccount;
    }


    @JavascriptInterface
    public String send_httpRequest(String host, String action, String post_data, String account_id)
    {
        String resultdata = null;
        boolean use_cache = false;
        String file_name = null;
        // the cached request is posted with the data as received, before the exec payload is extracted
        final String raw_post_data = post_data;

        // Only the listed func values take the cache path, matched as raw substrings such as
        // "\"func\":12," with no spaces. Any other request skips straight to the plain request
        // paths below.
        if (post_data.contains("\"func\":12,")
                    || post_data.contains("\"func\":5,")
                    || post_data.contains("\"func\":6,")
                    || post_data.contains("\"func\":7,")
                    || post_data.contains("\"func\":41,")
                    || post_data.contains("\"func\":71,")
                    || post_data.contains("\"func\":13,")
                    || post_data.contains("\"func\":173,")
                    || post_data.contains("\"func\":68,")) {
            // The body is split on "&" and the first field containing "exec=" becomes the JSON to
            // inspect. If none matches, post_data is left whole and parsed as it is.
            String[] vars = post_data.split("&");
            for (int i = 0; i < vars.length; i++) {
                if (vars[i].contains("exec=")) {
                    post_data = vars[i].replace("exec=", "");
                    break;
                }
            }

                try
                {
                    // file_name starts as "topics.json" with caching on; each branch below then
                    // names the cache file from a request field, for example func 13 with
                    // account_id 42 gives "account_pubs-42.json".
                    JSONObject json = (JSONObject) new JSONTokener(post_data).nextValue();
                    use_cache = true;
                    file_name = "topics.json";
                    if (post_data.contains("\"func\":12,")) {
                        use_cache = true;
                        file_name = "topics-" + json.getString("account_id") + ".json";
                    } else if (post_data.contains("\"func\":173,")) {
                        use_cache = true;
                        file_name = "account_follows-" + json.getString("account_id") + ".json";
                    } else if (post_data.contains("\"func\":13,")) {
                        use_cache = true;
                        file_name = "account_pubs-" + json.getString("account_id") + ".json";
                    } else if (post_data.contains("\"func\":5,")) {
                        use_cache = true;
                        file_name = json.getString("file_name") + ".json";
                        // This file name comes from the request itself, so a name resolving
                        // outside the codebase returns the fixed {"result":113} reply before any
                        // request is sent.
                        if (!isInsideCodebase(main.codebase_path + "/" + file_name))
                            return "{\"result\":113}";
                    } else if (post_data.contains("{\"func\":6,")) {
                        use_cache = true;
                        file_name = "topic-list-" + json.getString("category_id") + ".json";
                    } else if (post_data.contains("{\"func\":41,")) {
                        use_cache = true;
                        file_name = "mypubs-" + json.getString("follow_account_id") + ".json";
                    } else if (post_data.contains("{\"func\":71,")) {
                        use_cache = true;
                        file_name = "account_file-" + json.getString("follow_account_id") + ".json";
                    } else if (post_data.contains("{\"func\":68,")) {
                        // followings.json is never stored here, but the memory and disk lookups
                        // below still use it when the request fails.
                        use_cache = false;
                        file_name = "followings.json";
                    } else if (post_data.contains("{\"func\":7,")) {
                        use_cache = true;
                        file_name = "topic_file-" + json.getString("category_id") + ".json";
                    } else {
                        use_cache = false;
                    }

                    String cached_result = null;

                    // A memory hit skips the network entirely, leaving resultdata null, so the
                    // response is served through the fallback branch below.
                    if (main.cache_map.containsKey(file_name))
                        cached_result = main.cache_map.get(file_name);

                    // The request is sent with raw_post_data, the whole body, not the extracted
                    // exec payload.
                    if (cached_result == null)
                        resultdata = main.performPostGetCallBase(host, raw_post_data, action);

                    if (resultdata != null) {
                        if (use_cache) {
                            main.cache_map.put(file_name, resultdata);
                            final String req_file_name = file_name;
                            final String response = resultdata;
                            // The memory map is updated at once, but the disk copy is written on a
                            // new thread so the bridge call returns without waiting for file I/O.
                            new Thread(new Runnable() {
                                public void run() {

                                    main.writeToFile(response, main.codebase_path + "/" + req_file_name);
                                }
                            }).start();
                        }
                    } else {
                        // On a network failure, the copy saved on disk by an earlier successful
                        // call is used.
                        if (cached_result == null) {
                            cached_result = main.readFromFile(main.codebase_path + "/" + file_name);
                        }

                        if (cached_result != null) {
                            // Newlines are stripped before the cached JSON is parsed again.
                            cached_result = cached_result.replace("\n", "");
                            JSONObject json2 = (JSONObject) new JSONTokener(cached_result).nextValue();
                            // message_id is copied from the current request onto the cached reply
                            // so the page can match the reply to this call; for example, a cached
                            // reply with message_id 5 answering request 9 is returned with 9.
                            if (json2.has("message_id") && json.has("message_id"))
                                json2.put("message_id", json.getString("message_id"));
                            resultdata = json2.toString();
                        } else {
                            resultdata = "{\"result\":113}";
                        }
                    }

                    return resultdata;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        // Login ignores post_data and posts a fixed parameter set built from resources and the
        // fields on main.
        if(host.contains("/Api/Authentication/LoginAccount")) {
            // The URL is host appended to config.base_host, with every '+' in host turned into a
            // space.
            String url = main.config.base_host + host.replace("+", " ");

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("firmNo", main.getString(R.string.firmNo));
            params.put("deviceId", main.android_id);
            params.put("applicationType", main.getString(R.string.android_app_type));
            params.put("deviceToken", main.regid);

            try {
                // Any exception from the call is treated like an empty response, which then falls
                // back to the saved login.
                resultdata = main.performPostCall(url, params);
            } catch (Exception e) {
                e.printStackTrace();
                resultdata = null;
            }

            if(resultdata != null) {
                final String resultdata_gl = resultdata;
                final String req_file_name = "LoginAccount.json";
                // Each successful login reply is saved to LoginAccount.json on a background
                // thread, so a later failed login can return it.
                new Thread(new Runnable() {
                    public void run() {
                        main.writeToFile(resultdata_gl, main.codebase_path + "/" + req_file_name);
                    }
                }).start();
            }
            else
            {
                // Without a saved copy, resultdata stays null and becomes the fixed {"result":113}
                // reply below.
                File file = new File(main.codebase_path + "/LoginAccount.json");
                if(file.exists())
                    resultdata = main.readFromFile(main.codebase_path + "/LoginAccount.json");
            }
        }
        else {

            try {
                resultdata = main.performPostGetCallBase(host, post_data, action);
            } catch (Exception e) {
                e.printStackTrace();
                resultdata = null;
            }
        }

        // Every path that ends with no data returns the same {"result":113} body, so the page
        // always receives a JSON string.
        if(resultdata == null)
            resultdata = "{\"result\":113}";

        return resultdata;
    }

    @JavascriptInterface
    public int clearCacheFollowings() {
        // Removal goes through the iterator so the map can shrink during the walk. Only the
        // account_pubs-, account_follows-, topics- and followings prefixes are dropped; entries
        // such as "mypubs-" and "topic-list-" stay cached.
        Iterator<String> iterator = main.cache_map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();

            if((key.startsWith("account_pubs-") || key.startsWith("account_follows-") || key.startsWith("topics-") || key.startsWith("followings"))) {
                iterator.remove();
            }
        }

        return 0;
    }

    @JavascriptInterface
    public int Blolck_EnterForeground_Reload()
    {
        // Sets a flag on main and always returns 0.
        main.Blolck_EnterForeground_Reload = true;

        return 0;
    }

    @JavascriptInterface
    public int Unblolck_EnterForeground_Reload()
    {
        main.Blolck_EnterForeground_Reload = false;

        return 0;
    }

    @JavascriptInterface
    public String getPhoneLang() {
        return Locale.getDefault().getDisplayLanguage();
    }

    @JavascriptInterface
    public int followQR() {
        // Starts QR scanning on main with a null argument.
        main.scanQR(null);
        return 0;
    }

    @JavascriptInterface
    public String get_account_emails() {
        return "";
    }

    @JavascriptInterface
    public int setAppLang(String lang) {
        // The saved value is read back by get_device_data as selectedLang.
        main.writeToFile(lang, main.codebase_path + "/AppLang");
        return 0;
    }


    @JavascriptInterface
    public int checkForPermitions() {
        // Permission requests here are asynchronous: the results reach the activity's callback,
        // and this method returns 0 without waiting.
        if (ActivityCompat.checkSelfPermission(main,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(main,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    INPUT_FILE_REQUEST_CODE);
        }

        if (ActivityCompat.checkSelfPermission(main,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(main,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }

        // Activity.requestPermissions exists only from API 23, so older devices stop here, before
        // the location request.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }

        // Location is requested only when neither coarse nor fine access is held; holding either
        // one is enough.
        if (ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            main.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSION_LOCATION);
        }

        return 0;
    }

    @JavascriptInterface
    public int scan_barcode(String type)
    {
        // Routed to the browser activity with a time value of 0, while the two-argument overload
        // below goes to main instead.
        MyBrowser.scanBar(null, type, 0);
        return 0;
    }

    @JavascriptInterface
    public int scan_barcode(String type, int time_stap)
    {
        main.scanBar(null, type, time_stap);
        return 0;
    }


    @JavascriptInterface
    public String getLocation() {
        // Older devices take the GPSTracker path with no runtime permission check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GPSTracker gps = new GPSTracker(main);

            if (!gps.canGetLocation()) {
                gps.showSettingsAlert();
            } else {
                if (gps.canGetLocation()) {
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    // The two doubles are joined with a comma, for example "41.01,28.97"; "."
                    // stands for no location.
                    return latitude + "," + longitude;
                }
            }

            return ".";
        }

        // Without permission this asks for it and returns "." at once, so the page must call again
        // after the user grants it.
        if (ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(main, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            main.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSION_LOCATION);
            return ".";
        } else {
            GPSTracker gps = new GPSTracker(main);

            if (!gps.canGetLocation()) {
                // When location is unavailable a settings alert is shown and "." is returned.
                gps.showSettingsAlert();
            } else {
                if (gps.canGetLocation()) {
                    double latitude = gps.getLatitude();
                    double longitude = gps.getLongitude();
                    return latitude + "," + longitude;
                }
            }

            return ".";
        }
    }

    @JavascriptInterface
    public String getAppVersion() {
        int verCode = 0;
        try {
            // If the package cannot be found, verCode stays 0 and the reply reads {"result":0,
            // "app_version":0}.
            PackageInfo pInfo = main.context.getPackageManager().getPackageInfo(main.getPackageName(), 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "{\"result\":0, \"app_version\":" + verCode + "}";
    }

    @JavascriptInterface
    public int set_badge(int tabNo, int number)
    {
        // The tabNo parameter shadows the field, so the badge goes to the tab the page names, not
        // to this bridge's tab.
        Intent localIntent = new Intent("SetTabBadge");
        localIntent.putExtra("badgeValue", number);
        localIntent.putExtra("tabNo", tabNo);
        main.sendBroadcast(localIntent);
        return 0;
    }

    @JavascriptInterface
    public int openExtBrowser(String url)
    {
        // main.app_is_started is cleared before control leaves for the external viewer.
        main.app_is_started = false;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        main.startActivity(browserIntent);
        return 0;
    }

    @JavascriptInterface
    public int openIntBrowser(String url, String button_url)
    {
        // Because type is set to 0 right before the test, the internal browser activity is
        // launched and no login broadcast is sent.
        type = 0;
        if(type == 0) {
            main.app_is_started = false;
            Intent browserIntent = new Intent(main, MyBrowserActivity.class);
            browserIntent.putExtra("url", url);
            browserIntent.putExtra("button_url", button_url);
            browserIntent.putExtra("back_type", 0);
            main.startActivity(browserIntent);
        }
        if(type == 1)
        {
            Intent localIntent = new Intent("MyBrowserFBLogin");
            localIntent.putExtra("FBLoginUrl", url);
            main.sendBroadcast(localIntent);
        }
        return 0;
    }

    @JavascriptInterface
    public int openIntBrowserWithParams(String params) {
        String url_t = "";
        String share_url_t = "";
        String header_t = "";
        int back_type = 0;
        int with_back_button = 1;
        int fullscreen = 0;
        try {
            // Each key is optional and missing keys keep the defaults above. Malformed JSON is
            // only logged, so the browser still opens with an empty url and default flags.
            JSONObject jsonObject = (JSONObject) new JSONTokener(params).nextValue();
            if(jsonObject.has("back_type")) {
                back_type = jsonObject.getInt("back_type");
            }
            if(jsonObject.has("surl")) {
                url_t = jsonObject.getString("surl");
            }

            if(jsonObject.has("share_url")) {
                share_url_t = jsonObject.getString("share_url");
            }
            if(jsonObject.has("with_back_button")) {
                with_back_button = jsonObject.getInt("with_back_button");
            }
            if(jsonObject.has("fullscreen")) {
                fullscreen = jsonObject.getInt("fullscreen");
            }
            if(jsonObject.has("header")) {
                header_t = jsonObject.getString("header");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As in openIntBrowser, forcing type to 0 means the MyBrowserActivity launch is the branch
        // that runs.
        type = 0;
        if(type == 0) {
            main.app_is_started = false;
            Intent browserIntent = new Intent(main, MyBrowserActivity.class);
            browserIntent.putExtra("url", url_t);
            browserIntent.putExtra("share_url", share_url_t);
            browserIntent.putExtra("back_type", back_type);
            browserIntent.putExtra("with_back_button", with_back_button);
            browserIntent.putExtra("header", header_t);
            browserIntent.putExtra("fullscreen", fullscreen);
            main.startActivity(browserIntent);
        }
        else if(type == 1)
        {
            Intent localIntent = new Intent("MyBrowserFBLogin");
            localIntent.putExtra("FBLoginUrl", url_t);
            main.sendBroadcast(localIntent);
        }
        return 0;
    }

    @JavascriptInterface
    public int openIntBrowser(String url, String button_url, String header)
    {
        type = 0;
        if(type == 0) {
            main.app_is_started = false;
            Intent browserIntent = new Intent(main, MyBrowserActivity.class);
            browserIntent.putExtra("url", url);
            browserIntent.putExtra("button_url", button_url);
            browserIntent.putExtra("header", header);
            main.startActivity(browserIntent);
        }
        if(type == 1)
        {
            Intent localIntent = new Intent("MyBrowserFBLogin");
            localIntent.putExtra("FBLoginUrl", url);
            main.sendBroadcast(localIntent);
        }
        return 0;
    }


    @JavascriptInterface
    public int openIntBrowserFullScreen(String url)
    {
        main.app_is_started = false;
        Intent browserIntent = new Intent(main, MyBrowserActivity.class);
        browserIntent.putExtra("url", url);
        // "." fills the button_url extra, the same value open_tab_no uses for its url.
        browserIntent.putExtra("button_url", ".");
        browserIntent.putExtra("fullscreen", 1);
        main.startActivity(browserIntent);
        return 0;
    }

    @JavascriptInterface
    public int closeIntBrowser()
    {
        // Ends the browser activity this bridge was created with.
        MyBrowser.finish();
        return 0;
    }

    @JavascriptInterface
    public String get_session_id()
    {
        return main.session_id;
    }


    @JavascriptInterface
    public int get_tabNo()
    {
        return tabNo;
    }

    @JavascriptInterface
    public int update_codebase(String url)
    {
        return 0;
    }

    @JavascriptInterface
    public String loginFacebook()
    {
        main.app_is_started = false;
        Intent browserIntent = new Intent(main, FBLoginActivity.class);
        browserIntent.putExtra("idAccount", main.idAccount);
        browserIntent.putExtra("fblogin_host", main.config.fblogin_host);

        main.startActivity(browserIntent);
        return "ok";
    }

    @JavascriptInterface
    public void finish()
    {
        main.finish();
    }

    @JavascriptInterface
    public int saveInFile(String fname, String fdata)
    {
        storage.writeToSDFile(fname, fdata);
        return 0;

    }

    @JavascriptInterface
    public String loadFromFile(String fname)
    {
        // "-1" acts as a no-file name and gets the same {"return":-1} reply as a failed read.
        if(!fname.equals("-1"))
        {
            String resf = storage.readFromSDFile(fname);
            if(resf == null)
                return "{\"return\":-1}";

            return resf;
        }

        return "{\"return\":-1}";
    }

    @JavascriptInterface
    public void showToast(String toast)
    {
        Toast.makeText(main, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public int mainExecJavaScript(String script)
    {
        // The script is passed as a broadcast extra, so the main activity's receiver runs it
        // rather than this bridge.
        Intent localIntent = new Intent("MainExecJavaScript");
        localIntent.putExtra("jscript", script);
        main.sendBroadcast(localIntent);
        return 0;
    }

    @JavascriptInterface
    public int open_tab_with_url(int TabNo, String turl)
    {
        Intent localIntent = new Intent("Open_Tab_With_Url");
        localIntent.putExtra("url", turl);
        localIntent.putExtra("tab_no", TabNo);
        main.sendBroadcast(localIntent);

        return 0;
    }

    @JavascriptInterface
    public int open_tab_no(int TabNo)
    {
        // Reuses the Open_Tab_With_Url broadcast with "." as the url, only switching tabs.
        Intent localIntent = new Intent("Open_Tab_With_Url");
        localIntent.putExtra("url", ".");
        localIntent.putExtra("tab_no", TabNo);
        main.sendBroadcast(localIntent);

        return 0;
    }

    @JavascriptInterface
    public int reload_tabNo(int tabNo)
    {
        // tab numbers coming from the page are 1-based
        switch(tabNo - 1)
        {
            // For example, tabNo 3 gives case 2 and marks main.page2 for reload; values outside 1
            // to 5 match no case and change nothing.
            case 0:
            main.page0.reload = true;
                break;
            case 1:
            main.page1.reload = true;
                break;
            case 2:
            main.page2.reload = true;
                break;
            case 3:
            main.page3.reload = true;
                break;
            case 4:
            main.page4.reload = true;
                break;

        }
        return 0;
    }

    @JavascriptInterface
    public int reload_login(String login_data, String login_enum, String account_id)
    {
        Intent localIntent = new Intent("SetTabText");
        // The login text is percent-decoded with Uri.decode and becomes the label of tab 3, which
        // is fixed.
        String resF = Uri.decode(login_data);
        localIntent.putExtra("name", resF);
        localIntent.putExtra("tab_no", 3);
        main.sendBroadcast(localIntent);
        return 0;
    }

    @JavascriptInterface
    public int reloadnow_tabNo(int tabNo)
    {

            Intent localIntent = new Intent("MainReloadBrowser0");
            // The 1-based tab becomes a 0-based byte; for example 1 gives 0, while values past the
            // byte range wrap, so 300 gives 43.
            localIntent.putExtra("show_tabs", (byte)(tabNo - 1));
            main.sendBroadcast(localIntent);

        return 0;
    }


    @JavascriptInterface
    public String get_tabUrl()
    {
        // Indexes config.hosts with this bridge's own tabNo, so that field must be a valid index
        // into the array.
        return main.config.hosts[tabNo];
    }

    @JavascriptInterface
    public String send_httpRequest_for_image(String path, String filename, String tag) {
        return "";
    }

    @JavascriptInterface
    public String download_png_file(String path, String filename) {
        return "";
    }

    @JavascriptInterface
    public void startLocation() {
    }
}
