/*
 * Shows one page inside the app, set up entirely from its start intent: URL, header text, optional
 * share and action buttons, fullscreen mode and how Back behaves. Its WebView gets a bridge tied
 * to MainActivity.running and to this activity, so a page here can call the same bridge methods as
 * a tab. Barcode scans started here come back to this page through MainActivity's static scan
 * helpers.
 */
package com.talnonix.infea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

/** The in-app browser: a header (back, title, share, action) over a WebView that holds the bridge. */
public class MyBrowserActivity extends Activity implements View.OnClickListener {
    WebView web;
    private int back_type;
    private String share_url, button_url;
    private String scan_args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean fullscreen = intent.getIntExtra("fullscreen", 0) == 1;
        if (fullscreen) {
            // Window features must be requested before setContentView, so fullscreen is settled
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_browser);
        back_type = intent.getIntExtra("back_type", 0);

        web = findViewById(R.id.web);
        TabPage.join(web, new WebAppInterface(MainActivity.running, -1, this, 1));

        findViewById(R.id.header).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("header"));

        share_url = intent.getStringExtra("share_url");
        button_url = intent.getStringExtra("button_url");
        show(R.id.back_button, intent.getIntExtra("with_back_button", 1) != 0);
        show(R.id.share_button, share_url != null && !share_url.isEmpty());
        // "." counts as no action URL and hides the button; BrowserTest passes "." to get only the
        // back button.
        show(R.id.action_button, button_url != null && !button_url.isEmpty() && !button_url.equals("."));

        web.loadUrl(intent.getStringExtra("url"));
    }

    private void show(int id, boolean shown) {
        View view = findViewById(id);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Every button gets this listener, hidden ones too; onClick tells them apart by id and
        // treats anything not back or share as the action button.
        view.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.back_button)
            onBackPressed();
        else if (v.getId() == R.id.share_button)
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share_url), null));
        else
            web.loadUrl(button_url);
    }

    @Override
    public void onBackPressed() {
        // back_type 1 walks back through the page's history and closes only when there is none;
        // any other value closes at once.
        if (back_type == 1 && web.canGoBack())
            web.goBack();
        else
            finish();
    }

    /**
     * There is no QR variant here, so a scan started from this page always answers through
     * onBarcodeScanned.
     */
    public void scanBar(View v, String type, int time_stap) {
        scan_args = MainActivity.scanArgs(type, time_stap);
        startActivityForResult(MainActivity.scanIntent(type), MainActivity.SCAN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String script = MainActivity.scanAnswer(scan_args, requestCode, resultCode, data);
        if (script != null)
            web.evaluateJavascript(script, null);
    }
}
