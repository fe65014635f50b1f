/*
 * Shows up to 50 resources of service 5 from the remote service, optionally filtered by category,
 * in a list. onCreate calls loadEventi, which sends the request with every value in the query
 * string. On success the response text goes to fillAdapter, which parses the JSON array into
 * ItemTimeline objects and binds them to the list view in the activity held by Utility.mem().ma,
 * sized by the screen width. The items list is shared between fillAdapter and the click listener,
 * which reads it by position. idCategory is read only when the query is built in onCreate, so it
 * must be set before then.
 */
package com.lanbevo.com.adelfia.Service.AreaCommerciale;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.Home.TimelineAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fragment con lista eventi
 */

public class AreaCommercialeFragment extends Fragment {

    /**
     * Rebuilt on each successful response; the click listener indexes it by list position, so it
     * must hold exactly what the adapter shows.
     */
    private List<ItemTimeline> items = new ArrayList<>();
    /**
     * -1 means no category filter; any other value is appended to the query, e.g. 7 adds
     * "&IDCategory=7".
     */
    public int idCategory = -1;

    /**
     * Neither parameter is stored; the arguments bundle stays empty.
     */
    public static AreaCommercialeFragment newInstance(String param1, String param2) {
        AreaCommercialeFragment fragment = new AreaCommercialeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AreaCommercialeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists; the list view is looked up only when the
        // response arrives.
        loadEventi();
    }

    private void fillAdapter(String jsonString) {
        // Cleared first so a later response replaces the list instead of appending to it.
        items.clear();
        try {
            // An element that fails to load stops the loop but keeps the items before it, and the
            // list below is still bound; a response that is not an array binds an empty list.
            JSONArray arrJson = new JSONArray(jsonString);
            for (int i = 0; i < arrJson.length(); i++) {
                ItemTimeline itm = new ItemTimeline();
                itm.loadData(arrJson,i);
                items.add(itm);
            }
        }
        catch (Exception ex) {
            Log.i("ERRORE JsonARRAY", ex.getMessage());
        }

        // Screen width in pixels, passed to the adapter.
        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point spaceSize = new Point();
        display.getSize(spaceSize);
        int w = spaceSize.x ;

        // Looked up through the activity rather than the fragment's own view.
        ListView lst = (ListView)Utility.mem().ma.findViewById(R.id.listEvent);
        TimelineAdapter adapter = new TimelineAdapter(Utility.mem().ma, this.items,w, R.layout.timeline_list_layout);
        adapter.hideType = true;
        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                Log.i("GINGU","CLICCATOOO");
                // getting values from selected ListItem
                ItemTimeline item = items.get(pos);
            }
        });

    }

    private void loadEventi() {
        // This only shows a message; the request below is still sent, and a failure then lands in
        // onFailure.
        if (!Utility.mem().hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        // First argument false leaves the no-response workaround off; 80 and 443 are the HTTP and
        // HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        String idCategoryParam = "";
        if (idCategory != -1 ) {
            idCategoryParam = "&IDCategory=" + idCategory;
        }
        // Paging is fixed to the first 50 entries; params stays empty because everything travels
        // in the URL, e.g. "...&IDLocation=<location>&IDLang=<lang>&start=0&limit=50&IDService=5".
        client.post(Utility.mem().urlService + "?action=getResourceList&IDLocation=" + Utility.mem().location + "&IDLang=" + Utility.mem().lang + "&start=0&limit=50&IDService=5" + idCategoryParam, params,
                new TextHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // called when response HTTP status is "200 OK"
                        Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);
                        // The callback runs on the thread that started the request, here the main
                        // thread, so fillAdapter can touch views. A screen already left has none.
                        if (getView() == null) return;
                        fillAdapter(responseString);

                    }

                    // Only logs; the list keeps whatever it showed before.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        Log.i("GINGU", "ERROR");
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area_commerciale, container, false);



        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
