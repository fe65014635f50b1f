/*
 * Shows a web page in the app: onCreate loads the "urlDest" extra into the contentUrl WebView and
 * sets "name" as title; without extras nothing loads.
 */
package com.lanbevo.com.adelfia.Service.Url;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbevo.com.adelfia.R;

public class UrlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            String url = bundle.getString("urlDest");
            setUrl(url);
            String name = bundle.getString("name");
            setTitle(name);
        }
    }

    public void setUrl(String url) {
        Log.v("GINGU", "APRI LA DESTINAZIONE:" + url);
        WebView view = (WebView) findViewById(R.id.contentUrl);
        // A plain WebViewClient keeps link navigation inside this WebView rather than an external
        // browser.
        view.setWebViewClient(new WebViewClient());
        view.loadUrl(url);
    }
}
