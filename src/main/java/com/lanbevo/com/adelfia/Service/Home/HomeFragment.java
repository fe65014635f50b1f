/*
 * Fetches timeline entries from the remote service for the stored location and language, parses
 * them into ItemTimeline objects and lists them through TimelineAdapter. onCreateView starts
 * loadData, whose asynchronous POST hands the response body to fillAdapter if the fragment still
 * has a view. The same items list is shared by fillAdapter, the adapter and the click listener, so
 * every load clears and refills that one list object.
 */
package com.lanbevo.com.adelfia.Service.Home;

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

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends Fragment {

    /**
     * One list instance for the fragment's lifetime; each adapter built in fillAdapter wraps this
     * same object.
     */
    private List<ItemTimeline> items = new ArrayList<ItemTimeline>();

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Rebuilds the list from the response body, one ItemTimeline per array element. If the string
     * is not a JSON array, the list stays empty and an empty adapter is still installed; per-item
     * parse errors are absorbed inside ItemTimeline.loadData, so a bad element still adds a partly
     * filled item.
     */
    private void fillAdapter(String jsondata){


        items.clear();

        JSONArray jArray = null;
        try {
            jArray = new JSONArray(jsondata);
            for (int i=0; i<jArray.length() ; i++){
                ItemTimeline item = new ItemTimeline();
                item.loadData(jArray,i);
                items.add(item);
            }
        }
        catch (Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

        // The full display width in pixels becomes the adapter's column width, which only the grid
        // layout uses.
        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;


        // Found through the activity rather than this fragment's view, so the fragment view must
        // already be attached; onSuccess checks getView() first.
        ListView lst = (ListView) Utility.mem().ma.findViewById(R.id.lvHome);
        TimelineAdapter adapter = new TimelineAdapter(Utility.mem().ma,items,width,R.layout.timeline_list_layout);


        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU","CLICCATOOO");
                final ItemTimeline item = items.get(i);
            }
        });

    }

    private void loadData(){
        /*
        * CHECK CONNETION*/
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient clientHttp = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // Current time in whole seconds, sent as ts so each request URL is distinct.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        // All parameters travel in the query string and the POST body is empty; start=0 with
        // limit=50 asks for the first 50 entries.
        clientHttp.post(Utility.mem().urlService+"?action=getTimeline&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang+"&start=0&limit=50&ts="+ts, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                Log.i("GINGU", "RESULT:" + result + Utility.mem().urlService);
                // By default the handler runs on the thread that issued the request, so
                // fillAdapter may touch views here, unless the screen was left meanwhile.
                if (getView() == null) return;
                fillAdapter(result);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable t) {
                // Failures are only logged, and the list keeps whatever it showed before.
                Log.i("GINGU","ERROR");
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The request is started while the view is still being created; its result arrives later
        // through onSuccess.
        loadData();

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
