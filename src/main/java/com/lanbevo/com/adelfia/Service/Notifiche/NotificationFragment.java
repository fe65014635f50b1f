/*
 * Loads the logged-in user's notifications for the current location and lists them. onCreate
 * checks for a non-empty token and calls loadData, which posts action getNotificationList with the
 * location and token. The response text reaches fillAdapter, which parses it into the notifiche
 * list, binds that list to the activity's listNotification view through NotificationListAdapter
 * and installs a tap handler. Parsing, the adapter and the tap handler all share the notifiche
 * field, so a tapped position indexes the same list that was rendered.
 */
package com.lanbevo.com.adelfia.Service.Notifiche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Notifica;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationFragment extends Fragment {
    /**
     * Refilled by every fillAdapter call. The adapter receives this same list object, so clearing
     * it also changes what the adapter sees.
     */
    private List<Notifica> notifiche = new ArrayList<>();

    public static NotificationFragment newInstance(String param1, String param2) {

        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts in onCreate, but the request is asynchronous, so views are looked up only
        // when the response arrives. Without a user, or with an empty token, only the
        // ISCRIVITIALTOPICPER error is shown and nothing is fetched.
        if (Utility.mem().getUserLogged() != null && !Utility.mem().getUserLogged().token.equals("")) {
            loadData();
        } else {
            Utility.mem().showError(Utility.mem().getLbl("ISCRIVITIALTOPICPER"));
        }
    }

    private void fillAdapter(String jsonMSG) {
        // Each element needs IDNotification, Title, Description, DateTime, the Topic array and
        // Image. getString and getJSONArray throw when a key is missing, and the catch keeps only
        // the notifications added before that point. Example: with three elements where the second
        // lacks Image, the list holds just the first, and it is still bound below.
        notifiche.clear();
        try {
            JSONArray jArray = new JSONArray(jsonMSG);
            for (int i = 0; i < jArray.length(); i++) {
                Notifica not = new Notifica();
                not.id = jArray.getJSONObject(i).getString("IDNotification");
                not.title = jArray.getJSONObject(i).getString("Title");
                not.description = jArray.getJSONObject(i).getString("Description");
                not.dataOra = jArray.getJSONObject(i).getString("DateTime");
                JSONArray jArrayTopic = jArray.getJSONObject(i).getJSONArray("Topic");
                for (int x = 0; x < jArrayTopic.length(); x++) {
                    Topic topic = new Topic();
                    topic.name = jArrayTopic.getJSONObject(x).getString("TopicName");
                    topic.id = jArrayTopic.getJSONObject(x).getString("IDTopic");
                    topic.colorBg = jArrayTopic.getJSONObject(x).getString("BgColor");
                    not.topicObj.add(topic);
                }
                // Every notification gets this fixed colour; the topic colours are kept separately
                // in topicObj.
                not.colorBg = "#D81B60";
                not.image = jArray.getJSONObject(i).getString("Image");
                notifiche.add(not);
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
        // Found through the host activity, so this view has to be in the activity's hierarchy when
        // the response arrives.
        ListView notList = getActivity().findViewById(R.id.listNotification);

        NotificationListAdapter adapter = new NotificationListAdapter(getContext(), notifiche);
        notList.setAdapter(adapter);
        notList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens TopicActivity for the notification's first topic, passed as the extra
                // TopicActivity reads; a notification without topics opens nothing.
                Notifica not = notifiche.get(position);
                if (not.topicObj.isEmpty()) return;
                Topic topic = not.topicObj.get(0);
                Intent i = new Intent(Utility.mem().ma, TopicActivity.class);
                i.putExtra(AlarmClock.EXTRA_MESSAGE, topic);
                startActivity(i);
            }
        });
    }

    private void loadData() {
        // Only warns: the request below is posted whether or not a connection is available.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        // Ports 80 and 443 serve HTTP and HTTPS; false leaves the library's default SSL handling
        // in place.
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "getNotificationList");
        params.add("IDLocation", Utility.mem().location);
        // onCreate calls this only after confirming a user with a non-empty token, so the token is
        // present here.
        params.add("token", Utility.mem().getUserLogged().token);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("GINGU", res);
                // A screen already left has no views to fill.
                if (getView() == null) return;
                fillAdapter(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String contenuto, Throwable errore) {
                // Failures are only logged; no adapter is set and the list stays empty.
                Log.i("GINGU", "ERROR");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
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
