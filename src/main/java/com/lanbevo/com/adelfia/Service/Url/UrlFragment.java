package com.lanbevo.com.adelfia.Service.Url;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbevo.com.adelfia.R;

/**
 * Shows the page whose address comes in the "urlDestination" argument, as UrlActivity does for
 * its own extra.
 */
public class UrlFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_url, container, false);
        // Without arguments, no page loads.
        if (getArguments() != null) {
            String url = getArguments().getString("urlDestination");
            Log.v("GINGU", "APRI LA DESTINAZIONE:" + url);
            WebView view = (WebView) rootView.findViewById(R.id.contentUrl);
            view.setWebViewClient(new WebViewClient());
            view.loadUrl(url);
        }
        return rootView;
    }
}
