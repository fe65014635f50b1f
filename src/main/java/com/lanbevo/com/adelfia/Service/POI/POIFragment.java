/*
 * Shows points of interest as map markers and as a list. Creating the view starts an asynchronous
 * map load, and only when the map is ready does loadData post the resource query. Its reply goes
 * to fillAdapter, which needs the map to place markers. fillAdapter rebuilds the shared items
 * list, fits the camera around the markers and binds that list to a ListView found in the activity
 * held by Utility.
 */
package com.lanbevo.com.adelfia.Service.POI;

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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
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

public class POIFragment extends Fragment {

    /**
     * Set in onMapReady and read by fillAdapter, so fillAdapter must not run before the map is
     * ready.
     */
    private GoogleMap map;
    /**
     * Cleared and refilled by each fillAdapter call; the adapter and the click listener read this
     * same list.
     */
    private List<ItemTimeline> items = new ArrayList<ItemTimeline>();

    public POIFragment() {
        // Required empty public constructor
    }

    public static POIFragment newInstance(String param1, String param2) {
        POIFragment fragment = new POIFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_poi2, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapPOI);
        // loadData starts from the ready callback rather than here, so the map field is set before
        // any reply can reach fillAdapter.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                loadData();
            }
        });

        return rootView;
    }


    private void fillAdapter(String json) {

        items.clear();
        // Each item's addMarker receives this builder, and the camera is later fitted to whatever
        // bounds it has gathered.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemTimeline itemTL = new ItemTimeline();
                itemTL.loadData(jsonArray,i);
                itemTL.addMarker(map,builder);
                items.add(itemTL);
            }

            // With no point included, build() throws IllegalStateException, for example on an
            // empty reply array. The outer catch then skips the camera, and the list is still
            // bound, empty.
            LatLngBounds bounds = builder.build();
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // Padding is one percent of the screen width, truncated: a 1080 pixel wide screen
            // gives 10.8, so 10 pixels.
            int padding = (int)(widthPixels * 0.01);
            try {
                // An explicit width and a 300 pixel height let the bounds update be built without
                // waiting for the map view's own layout.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, widthPixels, 300, padding);
                map.animateCamera(cu);
            } catch (Exception e) {
                Log.i("ERRORE JsonARRAY", e.getMessage());
            }

        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }

        // The full display width in pixels is handed to the adapter as its column width.
        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int wCol = size.x;

        // The list is looked up in the activity, not in rootView, so it has to be part of the
        // activity's current layout when the reply arrives.
        final ListView lv = (ListView) Utility.mem().ma.findViewById(R.id.listViewPOI);
        TimelineAdapter ca = new TimelineAdapter(Utility.mem().ma, items, wCol,R.layout.timeline_list_layout_small);
        ca.hideType=true;
        lv.setAdapter(ca);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.i("GINGU", "CLICCATOOO");
                final ItemTimeline item = items.get(position);

            }
        });

    }



    private void loadData() {

        if (!Utility.mem().hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // The arguments turn fixNoHttpResponseException off and set HTTP port 80 and HTTPS port
        // 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // All values travel in the URL, so params stays empty; start 0 with limit 50 asks for the
        // first page of results.
        client.post(Utility.mem().urlService + "?action=getResourceList" +
                        "&IDLocation=" + Utility.mem().location +
                        "&IDLang=" + Utility.mem().lang +
                        "&start=0" +
                        "&limit=50" +
                        "&IDService=11",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("GINGU", "RESULT:" + responseString + Utility.mem().urlService);
                        // A screen already left has no list to fill.
                        if (getView() == null) return;
                        fillAdapter(responseString);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.i("GINGU", "ERROR");
                    }
                });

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
