/*
 * Shows two lists of pharmacies. The on-duty list is loaded through CityGram, which receives this
 * fragment and is given buildFarmacieDiTurno to feed a JSON array into a TurniFarmacieAdapter. The
 * list of other pharmacies is fetched by POST for service 2 and bound through a TimelineAdapter in
 * fillAdapter. Both loads start in onCreateView, and both results find their views through the
 * activity held in Utility.mem(). The items field backs only the second list and its click
 * handler, while the on-duty build uses its own local list.
 */
package com.lanbevo.com.adelfia.Service.FarmaciaTurno;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.AdjustableListView;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.Home.TimelineAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FarmaciaFragment extends Fragment {
    private List<ItemTimeline> items=new ArrayList<>();

    /**
     * Neither parameter is stored; the fragment only gets an empty argument bundle.
     */
    public static FarmaciaFragment newInstance(String param1, String param2) {
        FarmaciaFragment fragment = new FarmaciaFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    public FarmaciaFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_farmacia, container, false);
        // Both requests start before the view is returned and attached. Their results find the
        // lists through the activity; the other pharmacies are dropped once this view is gone.
        loadFarmacieDiTurno();
        loadAltreFarmacie();
        return v;

    }


    /**
     * Rebuilds items from a JSON array string. A parse failure is logged and keeps the elements
     * read before it, for example elements 0 to 2 when element 3 throws. The adapter then gets
     * both hideType and hideAction set before the list is bound.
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
        // The screen width in pixels from Display.getSize is passed to the adapter.
        int width = size.x;
        // The list is looked up in the activity, not in this fragment's view, so the fragment's
        // layout must be attached when the response arrives.
        ListView listAltreFarmacie=(ListView)  Utility.mem().ma.findViewById(R.id.listAltreFarmacie);

        TimelineAdapter adapter=new TimelineAdapter( Utility.mem().ma,items,width,R.layout.timeline_list_layout);
        adapter.hideType=true;
        adapter.hideAction=true;
        listAltreFarmacie.setAdapter(adapter);


        listAltreFarmacie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU","CLICCATOOO");
                ItemTimeline selected= items.get(i);


            }
        });
    }

    /**
     * Works the same way as the events request, but with a fixed IDService=2 and no category
     * filter. When there is no connectivity, the no-connection message is shown first.
     */
    private void loadAltreFarmacie(){
        if(!Utility.hasConnectivity(Utility.mem().ma,true)){
            Utility.mem().showMSG( Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        }
        AsyncHttpClient client = new AsyncHttpClient(80, 443);

        RequestParams paramstk = new RequestParams();
        // Everything travels in the query string, with an empty paramstk body, asking for the
        // first 50 entries.
        client.post(Utility.mem().urlService+"?action=getResourceList&IDLocation=" +  Utility.mem().location+ "&IDLang=" +  Utility.mem().lang+"&start=0&limit=50&IDService=2", paramstk, new TextHttpResponseHandler()  {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString){
                        Log.i("GINGU",  "RESULT:" + responseString + Utility.mem().urlService);
                        if (getView() == null) return;
                        fillAdapter(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure is only logged and the list is left as it was.
                        Log.i("GINGU",  "ERROR");

                    }
                });
    }


    /**
     * Passing this lets CityGram hand its result back through buildFarmacieDiTurno.
     */
    private void loadFarmacieDiTurno(){
        CityGram cg=new CityGram();
        cg.loadFarmacieDiTurno(this);
    }

    /**
     * Each element is parsed inside its own try, so a bad element is skipped and the rest are
     * kept. For example, with 4 elements where element 1 throws, the list gets 3 rows. The local
     * items list shadows the field, so the other-pharmacies list is not touched.
     */
    public void buildFarmacieDiTurno( JSONArray jArr){

        List<ItemTimeline> items=new ArrayList<>();
        for(int k=0;k<jArr.length();k++){
            try{
                ItemTimeline itemTL=new ItemTimeline();
                itemTL.loadData(jArr,k);
                items.add(itemTL);
            }catch(Exception e){
                Log.i("CITYGRAM","Errore parse farmacie di turno");
            }

        }

        // The test uses the raw array length, not the parsed count. An array whose elements all
        // fail to parse therefore keeps the normal title but shows no rows.
        if(jArr.length()==0){
            TextView txtTitleFarmacia=(TextView)Utility.mem().ma.findViewById(R.id.txtTitleFarmacia);
            txtTitleFarmacia.setText(Utility.mem().getLbl("NESSUNAFARMACIADITURNOIMPOSTATA"));
            txtTitleFarmacia.setTextColor(Color.GRAY);



        }

        TurniFarmacieAdapter adapter=new TurniFarmacieAdapter(Utility.mem().ma,items,0);
        // The cast needs the layout to declare listFarmacieDiTurno as an AdjustableListView; any
        // other view type throws ClassCastException.
        AdjustableListView listFarmacieDiTurno=(AdjustableListView)Utility.mem().ma.findViewById(R.id.listFarmacieDiTurno);
        listFarmacieDiTurno.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
