/*
 * Shows one topic: a header with its name, image and the date of the latest notification, a
 * subscribe/unsubscribe button, the topic's notifications and, for admins, a button to post a new
 * one. onCreate reads the Topic from the intent and calls initView, which wires the header and
 * button and then calls initData. initData posts getNotificationList with the topic id and hands
 * the response to fillAdapter. fillAdapter rebuilds the list, refreshes currentTopic's
 * isRegistered and isAdmin from the response, colours the header and sets both buttons.
 * sendNotifica posts a new notification and, on success, reloads through initData.
 */
package com.lanbevo.com.adelfia.Service.Notifiche;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.Notifica;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TopicActivity extends AppCompatActivity {
    /**
     * The topic this screen shows. isRegistered and isAdmin are compared with "1" and are changed
     * both by fillAdapter and by the subscribe branch of the button.
     */
    Topic currentTopic;
    /**
     * Rebuilt by every fillAdapter call and handed to the adapter as the same object.
     */
    private List<Notifica> notifiche = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // Requires a Topic extra under AlarmClock.EXTRA_MESSAGE; name, img, isRegistered and id are
        // dereferenced without null checks.
        currentTopic = (Topic) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        initView();
    }

    /**
     * Sets placeholder state that fillAdapter later corrects: the RECUPEROMSG text, a hidden send
     * button, and the ADDTOPIC label even for subscribed topics. It ends by calling initData, so
     * the header is ready before any response arrives.
     */
    private void initView() {

        ((TextView) findViewById(R.id.txtTitleTopic)).setText(currentTopic.name);
        ((TextView) findViewById(R.id.txtLastMsg)).setText(Utility.mem().getLbl("RECUPEROMSG"));
        Button bttSend = findViewById(R.id.bttSendMsg);
        // INVISIBLE keeps the button's space; fillAdapter shows it only when isAdmin is "1".
        bttSend.setVisibility(View.INVISIBLE);
        bttSend.setText(Utility.mem().getLbl("INVIANOTIFICA"));

        final Button btt = findViewById(R.id.bttRemove);
        btt.setText(Utility.mem().getLbl("ADDTOPIC"));
        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Utility.mem().getUserLogged() != null && !("" + Utility.mem().getUserLogged().token).equals("")) {
                    // A subscribed topic ("1") asks for confirmation first. Confirming passes
                    // false to subscribeSwitchTopic and closes the screen, so nothing here needs
                    // updating afterwards.
                    if (currentTopic.isRegistered.equals("1")) {
                        new MaterialStyledDialog.Builder(TopicActivity.this)
                                .setDescription(Utility.mem().getLbl("RIMUOVITOPICDESCR"))
                                .setTitle(Utility.mem().getLbl("RIMUOVITOPICTITLE"))
                                .setStyle(Style.HEADER_WITH_ICON)
                                .setIcon(R.drawable.infobl)
                                .setHeaderColor(R.color.colorPrimary)
                                .withDarkerOverlay(true)
                                .setPositiveText(Utility.mem().getLbl("SI"))
                                .setNegativeText(Utility.mem().getLbl("NO"))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        CityGram cg = new CityGram();
                                        cg.subscribeSwitchTopic(currentTopic, false);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        // Subscribing disables the tapped button during the subscribeSwitchTopic
                        // call. This click runs on the UI thread, where runOnUiThread executes the
                        // Runnable at once, so the button is re-enabled as soon as that call
                        // returns.
                        view.setEnabled(false);
                        new CityGram().subscribeSwitchTopic(currentTopic, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ListView notList = findViewById(R.id.listNotification);
                                notList.setVisibility(View.VISIBLE);
                                Log.i("GINGU", "STO A VISIBILE");
                                view.setEnabled(true);
                                // Set locally so the next tap takes the unsubscribe branch without
                                // waiting for a reload.
                                currentTopic.isRegistered = "1";
                                Button btt = findViewById(R.id.bttRemove);
                                btt.setText(Utility.mem().getLbl("RIMUOVITOPIC"));
                            }
                        });
                    }
                } else {
                    // Without a user token, only an explanatory dialog is shown and nothing is
                    // subscribed.
                    new MaterialStyledDialog.Builder(TopicActivity.this)
                            .setDescription(Utility.mem().getLbl("ISCRIVITIALTOPICPER"))
                            .setTitle(Utility.mem().getLbl("OPS"))
                            .setStyle(Style.HEADER_WITH_ICON)
                            .setIcon(R.drawable.infobl)
                            .setHeaderColor(R.color.colorPrimary)
                            .withDarkerOverlay(true)
                            .setPositiveText(Utility.mem().getLbl("OK"))
                            .show();
                }
            }
        });
        getSupportActionBar().setTitle(currentTopic.name);
        // img must be non-null; an empty name skips loading and leaves the layout's image. The
        // campana placeholder shows while Picasso loads, and resize is what allows centerCrop.
        if (!currentTopic.img.equals("")) {
            CircleImageView imgMain = findViewById(R.id.imgTopic);
            Picasso.get().load(Utility.mem().baseURLimage + currentTopic.img).placeholder(R.drawable.campana).resize(100, 100).centerCrop().into(imgMain);
        }
        initData();
    }


    private void fillAdapter(String jsonMSG) {
        // Builds the list from the JSON text. The last-message label is first set to
        // NESSUNANOTIFICA, so an empty array leaves that text.
        notifiche.clear();
        try {
            JSONArray jArray = new JSONArray(jsonMSG);
            TextView txtLastMsg = findViewById(R.id.txtLastMsg);
            txtLastMsg.setText(Utility.mem().getLbl("NESSUNANOTIFICA"));
            // Header defaults of white text on black, kept when no topic entry in the response
            // matches currentTopic.id.
            String txtColor = "#FFFFFF";
            String bgColor = "#000000";
            for (int i = 0; i < jArray.length(); i++) {
                Notifica not = new Notifica();
                not.id = jArray.getJSONObject(i).getString("IDNotification");
                not.title = jArray.getJSONObject(i).getString("Title");
                not.description = jArray.getJSONObject(i).getString("Description");
                not.dataOra = jArray.getJSONObject(i).getString("DateTime");
                not.colorBg = "#D81B60";
                not.image = jArray.getJSONObject(i).getString("Image");

                JSONArray jArrayTopic = jArray.getJSONObject(i).getJSONArray("Topic");
                for (int x = 0; x < jArrayTopic.length(); x++) {
                    Topic topic = new Topic();
                    topic.name = jArrayTopic.getJSONObject(x).getString("TopicName");
                    // These entries need isRegistered, TextColor and isAdmin besides the keys the
                    // fragment reads. Any missing key throws and jumps to the catch, skipping the
                    // colour and button steps below.
                    topic.isRegistered = jArrayTopic.getJSONObject(x).getString("isRegistered");
                    topic.id = jArrayTopic.getJSONObject(x).getString("IDTopic");
                    topic.colorBg = jArrayTopic.getJSONObject(x).getString("BgColor");
                    topic.colorTxt = jArrayTopic.getJSONObject(x).getString("TextColor");
                    topic.isAdmin = jArrayTopic.getJSONObject(x).getString("isAdmin");
                    // A notification can belong to other topics too: only this screen's topic
                    // sets the title, isRegistered, isAdmin and the header colours. With an empty
                    // array, the values from the intent remain.
                    if (topic.id.equals(currentTopic.id)) {
                        ((TextView) findViewById(R.id.txtTitleTopic)).setText(topic.name);
                        currentTopic.isRegistered = topic.isRegistered;
                        currentTopic.isAdmin = topic.isAdmin;
                        bgColor = topic.colorBg;
                        txtColor = topic.colorTxt;
                    }
                    not.topicObj.add(topic);
                }
                notifiche.add(not);
                // The first element is treated as the latest. With elements dated A, B, C, the
                // label reads ULTIMANOTIFICA with [DATANOTIFICA] replaced by A.
                if (i == 0) {
                    txtLastMsg.setText(Utility.mem().getLbl("ULTIMANOTIFICA").replace("[DATANOTIFICA]", not.dataOra));
                }
            }
            if (jArray.length() > 0) {
                txtLastMsg.setText(Utility.mem().getLbl("ULTIMANOTIFICA").replace("[DATANOTIFICA]", jArray.getJSONObject(0).getString("DateTime")));
            }


            // Colours come from the server. Color.parseColor throws IllegalArgumentException on an
            // invalid value such as "#12345", and the catch then leaves the button label and send
            // button as initView set them.
            findViewById(R.id.viewHeader).setBackgroundColor(Color.parseColor(bgColor));
            ((TextView) findViewById(R.id.txtTitleTopic)).setTextColor(Color.parseColor(txtColor));
            ((TextView) findViewById(R.id.txtLastMsg)).setTextColor(Color.parseColor(txtColor));
            CircleImageView circleImageView = findViewById(R.id.imgTopic);
            circleImageView.setBorderColor(Color.parseColor(txtColor));

            final Button btt = findViewById(R.id.bttRemove);
            // Reads isRegistered as just updated from the response, so the label matches the
            // server state.
            if (currentTopic.isRegistered.equals("1")) {
                btt.setText(Utility.mem().getLbl("RIMUOVITOPIC"));
            } else {
                btt.setText(Utility.mem().getLbl("ADDTOPIC"));
            }
            final Button bttSend = findViewById(R.id.bttSendMsg);
            // Admins get the send button. Each fill installs a fresh listener, which replaces the
            // previous one.
            if (currentTopic.isAdmin.equals("1")) {
                bttSend.setVisibility(View.VISIBLE);
                bttSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("GINGU", "CIAOOO");

                        LayoutInflater inflater =
                                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent and handed to the dialog as its custom view; a
                        // new form is built on every tap.
                        View mView = inflater.inflate(R.layout.layout_newnotification, null);
                        final EditText txtTitle = mView.findViewById(R.id.txtTitle);
                        final EditText txtDescr = mView.findViewById(R.id.txtDescription);
                        final Button btt = mView.findViewById(R.id.bttSendNot);
                        final MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(TopicActivity.this)
                                .setTitle(Utility.mem().getLbl("INVIANOTIFICA"))
                                .setStyle(Style.HEADER_WITH_TITLE)
                                .setHeaderColor(R.color.colorPrimaryDark)
                                .setScrollable(true)
                                .setCustomView(mView)
                                .show();
                        btt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Both fields must be non-empty; otherwise the tap does nothing
                                // and the form stays open.
                                if (!txtTitle.getText().toString().equals("") && !txtDescr.getText().toString().equals("")) {
                                    sendNotifica(txtTitle.getText().toString(), txtDescr.getText().toString());
                                    // Dismissed right after the request is queued, before any
                                    // response arrives.
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
        // Runs even after a parse failure. List visibility follows whatever isRegistered currently
        // holds, and the adapter shows the notifications added before the failure.
        final ListView notList = findViewById(R.id.listNotification);
        if (currentTopic.isRegistered.equals("1")) {
            notList.setVisibility(View.VISIBLE);
        } else {
            notList.setVisibility(View.INVISIBLE);
        }
        NotificationListAdapter adapter = new NotificationListAdapter(TopicActivity.this, notifiche);
        notList.setAdapter(adapter);
        notList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Posts a sendNotification request with the location, topic id, token, description and title.
     * The token is read without a null check; the send button that calls this exists only after
     * initData found a logged-in user. A successful reply is only logged and triggers a full
     * reload through initData.
     */
    public void sendNotifica(String title, String msg) {
        // Only warns; the request below is still posted.
        if (!Utility.hasConnectivity(TopicActivity.this, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.add("action", "sendNotification");
        params.add("IDLocation", Utility.mem().location);
        params.add("IDTopic", currentTopic.id);
        params.add("token", Utility.mem().getUserLogged().token);
        params.add("Description", msg);
        params.add("Title", title);
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.i("GINGU", res);

                // Reloads, so the header and list reflect the server after the send.
                initData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String contenuto, Throwable errore) {
                // A failed send is only logged; the form has already been dismissed.
                Log.i("GINGU", "ERROR");
            }
        });


    }

    /**
     * Without a logged-in user, no request is sent and the screen keeps the state initView set,
     * including the RECUPEROMSG text.
     */
    private void initData() {
        if (!Utility.hasConnectivity(TopicActivity.this, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }
        if (Utility.mem().getUserLogged() != null && !Utility.mem().getUserLogged().token.equals("")) {
            final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.add("action", "getNotificationList");
            params.add("IDLocation", Utility.mem().location);
            params.add("IDTopic", currentTopic.id);
            params.add("token", Utility.mem().getUserLogged().token);
            client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {
                    Log.i("GINGU", res);
                    // The request starts on the UI thread, so the response handler runs there too
                    // and fillAdapter may update views.
                    fillAdapter(res);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String contenuto, Throwable errore) {
                    // Failures are only logged; the screen keeps its previous content.
                    Log.i("GINGU", "ERROR");
                }
            });
        }
    }
}
