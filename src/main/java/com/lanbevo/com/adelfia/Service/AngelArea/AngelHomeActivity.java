/*
 * Builds the list of report categories for the current location by asking the service for its
 * ANGEL section. onCreate fills the static texts, then initData posts a getServiceList request.
 * When the response arrives, the Category array of the ANGEL entry goes to fillIn. fillIn turns
 * each entry into an AngelAction, appends it to items and attaches an AngelActionAdapter to the
 * list view. The adapter and the item click listener read the same items list.
 */
package com.lanbevo.com.adelfia.Service.AngelArea;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.AdjustableListView;
import com.lanbevo.com.adelfia.Core.AngelAction;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AngelHomeActivity extends AppCompatActivity {


    /**
     * Filled only by fillIn; the adapter keeps this same list, so rows are indexed by their
     * position in it.
     */
    private List<AngelAction> items = new ArrayList<AngelAction>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_home);
        initControls();
        initData();

        getSupportActionBar().setTitle(Utility.mem().locationName + " - " + Utility.mem().getLbl("ANGELAREA"));

    }


    private void initControls(){

        TextView txtDescr = (TextView) findViewById(R.id.txtDescrAngel);
        txtDescr.setText(Utility.mem().getLbl("DESCRANGEL"));

        TextView txtNome = (TextView) findViewById(R.id.txtNome);
        // Shows the logged-in user as surname followed by first name.
        txtNome.setText(Utility.mem().getUserLogged().cognome + " " + Utility.mem().getUserLogged().nome);
    }

    private void initData(){

        // The no-connection message does not stop the request below, which is still sent.
        if(!Utility.hasConnectivity(Utility.mem().ma,true)){

            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        // false leaves the library's fixNoHttpResponseException option off; 80 and 443 are the
        // HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        RequestParams params = new RequestParams();
        params.add("action","getServiceList");
        params.add("IDLang", Utility.mem().lang);
        params.add("IDLocation", Utility.mem().location);
        params.add("inSection", "ANGEL");
        client.post(Utility.mem().urlService, params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("GINGU",response);


                try {

                    // The response is read as a JSON array of sections, each with a Name. Only the
                    // first entry named ANGEL is used, and its Category array feeds the list. With
                    // no such entry, fillIn is never called and the list never gets an adapter.
                    JSONArray ja=new JSONArray(response);

                    for(int indi=0;indi<ja.length();indi++){
                        String name= ja.getJSONObject(indi).getString("Name");

                        if(name.equals("ANGEL")){

                            JSONArray jaC=ja.getJSONObject(indi).getJSONArray("Category");

                            fillIn(jaC);
                            break;
                        }

                    }

                }catch (Exception e){

                    Log.i("ERR angel",e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                Log.i("GINGU","ERROR");
            }
        });


    }

    private void fillIn(JSONArray ja){
        try {
            // If parsing fails partway, the entries already added stay in items, but the catch
            // skips the adapter setup below.
            for (int indi = 0; indi < ja.length(); indi++) {

                String nome = ja.getJSONObject(indi).getString("Name");
                int IDCategory = ja.getJSONObject(indi).getInt("IDCategory");

                AngelAction aAct = new AngelAction();
                aAct.id=IDCategory;
                aAct.name=nome;

                Log.i("GINGU","CAT:"+nome);
                items.add(aAct);

            }
            AdjustableListView listView = (AdjustableListView) findViewById(R.id.listActionAngel);
            listView.setAdapter(new AngelActionAdapter(this, items, 0));

            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                Log.i("GINGU","CLICCATOOO");
                AngelAction item= items.get(position);

                }
        });

        }catch (Exception e){

            Log.i("ERR farmacieDiTurno",e.getMessage());
        }
    }


}
