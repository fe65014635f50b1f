/*
 * For a logged-in user, fetches the topics they are registered to ("onlyMine" = 1) and lists them,
 * and lists two settings entries, city and language, built from shared state. onCreateView sets
 * the labels and calls loadData, which posts the request. On success, fillAdapter parses and binds
 * the topics, then fillAction binds the settings and binds the topic list again with a listener
 * that opens TopicActivity. Both lists are found through getActivity(), so the fragment must still
 * be attached when the response arrives. The topics list is shared by the parser and the click
 * handler, which reads it by position.
 */
package com.lanbevo.com.adelfia.Service.AreaRiservata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.ActionUser;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter.ActionListAdapter;
import com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter.TopicListAdapter;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DettaglioUtenteFragment extends Fragment {

    /**
     * Filled by fillAdapter; the click handler bound in fillAction reads it by position, so it
     * must match the adapter.
     */
    private List<Topic> topics = new ArrayList<>();
    /**
     * Rebuilt by fillAction with two fixed entries on each successful response.
     */
    private List<ActionUser> actions = new ArrayList<>();

    public static DettaglioUtenteFragment newInstance(String param1, String param2) {
        DettaglioUtenteFragment fragment = new DettaglioUtenteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public DettaglioUtenteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadData(final View view) {
        // With no logged-in user nothing is requested and both lists keep their layout state.
        if (Utility.mem().getUserLogged() != null) {
            // This only shows a message; the request is still sent.
            if (!Utility.mem().hasConnectivity(Utility.mem().ma,true)) {
                Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
            }
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            // Unlike the resource list, every value here goes in the POST body.
            params.add("action", "getTopicList");
            params.add("IDLocation", Utility.mem().location);
            params.add("token", Utility.mem().getUserLogged().token);
            params.add("onlyMine", "1");
            // Seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
            params.add("ts", Long.valueOf(System.currentTimeMillis() / 1000).toString());
            client.post(Utility.mem().urlService, params,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.i("GINGU", responseString);
                            // A screen already left has no views to fill.
                            if (getView() == null) return;
                            // The order matters: fillAdapter binds a click handler that does
                            // nothing, and fillAction then binds the topic list again with the
                            // handler that opens a topic; reversing the calls would leave the
                            // empty one.
                            fillAdapter(responseString);
                            fillAction();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                            Log.i("GINGU", "ERROR");
                        }
                    });
        }

    }

    private void fillAdapter(String jsonString) {
        topics.clear();
        try {
            // Each element needs IDTopic, TopicName, isRegistered, ImageUrl and TopicDescription.
            // A missing key throws and stops the loop, keeping the topics parsed so far.
            JSONArray arrJson = new JSONArray(jsonString);
            for (int i = 0; i < arrJson.length(); i++) {
                Topic tp = new Topic();
                tp.id = arrJson.getJSONObject(i).getString("IDTopic");
                tp.name = arrJson.getJSONObject(i).getString("TopicName");
                // Kept as the raw string and not parsed into a boolean.
                tp.isRegistered = arrJson.getJSONObject(i).getString("isRegistered");
                tp.img = arrJson.getJSONObject(i).getString("ImageUrl");
                tp.descr = arrJson.getJSONObject(i).getString("TopicDescription");
                topics.add(tp);
            }

        }
        catch (Exception ex) {
            Log.i("ERRORE JsonARRAY", ex.getMessage());
        }

        // Found through the activity's view hierarchy, which contains this fragment's layout only
        // while it is attached.
        ListView lst = (ListView)getActivity().findViewById(R.id.listTopic);
        TopicListAdapter adp1 = new TopicListAdapter(this.getContext(), topics);
        lst.setAdapter(adp1);

        // This listener is replaced when fillAction binds the same list again.
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            }
        });

    }

    /**
     * The city entry takes the location name as valueString and the location as value; the
     * language entry uses lang for both.
     */
    private void fillAction() {
        actions.clear();
        try {
            ActionUser action = new ActionUser();
            action.name = "CITY";
            action.type = "LOCATION";
            action.valueString = Utility.mem().locationName;
            action.value = Utility.mem().location;
            actions.add(action);

            action = new ActionUser();
            action.name = "LANGUAGE";
            action.type = "LANG";
            action.valueString = Utility.mem().lang;
            action.value = Utility.mem().lang;
            actions.add(action);

            // The adapter binding is inside the try, so a failure here is logged and the topic
            // binding below still runs.
            ListView lst = (ListView) getActivity().findViewById(R.id.listAction);
            ActionListAdapter actionAdp = new ActionListAdapter(this.getContext(), actions);
            lst.setAdapter(actionAdp);

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                }
            });
        }
        catch (Exception ex) {
            Log.i("ERRORE JsonARRAY", ex.getMessage());
        }

        // A fresh adapter over the same topics list, bound here so that this listener, rather than
        // the empty one from fillAdapter, stays on the list.
        ListView lst = (ListView)getActivity().findViewById(R.id.listTopic);
        TopicListAdapter adp1 = new TopicListAdapter(this.getContext(), topics);
        lst.setAdapter(adp1);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                Topic tp = topics.get(pos);
                Intent i = new Intent(Utility.mem().ma, TopicActivity.class);
                // The whole Topic goes in under the AlarmClock.EXTRA_MESSAGE key, so TopicActivity
                // must read it with that same key.
                i.putExtra(AlarmClock.EXTRA_MESSAGE,tp);
                startActivity(i);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dettaglio_utente, container, false);

        TextView txtTitle = (TextView)view.findViewById(R.id.txtTitleDettaglio);
        txtTitle.setText(Utility.mem().getLbl("TITLEDETTAGLIOUTENTE"));

        Button bttInfoTopic = (Button)view.findViewById(R.id.bttInfoTopic);
        // OR keeps the button's existing paint flags and adds underlining.
        bttInfoTopic.setPaintFlags(bttInfoTopic.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bttInfoTopic.setText(Utility.mem().getLbl("COSAE"));
        bttInfoTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.mem().showMSG("TITLECOSAETOPIC","DESCRCOSAETOPIC");
            }
        });

        // Runs each time the view is created, so coming back to the screen fetches again.
        this.loadData(view);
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
