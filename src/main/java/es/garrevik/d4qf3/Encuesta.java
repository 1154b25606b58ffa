/*
 * Shows a remote survey page in a WebView under an action bar with an up button, and makes every
 * page load carry the device ID as a uid parameter. The WebViewClient rewrites any URL lacking uid
 * by stopping that load and reloading with the parameter appended, and shows one shared progress
 * dialog while pages load. A small state field lets onPageFinished close the dialog only after a
 * load that started normally, not one that was just redirected. The back key steps back in WebView
 * history only while the original URL contains "#page".
 */
package es.garrevik.d4qf3;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;

import es.garrevik.d4qf.R;

public class Encuesta extends SherlockActivity {
    WebView mWebView;
    /**
     * Shared by the client callbacks; a new dialog is created only when none is showing, so at
     * most one is visible at a time.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.encuesta);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            final private int PAGE_STARTED = 1;

            final private int PAGE_REDIRECTED = 2;

            private int webViewPreviousState;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Marking the state as redirected means a finish reported for the superseded page
                // leaves the dialog open; returning true tells the WebView the app performed the
                // load itself.
                webViewPreviousState = PAGE_REDIRECTED;
                if (dialog == null || !dialog.isShowing())
                    dialog = ProgressDialog.show(Encuesta.this, "", "Cargando datos con la EJM...", true, true);
                mWebView.loadUrl(urlNewString);
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewPreviousState = PAGE_STARTED;
                // Example: ".../calameo.php" becomes ".../calameo.php?uid=<id>", and ".../x?a=1"
                // becomes ".../x?a=1&uid=<id>". The reload starts again with uid present, so it is
                // not rewritten a second time.
                if(!url.contains("&uid") && !url.contains("?uid")) {
                    TelephonyManager tManager = (TelephonyManager) Encuesta.this
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String uid = tManager.getDeviceId();
                    view.stopLoading();
                    if(url.contains("?")) {
                        url = url+"&uid="+uid;
                    }else {
                        url = url+"?uid="+uid;
                    }
                    Log.d("Url", url);
                    view.loadUrl(url);
                }


                if (dialog == null || !dialog.isShowing())
                    dialog = ProgressDialog.show(Encuesta.this, "", "Cargando datos con la EJM...", true, true);


            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // After a redirect the flag stays PAGE_REDIRECTED until the next onPageStarted, so
                // only a finish that follows a real start closes the dialog.
                if (webViewPreviousState == PAGE_STARTED) {
                    dialog.dismiss();
                }

            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.loadUrl("https://encuestas.votaciones.example/calameo.php");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String url = mWebView.getOriginalUrl();

        // indexOf must be greater than 0, so "#page" at position 0 does not count; the URL is null
        // before anything has loaded.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && url != null && (url.indexOf("#page") > 0)) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
