/*
 * Searches remote content from a text field and a two-option segmented control, posting to the
 * shared service URL and showing the results in one ListView. Typing, switching segment and
 * opening the screen all go through startSearch, which reads the checked segment to choose a
 * resource list request or a topic list request. Each successful response goes to fillAdapter or
 * fillAdapterTopic, which refills the matching field list and installs a new adapter and click
 * listener on the same list view. Location, language and service URL come from the Utility.mem()
 * singleton.
 */
package com.lanbevo.com.adelfia.Service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter.TopicListAdapter;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.Home.TimelineAdapter;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends AppCompatActivity {

    /**
     * Resource results, refilled on each response; the click listener reads it, so it matches the
     * adapter built from it.
     */
    private List<ItemTimeline> items = new ArrayList<ItemTimeline>();
    /**
     * Topic results; the position of a tapped row indexes this list to pick the Topic to open.
     */
    private List<Topic> topics = new ArrayList<Topic>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initControls();
    }

    private void initControls() {
        this.getSupportActionBar().hide();
        //nascondo testata
        EditText edtSearch = (EditText) this.findViewById(R.id.edtSearch);
        edtSearch.setHint(Utility.mem().getLbl("SEARCH")+"...");
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals("")) {
                    Log.i("GINGU", s.toString().length() + "");
                    // A search starts only from three characters, or when the field is emptied:
                    // typing "ab" sends nothing, "abc" sends a filtered request, and clearing the
                    // text reloads the unfiltered list.
                    if (s.toString().length() > 2 || s.toString().length() == 0) startSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        SegmentedGroup segmented = (SegmentedGroup) findViewById(R.id.segmented2);
        // The color resources are read as strings and parsed, so both must hold values
        // Color.parseColor accepts, such as "#RRGGBB".
        segmented.setTintColor(Color.parseColor(this.getString(R.color.colorPrimary)), Color.parseColor(this.getString(R.color.white)));
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Switching segment reloads with an empty query for the newly checked type; the
                // text already in the field is not reused.
                if (id == R.id.itemContenuti) {
                    Log.i("GINGU", "ECCOLOOO OWNER");
                    startSearch("");
                } else if (id == R.id.itemTopic) {
                    startSearch("");
                }
            }
        });

        // Initial load with no filter, for whichever segment the layout checks by default.
        startSearch("");
    }

    /**
     * Avvia la ricerca nei topic o nelle risorse a seconda del segmented selezionato
     *
     * @param query
     */
    private void startSearch(String query) {
        // The connectivity check only shows a message; the search below is sent either way.
        if (!Utility.hasConnectivity(Utility.mem().ma, true))
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        SegmentedGroup segmented = (SegmentedGroup) findViewById(R.id.segmented2);

        // Only the two known segment IDs send a request; any other checked ID, or none, sends
        // nothing.
        if (segmented.getCheckedRadioButtonId() == R.id.itemContenuti) {
            // Keeps the library's default NoHttpResponse handling and uses port 80 for HTTP and
            // 443 for HTTPS; a new client is created for every search.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.add("action", "getResourceList");
            params.add("IDLocation", Utility.mem().location);
            params.add("IDLang", Utility.mem().lang);
            params.add("start", "0");
            // Resource results are capped at the first 50 from offset 0; this screen never
            // requests a later page.
            params.add("limit", "50");
            params.add("searchQuery", query);
            // Unix time in seconds, truncated by integer division: 1700000000123 ms divided by
            // 1000 gives "1700000000".
            params.add("ts", Long.valueOf(System.currentTimeMillis() / 1000).toString());

            client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.i("SEARCH", s);
                    try {
                        fillAdapter(s);
                    } catch(Exception e) {
                        Log.i("ERR search", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A failed request is only logged; the list keeps its previous adapter and
                    // content.
                    Log.i("GINGU", "ERROR");
                }
            });

        } else if (segmented.getCheckedRadioButtonId() == R.id.itemTopic) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.add("action", "getTopicList");
            params.add("IDLocation", Utility.mem().location);
            params.add("IDLang", Utility.mem().lang);
            params.add("searchQuery", query);
            params.add("onlyMine", "0");
            params.add("ts", Long.valueOf(System.currentTimeMillis() / 1000).toString());
            client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.i("SEARCH", s);
                    try {
                        fillAdapterTopic(s);
                    } catch(Exception e) {
                        Log.i("ERR search", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.i("GINGU", "ERROR");
                }
            });
        }
    }

    /**
     * Popola l'adapter dei Topic
     * @param response
     */
    private void fillAdapterTopic(String response) {
        // Cleared first, so a response that cannot be parsed leaves an empty list instead of stale
        // results.
        topics.clear();
        try {
            JSONArray jsonArray = new JSONArray(response) ;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is parsed in its own try, so an element missing a key (getString
                // throws) is skipped while the others are kept.
                try {
                    Topic t = new Topic();
                    t.id = jsonArray.getJSONObject(i).getString("IDTopic");
                    t.name = jsonArray.getJSONObject(i).getString("TopicName");//nome del topic
                    t.isRegistered = jsonArray.getJSONObject(i).getString("isRegistered");//è registrato o no
                    t.colorBg = jsonArray.getJSONObject(i).getString("BgColor");//colore di sfondo
                    t.colorTxt = jsonArray.getJSONObject(i).getString("TextColor");//colore del testo
                    t.img = jsonArray.getJSONObject(i).getString("ImageUrl");//URL immagine
                    t.descr = jsonArray.getJSONObject(i).getString("TopicDescription");//Descrizione del Topic
                    topics.add(t);
                } catch (Exception e) {
                    Log.i("GINGU", "ERRORE PARSE JSON" + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
        // Both result types share this ListView; setting a new adapter replaces whatever the other
        // segment showed.
        ListView topicList = (ListView) SearchActivity.this.findViewById(R.id.listSearch);
        topicList.setAdapter(new TopicListAdapter(SearchActivity.this, topics));
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU", "CLICCATOOO");
                // Position i maps straight to the list because the adapter was given this same
                // topics list.
                Topic selectedItem = topics.get(i);
                // The intent is built on the shared context in Utility.mem().ma but started from
                // this activity, with the Topic under the EXTRA_MESSAGE key.
                Intent intent = new Intent(Utility.mem().ma, TopicActivity.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, selectedItem);
                startActivity(intent);
            }
        });

    }

    /**
     * Popola l'adapter per la timeline
     *
     * @param response
     */
    private void fillAdapter(String response) {
        // Unlike the topic parser, there is no per-element try: the first element that loadData
        // rejects ends the loop, keeping only the items parsed before it.
        items.clear();
        try {
            JSONArray jsonArray = new JSONArray(response) ;
            for (int i = 0; i < jsonArray.length(); i++) {
                ItemTimeline t = new ItemTimeline();
                t.loadData(jsonArray, i);
                items.add(t);
            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
        // The screen width in pixels, read from the default display, is passed to TimelineAdapter
        // together with the row layout.
        Display display = getWindowManager().getDefaultDisplay();
        Point sizeret = new Point();
        display.getSize(sizeret);
        int width = sizeret.x;
        ListView eventList = (ListView) SearchActivity.this.findViewById(R.id.listSearch);
        eventList.setAdapter(new TimelineAdapter(SearchActivity.this, items, width, R.layout.timeline_list_layout));
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("GINGU", "CLICCATOOO");
                ItemTimeline selectedItem = items.get(i);
            }
        });
    }
}
