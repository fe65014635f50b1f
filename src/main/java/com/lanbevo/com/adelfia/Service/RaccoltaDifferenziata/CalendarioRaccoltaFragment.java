/*
 * Shows the waste collection calendar for the current location and highlights today's pickup.
 * onCreate posts the getCalendario request. When the reply arrives and the view still exists,
 * fillAdapter reads the days from the "data" array of the reply's first object into the shared
 * giorni list. The entry whose OFFSET is "0" also writes text, colour and a picture into views
 * found in the activity held by Utility. The list is then bound through GiornoAdapter, with the
 * screen width as column width.
 */
package com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class CalendarioRaccoltaFragment extends Fragment {

    /**
     * Cleared at the start of every fillAdapter call and shared with the adapter and the click
     * listener.
     */
    private List<GiornoRaccolta> giorni = new ArrayList<GiornoRaccolta>();

    public CalendarioRaccoltaFragment() {
        // Required empty public constructor
    }

    public static CalendarioRaccoltaFragment newInstance(String param1, String param2) {
        CalendarioRaccoltaFragment fragment = new CalendarioRaccoltaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts here, before onCreateView, so it runs once per fragment instance; a
        // view recreated later does not send another.
        loadData();
    }

    private void fillAdapter(String json) {

        Log.i("GINGU",json);
        giorni.clear();
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Only the "data" array of the reply's first object is read; any other objects in the
            // outer array are ignored.
            jsonArray = jsonArray.getJSONObject(0).getJSONArray("data");
            for(int k=0;k<jsonArray.length();k++) {

                GiornoRaccolta gr = new GiornoRaccolta();
                gr.giorno  = jsonArray.getJSONObject(k).getString("GiornoSettimana");
                // ColoreBidone holds one or two colours separated by a comma. "Giallo, Blu scuro"
                // lowercases to "giallo, blu scuro": the first token gives colore "giallo", and
                // the second, " blu scuro", split on spaces gives colore2 "blu". "Verde" alone
                // gives colore2 "". An empty value, or a second part made only of spaces, makes
                // nextToken throw NoSuchElementException, which ends the loop in the catch below.
                StringTokenizer stColore =  new StringTokenizer(jsonArray.getJSONObject(k).getString("ColoreBidone").toLowerCase(),",");
                gr.colore = stColore.nextToken();
                if(stColore.hasMoreTokens()) {
                    StringTokenizer subTok =  new StringTokenizer(stColore.nextToken()," ");
                    gr.colore2 = subTok.nextToken();
                } else
                    gr.colore2 = "";
                gr.rifiuto  = jsonArray.getJSONObject(k).getString("NomeRifiuto");
                gr.giornoDescr  = jsonArray.getJSONObject(k).getString("ggFormat");
                Log.i("GINGU","COLOR:"+gr.colore+" --- "+gr.colore2);
                giorni.add(gr);

                // OFFSET is compared as text. Every entry equal to "0" rewrites the same views, so
                // the last such entry wins.
                if(jsonArray.getJSONObject(k).getString("OFFSET").equals("0")) {
                    TextView t = (TextView) Utility.mem().ma.findViewById(R.id.txtRaccoltaOggi);
                    // The text has four lines: the formatted day, a fixed label, the waste name in
                    // upper case, and "bidoncino" followed by the first colour only.
                    String txt = gr.giornoDescr+"\n"+"Raccolta prevista\n"+gr.rifiuto.toUpperCase()+"\nbidoncino "+gr.colore;
                    t.setText(txt);

                    // A colour that matches no case leaves the text colour as it already was.
                    switch (gr.colore) {
                        case "giallo" :
                            t.setTextColor(Color.parseColor("#d1cf00"));
                            break;
                        case "rosso" :
                            t.setTextColor(Color.parseColor("#e1361e"));
                            break;
                        case  "blu" :
                            t.setTextColor(Color.parseColor("#1463a0"));
                            break;
                        case "grigio" :
                            t.setTextColor(Color.parseColor("#4b4c54"));
                            break;
                        case "verde" :
                            t.setTextColor(Color.parseColor("#187300"));
                            break;
                        case "marrone" :
                            t.setTextColor(Color.parseColor("#684539"));
                            break;
                        case "nessuno" :
                            t.setTextColor(Color.parseColor("#cccccc"));
                            break;
                    }

                    Resources res = Utility.mem().ma.getResources();
                    // getIdentifier returns 0 when no drawable named "ritiro_" plus the colour
                    // exists, for example no ritiro_giallo for colore "giallo"; that 0 selects the
                    // branch below.
                    int resID = res.getIdentifier("ritiro_"+gr.colore , "drawable",  Utility.mem().ma.getPackageName());

                    Log.i("GINGU","RITIRO:"+resID);
                    ImageView img = (ImageView) Utility.mem().ma.findViewById(R.id.imgRaccolta);
                    // Without a picture for the first colour, re-parses ColoreBidone, strips spaces
                    // from the second token and shows that colour's picture. Without a comma
                    // colore2 stays "" and no picture is set.
                    if(resID==0) {
                        StringTokenizer stColore2 =  new StringTokenizer(jsonArray.getJSONObject(k).getString("ColoreBidone").toLowerCase(),",");
                        Log.i("GINGU",jsonArray.getJSONObject(k).getString("ColoreBidone").toLowerCase());
                        gr.colore = stColore2.nextToken();
                        if(stColore2.hasMoreTokens())
                            gr.colore2 = stColore2.nextToken().replace(" ", "");
                        img.setImageResource(res.getIdentifier("ritiro_"+gr.colore2 , "drawable",  Utility.mem().ma.getPackageName()));
                    } else
                        img.setImageResource(resID);
                }

            }
        } catch (Exception e) {
            // Any parse error stops the loop. Days already added stay in giorni and are still
            // bound below. A tokenizer's exception has no message, so the exception itself is logged.
            Log.i("ERRORE JsonARRAY",e.toString());
        }


        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // wCol is the full display width in pixels.
        int wCol = size.x;

        // The list is looked up in the activity rather than in this fragment's view.
        final ListView lv = (ListView) Utility.mem().ma.findViewById(R.id.listViewGiorni);
        lv.setAdapter(new GiornoAdapter(Utility.mem().ma, giorni,wCol));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final GiornoRaccolta item = giorni.get(position);

            }
        });

    }

    private void loadData() {

        if (!Utility.mem().hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // IDLocation goes in the POST body here, while the action name stays in the URL.
        params.add("IDLocation", Utility.mem().location);
        client.post(Utility.mem().urlService+"?action=getCalendario",params ,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU",responseString);
                // A screen already left has no views to fill.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_calendario_raccolta, container, false);
        // Only this label is filled when the view is inflated; the day list and today's views are
        // filled later by fillAdapter.
        TextView txtCerca = (TextView) v.findViewById(R.id.txtInfoCerca);
        txtCerca.setText(Utility.mem().getLbl("INFOCERCARACCOLTADIFF"));
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }
}
