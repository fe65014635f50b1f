/*
 * Shows a list of events fetched from the remote service. onCreate sends one POST that asks for up
 * to 50 resources of service 4 for the current location and language, optionally narrowed to one
 * category. On success the JSON array text is parsed into ItemTimeline objects. These are bound to
 * a list that is found through the activity held in Utility.mem(), using a TimelineAdapter sized
 * to the screen width. The items field is shared by the parser and the click handler, and each
 * parse clears it first.
 */
package com.lanbevo.com.adelfia.Service.Eventi;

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

public class EventiFragment extends Fragment {
    private List<ItemTimeline> items=new ArrayList<>();
    /**
     * A value of -1 means no category filter, and any other value adds an IDCategory parameter to
     * the query. The request is built in onCreate, so the value only counts if it is set before
     * the fragment is created.
     */
    public int idCategory=-1;



    public EventiFragment() {
    }


    /**
     * Neither parameter is stored; the fragment only gets an empty argument bundle.
     */
    public static EventiFragment newInstance(String param1, String param2) {
        EventiFragment fragment = new EventiFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request starts before the view exists. The response finds the list through the
        // activity, and is dropped when this fragment has no view by the time it arrives.
        loadEventi();

    }

    /**
     * Rebuilds items from a JSON array string, reading each element with ItemTimeline.loadData at
     * index k. If the text is not an array, or one element throws, the exception is logged and
     * items keeps what was parsed before it. For example, a failure at element 3 leaves elements 0
     * to 2, and the list is bound anyway.
     */
    private void fillAdapter(String json){
        items.clear();
        try{
            JSONArray jArr=new JSONArray(json);
            for(int k=0;k<jArr.length();k++){
                ItemTimeline itemTL=new ItemTimeline();
                itemTL.loadData(jArr,k);
                items.add(itemTL);
            }
        }catch(Exception e){
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }


        //set adapter
        Display display =  Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen width in pixels, as filled in by Display.getSize, is passed to the adapter.
        int width = size.x;
        // The list is looked up in the activity rather than in this fragment's view, so the
        // fragment's layout must already be part of the activity's hierarchy.
        ListView listEvent=(ListView)  Utility.mem().ma.findViewById(R.id.listEvent);


        TimelineAdapter adapter=new TimelineAdapter( Utility.mem().ma,items,width, R.layout.eventi_list_layout);
        adapter.hideType=true;
        listEvent.setAdapter(adapter);


        listEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU","CLICCATOOO");
                ItemTimeline selected= items.get(i);


            }
        });
    }

    /**
     * When there is no connectivity, a message built from the TITLENOCONN and DESCRNOCONN labels
     * is shown before the request line is reached.
     */
    private void loadEventi(){
        if(!Utility.hasConnectivity(Utility.mem().ma,true)){
            Utility.mem().showMSG( Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        }
        // The two arguments set the ports used for HTTP and HTTPS.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        RequestParams paramstk = new RequestParams();
        String hookCategory="";
        // For example, idCategory 7 adds "&IDCategory=7", while -1 leaves the suffix empty.
        if(idCategory!=-1)hookCategory="&IDCategory="+idCategory;
        // All parameters travel in the query string and paramstk stays empty. start=0 with
        // limit=50 asks for the first page of at most 50 entries.
        client.post(Utility.mem().urlService+"?action=getResourceList&IDLocation=" +  Utility.mem().location+ "&IDLang=" +  Utility.mem().lang+"&start=0&limit=50&IDService=4"+hookCategory, paramstk, new TextHttpResponseHandler()  {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString){
                        Log.i("GINGU",  "RESULT:" + responseString + Utility.mem().urlService);
                        if (getView() == null) return;
                        fillAdapter(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure is only logged, so the list keeps whatever adapter it had.
                        Log.i("GINGU",  "ERROR");

                    }
                });
    }


    /**
     * Only the layout is inflated here; rows arrive later through fillAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_eventi, container, false);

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
