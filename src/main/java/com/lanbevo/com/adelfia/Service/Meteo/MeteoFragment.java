/*
 * Shows the weather alert topic: a header with the topic's name, image and last notification date,
 * a button that adds or removes the topic, and a list of that topic's notifications. onCreateView
 * seeds selectedTopic from labels, then either calls initData for a logged-in user with a
 * non-empty token or shows a subscribe prompt whose button can subscribe and, after a confirmation
 * dialog, call initData. initData posts getNotificationList, and fillAdapter turns the reply into
 * notifiche, rebinds the header through initView, colours it and installs the list adapter. The
 * subscribe prompt uses the fragment's root view; every other view is looked up through the
 * activity held by Utility.mem().
 */
package com.lanbevo.com.adelfia.Service.Meteo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanbevo.com.adelfia.Service.Notifiche.NotificationListAdapter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MeteoFragment extends Fragment {
    private List<Notifica>notifiche = new ArrayList<Notifica>();

    /**
     * Starts as the weather alert topic of the labels (onCreateView), and fillAdapter replaces it
     * with that topic's entry in the first notification. initView and the add button both read it.
     */
    Topic selectedTopic;

    public MeteoFragment() {
        // Required empty public constructor
    }
    public static MeteoFragment newInstance(String param1, String param2) {
        MeteoFragment fragment = new MeteoFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Binds the header to selectedTopic: title text, a placeholder message in txtLastMsg, the
     * remove button with its confirmation dialog, the action bar title and the topic image.
     * Because it overwrites txtLastMsg, fillAdapter has to set the date text again after its loop.
     * When the reply holds no notifications, fillAdapter never calls this method, so the button
     * keeps the listener set in onCreateView.
     */
    private void initView(){
        TextView txtTitleTopic=(TextView)Utility.mem().ma.findViewById(R.id.txtTitleTopic);
        txtTitleTopic.setText(selectedTopic.name);
        TextView txtLastMsg=(TextView)Utility.mem().ma.findViewById(R.id.txtLastMsg);
        txtLastMsg.setText(Utility.mem().getLbl("RECUPEROMSG"));
        Button bttRemove=(Button)Utility.mem().ma.findViewById(R.id.bttRemove);
        bttRemove.setText(Utility.mem().getLbl("RIMUOVITOPIC"));
        // Replaces any listener set earlier, including the add listener from onCreateView, because
        // both lookups find the same bttRemove view.
        bttRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new MaterialStyledDialog.Builder(Utility.mem().ma)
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
                                // selectedTopic is read when the user confirms, not when the
                                // listener is set. Passing false unsubscribes, and the screen is
                                // not refreshed afterwards.
                                CityGram citygram = new CityGram();
                                citygram.subscribeSwitchTopic(selectedTopic,false);
                            }
                        })
                        .show();
            }
        });
        Utility.mem().ma.getSupportActionBar().setTitle(selectedTopic.name);
        // An empty image name leaves the layout's image unchanged. Otherwise the name is appended
        // to baseURLimage and loaded as a centre-cropped 100x100 image, with the placeholder
        // drawable shown while it loads.
        if (!selectedTopic.img.equals("")) {
            CircleImageView imgTopic = Utility.mem().ma.findViewById(R.id.imgTopic);
            Picasso.get().load(Utility.mem().baseURLimage+selectedTopic.img).
                    placeholder(R.drawable.campana).resize(100,100).centerCrop().into(imgTopic);

        }


    }
    /**
     * txtLastMsg is set to the no-notification label before the loop, so an empty array leaves
     * that text in place. The header colours start as black background and white text. Each
     * alert-topic entry overwrites them, so the last one seen in the whole reply wins.
     * selectedTopic, by contrast, comes only from the first notification. For example, if two
     * notifications both carry the alert topic with colours A and then B, the header uses B.
     */
    private void fillAdapter(String json){
        notifiche.clear();
        try {
            JSONArray arrList = new JSONArray(json);
            TextView txtLastMsg=(TextView)Utility.mem().ma.findViewById(R.id.txtLastMsg);
            txtLastMsg.setText(Utility.mem().getLbl("NESSUNANOTIFICA"));
            String bgColor="#000000";
            String txtColor="#FFFFFF";

            for (int pos = 0; pos < arrList.length(); pos++) {
                Notifica not=new Notifica();
                not.id = arrList.getJSONObject(pos).getString("IDNotification");
                not.title = arrList.getJSONObject(pos).getString("Title");
                not.description = arrList.getJSONObject(pos).getString("Description");
                not.dataOra=arrList.getJSONObject(pos).getString("DateTime");
                // Every notification gets the same fixed background colour, whatever the server
                // sends.
                not.colorBg="#D81B60";
                not.image=arrList.getJSONObject(pos).getString("Image");
                // getString and getJSONArray throw on a missing key. Control then jumps to the
                // catch, which skips the header colouring, but notifications already added stay in
                // notifiche and are still listed.
                JSONArray topicJarr= arrList.getJSONObject(pos).getJSONArray("Topic");
                for (int z = 0; z < topicJarr.length(); z++) {
                    Topic topic=new Topic();
                    topic.name=topicJarr.getJSONObject(z).getString("TopicName");
                    topic.id=topicJarr.getJSONObject(z).getString("IDTopic");
                    topic.colorBg=topicJarr.getJSONObject(z).getString("BgColor");
                    topic.colorTxt=topicJarr.getJSONObject(z).getString("TextColor");
                    not.topicObj.add(topic);
                    // A notification can belong to other topics too: only the alert topic's entry
                    // sets the header colours and, in the first notification, selectedTopic.
                    if (topic.id.equals(Utility.mem().getLbl("IDALLERTAMETEO"))) {
                        bgColor=topic.colorBg;
                        txtColor=topic.colorTxt;
                        if (pos==0){
                            selectedTopic=topic;
                        }
                    }


                }
                notifiche.add(not);
                if (pos==0){
                    txtLastMsg.setText(Utility.mem().getLbl("ULTIMANOTIFICA").replace("[DATANOTIFICA]",not.dataOra));
                }
                // Runs once per notification and rebinds the same views each time. It reads
                // selectedTopic, which only the first notification replaces.
                initView();

            }
            // initView inside the loop replaced the date text with its placeholder message, so the
            // first notification's DateTime is written again here.
            if (arrList.length()>0){
                txtLastMsg.setText(Utility.mem().getLbl("ULTIMANOTIFICA").replace("[DATANOTIFICA]",arrList.getJSONObject(0).getString("DateTime")));
            }

            View header = Utility.mem().ma.findViewById(R.id.viewHeader);
            // Color.parseColor throws on a malformed colour string. The same catch then stops the
            // remaining views from being coloured.
            header.setBackgroundColor(Color.parseColor(bgColor));
            TextView txtTopic =  (TextView)Utility.mem().ma.findViewById(R.id.txtTitleTopic);
            txtTopic.setTextColor(Color.parseColor(txtColor));
            TextView txtLastMessage =  (TextView)Utility.mem().ma.findViewById(R.id.txtLastMsg);
            txtLastMessage.setTextColor(Color.parseColor(txtColor));
            CircleImageView imgTopic =  (CircleImageView)Utility.mem().ma.findViewById(R.id.imgTopic);
            imgTopic.setBorderColor(Color.parseColor(txtColor));

        }catch(Exception err){
            Log.i("ERRORE JsonARRAY",err.getMessage());
        }
        // Runs even after a parse failure, so the list shows whatever notifications were added
        // before it.
        ListView listNotification=(ListView) Utility.mem().ma.findViewById(R.id.listNotification);

        NotificationListAdapter adapter=new NotificationListAdapter(Utility.mem().ma,notifiche);
        listNotification.setAdapter(adapter);
        listNotification.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

    }
    /**
     * The connectivity check only warns and the request still goes out. Parameters travel in the
     * form body, and the user's token is added only when a user is logged in.
     */
    private void initData(){
        if (!Utility.hasConnectivity(Utility.mem().ma,true)){
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }

        AsyncHttpClient clientInstance = new AsyncHttpClient(false, 80, 443);
        RequestParams oParams = new RequestParams();

        oParams.add("action", "getNotificationList");
        oParams.add("IDLocation",Utility.mem().location);
        oParams.add("IDTopic",Utility.mem().getLbl("IDALLERTAMETEO"));
        if (Utility.mem().getUserLogged()!=null) {
            oParams.add("token", Utility.mem().getUserLogged().token);
        }
        clientInstance.post(Utility.mem().urlService, oParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                Log.i("GINGU", res);
                // A screen already left has no views to fill.
                if (getView() == null) return;
                fillAdapter(res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Log.i("GINGU", "ERROR");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root =  inflater.inflate(R.layout.fragment_meteo, container, false);
        // Reset on every view creation, so initView and the add button have the alert topic's id
        // and name before any reply arrives. Fields such as img are not set here.
        selectedTopic = new Topic();
        selectedTopic.id = Utility.mem().getLbl("IDALLERTAMETEO");
        selectedTopic.name = Utility.mem().getLbl("ALLERTAMETEO");

        // A logged-in user with an empty token falls into the subscribe branch. In that case the
        // button's non-null user check sends them down the subscribe path rather than to the
        // bottom menu.
        if (Utility.mem().getUserLogged()!=null && !Utility.mem().getUserLogged().token.equals("")){
            initData();
        } else{
            Button bttRemove=(Button)root.findViewById(R.id.bttRemove);
            bttRemove.setText(Utility.mem().getLbl("ADDTOPIC"));
            bttRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (Utility.mem().getUserLogged()==null) {
                        BottomNavigationView mainBottom = (BottomNavigationView) Utility.mem().ma.findViewById(R.id.menuBottom);
                        // Programmatically clicks the view of the bottom menu's third item, which
                        // switches screens through that menu's own handler.
                        View viewbtt=mainBottom.findViewById(mainBottom.getMenu().getItem(2).getItemId());
                        viewbtt.performClick();
                    } else {
                        CityGram citygram = new CityGram();
                        // Passing true subscribes. The label changes at once, but this listener
                        // stays attached until initView rebinds the button after data loads.
                        citygram.subscribeSwitchTopic(selectedTopic, true);
                        Button bt = (Button) view;
                        bt.setText(Utility.mem().getLbl("RIMUOVITOPIC"));
                        new MaterialStyledDialog.Builder(Utility.mem().ma)
                                .setDescription(Utility.mem().getLbl("TOPICREGOK"))
                                .setTitle(Utility.mem().getLbl("TOPICREGOKDESCR"))
                                .setStyle(Style.HEADER_WITH_ICON)
                                .setIcon(R.drawable.infobl)
                                .setHeaderColor(R.color.colorPrimary)
                                .withDarkerOverlay(true)
                                .setPositiveText(Utility.mem().getLbl("OK"))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Loads the notifications only after the user dismisses
                                        // the confirmation, so the header and list fill in after
                                        // the subscription request.
                                        initData();
                                    }
                                })
                                .show();
                    }
                }
            });


            TextView txtTitleTopic=(TextView)root.findViewById(R.id.txtTitleTopic);
            txtTitleTopic.setText(Utility.mem().getLbl("ALLERTAMETEO"));
            TextView txtLastMsg=(TextView)root.findViewById(R.id.txtLastMsg);
            txtLastMsg.setText(Utility.mem().getLbl("ISCRIVITIALTOPICPER"));
            CircleImageView imgTopic=root.findViewById(R.id.imgTopic);

            // The logo loads only when logoUrl is non-empty. It goes into the same image view that
            // initView later fills with the topic image.
            if (!Utility.mem().logoUrl.equals("")) {

                Picasso.get().load(Utility.mem().baseURLimage+Utility.mem().logoUrl).
                        placeholder(R.drawable.campana).resize(100,100).centerCrop().into(imgTopic);

            }

        }
        return root;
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
