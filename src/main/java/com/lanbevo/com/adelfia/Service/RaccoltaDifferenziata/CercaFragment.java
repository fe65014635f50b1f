/*
 * Searches a waste dictionary for the current location and lists the matches. onCreate sends an
 * empty query, and every text change in the search field sends the field's full text as a new
 * query. loadData records each query in ultimaRicerca, and a reply reaches fillAdapter only if its
 * query still equals that field. fillAdapter refills the shared dizionario list from the "data"
 * array of the reply's first object and binds it through DizionarioAdapter. It stops before
 * binding when the activity has no dictionary list.
 */
package com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Dizionario;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CercaFragment extends Fragment {
    /**
     * Argument keys that newInstance uses to store the two parameters and onCreate uses to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private List<Dizionario> dizionario = new ArrayList<Dizionario>();
    /**
     * The text of the latest request; replies to earlier ones are dropped.
     */
    private String ultimaRicerca = "";

    public CercaFragment() {

    }


    public static CercaFragment newInstance(String param1, String param2) {
        CercaFragment fragment = new CercaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.i("GINGU","CIAOOOOO");
        // The first request uses the empty string, which equals ultimaRicerca's starting value, so
        // its reply is shown unless typing has already begun.
        loadData("");
    }

    private void initEvtChangeText(EditText inp) {

        inp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Each keystroke sends a new request without cancelling earlier ones. The list shows
            // only the reply to the latest text, in whatever order the replies arrive.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                loadData(s.toString());
                Log.i("CERCOOOO",s.toString());
            }
        });
    }

    private void fillAdapter(String json) {

        dizionario.clear();
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Only the "data" array of the first object in the reply is read.
            jsonArray = jsonArray.getJSONObject(0).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Dizionario d = new Dizionario();
                d.nome = jsonArray.getJSONObject(i).getString("NomeRifiuto");
                // Lowercased so it matches the lower-case colour cases and drawable names used by
                // the adapter.
                d.colore = jsonArray.getJSONObject(i).getString("ColoreTxt").toLowerCase();
                d.rifiuto = jsonArray.getJSONObject(i).getString("TipoRifiuto");
                d.quantoTempo = jsonArray.getJSONObject(i).getString("QuantoTempo");
                dizionario.add(d);

            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY",e.getMessage());
        }

        Display display = Utility.mem().ma.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int wCol = size.x;

        final ListView lv = (ListView) Utility.mem().ma.findViewById(R.id.listViewDizionario);
        // When the activity has no such list, the method returns without setting an adapter,
        // although dizionario has already been refilled.
        if(lv==null)
            return;

        lv.setAdapter(new DizionarioAdapter(Utility.mem().ma, dizionario,wCol));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Dizionario item = dizionario.get(position);

            }
        });

    }

    private void loadData(final String cerca) {
        // Recorded before sending so the reply check can compare. Typing "ca" then "car" leaves
        // ultimaRicerca at "car", so a late reply for "ca" fails the check and is dropped. Two
        // requests for the same text both pass, and the later reply wins.
        ultimaRicerca = cerca;

        if (!Utility.mem().hasConnectivity(Utility.mem().ma,true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        // The query and paging values go in the POST body, while the action and IDLocation travel
        // in the URL; start 0 with limit 50 asks for the first page.
        params.add("searchQuery", cerca);
        params.add("start", "0");
        params.add("limit", "50");
        client.post(Utility.mem().urlService+
                        "?action=searchDizionario"+
                        "&IDLocation="+Utility.mem().location,
                params ,new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.i("GINGU",responseString);
                        if (!cerca.equals(ultimaRicerca)) return;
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
        View v = inflater.inflate(R.layout.fragment_cerca, container, false);
        EditText txtCerca = (EditText) v.findViewById(R.id.txtFieldCerca);
        TextView txtTitolo = (TextView) v.findViewById(R.id.txtInfoCerca);
        txtTitolo.setText(Utility.mem().getLbl("TITLEDIZIONARIORIFIUTI"));
        // The watcher is attached to the field from this inflation, so each new view gets its own
        // listener.
        initEvtChangeText(txtCerca);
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

}
