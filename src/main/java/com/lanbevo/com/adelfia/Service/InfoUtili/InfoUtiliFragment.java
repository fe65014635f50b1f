/*
 * Shows a grid of timeline entries fetched from the service's resource list. onCreate sends one
 * POST whose query string carries the location, language, a fixed window of 50 entries from offset
 * 0 and a service id. The success handler passes the reply text to fillAdapter, which rebuilds the
 * items list from the JSON array, sizes the grid columns from the screen width and installs a
 * TimelineAdapter over that list. Views are found through the activity held by Utility.mem(), not
 * through this fragment's own root view.
 */
package com.lanbevo.com.adelfia.Service.InfoUtili;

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
import android.widget.GridView;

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

public class InfoUtiliFragment extends Fragment {
    private List<ItemTimeline>items = new ArrayList<ItemTimeline>();
    public InfoUtiliFragment() {
        // Required empty public constructor
    }

    public static InfoUtiliFragment newInstance(String param1, String param2) {
        InfoUtiliFragment fragment = new InfoUtiliFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView. fillAdapter finds the grid through the activity,
        // so a response that comes while this fragment has no view is dropped.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info_utili, container, false);
    }
    /**
     * items is cleared first, so a second response replaces the grid's entries instead of adding
     * to them. If parsing fails partway, the catch logs the error and the grid is still built from
     * the entries added before the failure.
     */
    private void fillAdapter(String json){
        items.clear();
        try {
            JSONArray arrList = new JSONArray(json);


            for (int pos = 0; pos < arrList.length(); pos++) {
              ItemTimeline itemTimeline = new ItemTimeline();
                itemTimeline.loadData(arrList,pos);
                items.add(itemTimeline);
            }
        }catch(Exception err){
            Log.i("ERRORE JsonARRAY",err.getMessage());
        }
        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each thumbnail gets a quarter of the screen width and each column is 10 px narrower than
        // that; for example, a 1080 px screen gives thumbsize 270 and columns 260 px wide.
        int thumbsize = width / 4;
        GridView gridview = (GridView) Utility.mem().ma.findViewById(R.id.gridViewInfo);
        gridview.setColumnWidth(thumbsize - 10);
        TimelineAdapter adapter=new TimelineAdapter(Utility.mem().ma,items,thumbsize, R.layout.timeline_grid_layout);
        adapter.hideType=true;
        adapter.hideAction=true;
        // The adapter holds the same list the click listener indexes, so a clicked position maps
        // straight to items.get(position).
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("GINGU","CLICCATOOO");

                ItemTimeline item = items.get(position);
            }
        });
      }
    private void loadData(){
        // The check only shows a message; the request below is still sent when there is no
        // connection.
        if (!Utility.hasConnectivity(Utility.mem().ma,true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }

        // The two numbers are the plain HTTP and HTTPS ports given to the client.
        AsyncHttpClient clientInstance = new AsyncHttpClient(false, 80, 443);
        RequestParams oParams = new RequestParams();

        // Every value travels in the URL query string as concatenated text, so oParams stays empty
        // and the body carries nothing.
        clientInstance.post(Utility.mem().urlService+"?action=getResourceList&IDLocation="+Utility.mem().location+"&IDLang="+Utility.mem().lang+"&start=0&limit=50&IDService=6", oParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU", "RESULT:"+res+Utility.mem().urlService);
                if (getView() == null) return;
                fillAdapter(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A failure is only logged; the grid keeps whatever it showed before, which is
                // nothing on the first load.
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
