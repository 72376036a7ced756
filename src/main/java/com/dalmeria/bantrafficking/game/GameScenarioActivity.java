/*
 * Shows one game scenario inside a WebView. __ShowScenario swaps in the game__scenario layout,
 * hides the header, enables JavaScript and loads the given link, then hides the progress view once
 * the page finishes. Page script reaches a JavaScriptInterface instance under the name
 * JSInterface, whose finish method closes this activity. CharacterListAdapter requests this
 * through the action name ShowScenario with a link and scenario id.
 */
package com.dalmeria.bantrafficking.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.R;

@SuppressLint("SetJavaScriptEnabled")
public class GameScenarioActivity extends AppActivity
{
    private int id;

    @SuppressLint("JavascriptInterface")
    public void __ShowScenario(String link, Integer scenario_id)
    {
        {
            setContentView(R.layout.game__scenario);
            Header.hideHeader(this);

            final WebView webView = findViewById(R.id.web_view);
            // The client is set before loadUrl so onPageFinished is already in place for the first
            // load; it hides web_progress from the activity layout, not from the WebView.
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView webView, String url)
                {
                    super.onPageFinished(webView, url);
                    findViewById(R.id.web_progress).setVisibility(View.GONE);
                }
            });
            // scenario_id arrives as Integer and is unboxed into the int constructor parameter, so
            // a null scenario_id throws NullPointerException here.
            JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this, scenario_id);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Registered before loadUrl so the object exists when the page script runs; script
            // calls JSInterface.finish() to end the activity.
            webView.addJavascriptInterface(javaScriptInterface, "JSInterface");
            webView.loadUrl(link);
        }
    }

    public class JavaScriptInterface
    {
        private final Activity activity;
        public int loadScenario;

        public JavaScriptInterface(Activity activity, int scenario_id)
        {
            this.activity = activity;
            loadScenario = scenario_id;
        }

        @JavascriptInterface
        public void finish()
        {
            activity.finish();
        }
    }
}
