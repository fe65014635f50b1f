/*
 * Shows the detail page of one ItemTimeline received through the launching intent. onCreate sets
 * up fonts and calls loadData, which posts a getResource request. fillAdapter parses the response
 * into the item, and only then is the layout set and initView wires the views. The main button and
 * the action list both route taps to doSomeAction, which acts on the action type: it places a
 * call, writes an email, opens a web page or a map, or opens SendMessageActivity. The field it
 * links all these steps, so it must be read from the intent before loadData runs.
 */
package com.lanbevo.com.adelfia.Service.Dettaglio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.AdjustableListView;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.CircleTransform;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.ImageGalleryActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;

public class DetailActivity
        extends AppCompatActivity {
    /**
     * The item on screen: it is read from the intent, filled with server data in fillAdapter and
     * handed on to the share, gallery and message screens.
     */
    private ItemTimeline it;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's Calligraphy interceptor apply the custom font
        // to views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers a Calligraphy interceptor with ViewPump, so views inflated through the wrapped
        // context use SourceSansPro-Light unless they set R.attr.fontPath.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Light.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The item travels under the AlarmClock.EXTRA_MESSAGE key, the same key used here to launch
        // the gallery and SendMessageActivity.
        it = (ItemTimeline) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);

        // No content view is set here; until the response arrives and fillAdapter runs, the
        // activity shows no layout.
        loadData();

    }
    /**
     * Parses the response as a JSON array, and when it has elements lets the item load itself from
     * element 0. An empty array still builds the layout from the data the item already carried in
     * the intent. A parse error, or any exception thrown inside initView, is only logged, and the
     * screen is left without a layout.
     */
    private void fillAdapter(String result) {

        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                it.loadData(jsonArray,0);
            }

            // the layout is built only once the resource details are loaded
            setContentView(R.layout.activity_detail);
            initView();

        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
    }
    /**
     * Posts a getResource request for this item's id in the current location and language. ts is
     * the current time in whole seconds; for example, 1500 ms divided by 1000 gives "1".
     */
    private void loadData() {
        if(!Utility.hasConnectivity(this,true))
        {
            // Shows the no-connection message; the request below is still built and sent.
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"),Utility.mem().getLbl("DESCRNOCONN"));
        }
        RequestParams rq = new RequestParams();
        // The two numbers are the ports used for http (80) and https (443).
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        rq.add("action", "getResource");
        rq.add("IDLocation", Utility.mem().location);
        rq.add("IDLang", Utility.mem().lang);
        rq.add("IDResource",it.id);
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        rq.add("ts", ts);
        client.post(Utility.mem().urlService, rq, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("GINGU","RESULT:"+responseString+Utility.mem().urlService);
                fillAdapter(responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged, so the screen keeps no layout and nothing is retried.
                Log.i("GINGU","ERROR");
            }
        });
    }
    /**
     * ACTION_SENDTO with a mailto: URI addresses a new message to email; no subject or body is
     * filled in.
     */
    private void sendMail(String email)
    {
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        startActivity(intent);
    }
    /**
     * Starts the viewer through the activity held in Utility.mem().ma rather than through this
     * one, with FLAG_ACTIVITY_NEW_TASK set. If no app can handle the URI, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utility.mem().ma.startActivity(i);
    }
    /**
     * Needs activity_detail to be set already, because every findViewById here looks in that
     * layout.
     */
    private void initView()
    {
        TextView txtTitle=findViewById(R.id.txtTitle);
        txtTitle.setText(it.title);
        TextView txtSummary=findViewById(R.id.txtSummary);
        txtSummary.setText(it.summary);
        TextView txtService=findViewById(R.id.txtService);
        // With no category the line shows only the translated service name; otherwise it shows the
        // service label, then " - ", then the category label.
        if(it.category.equals("")) {
            txtService.setText(Utility.mem().getLbl(it.servicename));
        }
        else
        {
            txtService.setText(Utility.mem().getLbl(it.servicename)+" - "+Utility.mem().getLbl(it.category));
        }
        // it.color must be a string that Color.parseColor accepts, such as "#RRGGBB"; any other
        // value throws IllegalArgumentException.
        txtService.setTextColor(Color.parseColor(it.color));
        TextView txtLongDescr=findViewById(R.id.txtLongDescr);
        // From API 24 the overload with flags is used, and FROM_HTML_MODE_COMPACT separates block
        // elements with single line breaks; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtLongDescr.setText(Html.fromHtml(it.longDescr, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtLongDescr.setText(Html.fromHtml(it.longDescr));
        }
        ImageButton imgShare=findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.startShare(it);
            }
        });

        Button btt=findViewById(R.id.bttMainAction);
        // With no first action the button becomes INVISIBLE, so its space stays in the layout.
        if(it.firstAction==null) {
            btt.setVisibility(View.INVISIBLE);
        }
        else {
            // The colors come from the action and default to "#000000" for the background and
            // "#FFFFFF" for the text, as set in ActionTimeline.
            btt.setBackgroundColor(Color.parseColor(it.firstAction.bgColor));
            btt.setTextColor(Color.parseColor(it.firstAction.fontColor));
            btt.setText(it.firstAction.title);
            btt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSomeAction(it.firstAction);
                }
            });
        }
        // Needs a theme with an action bar, since the result is used without a null check.
        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle(it.title);

        ImageView imgCover=(ImageView) findViewById(R.id.imgCover);
        imgCover.setImageResource(R.drawable.flag);
        Picasso.get()
                .load(Utility.mem().baseURLimage+it.cover)
                .placeholder(R.drawable.flag)
                .into(imgCover);
        ImageView imgGallery=(ImageView) findViewById(R.id.imgGallery);
        TextView txtQuante=(TextView) findViewById(R.id.txtQuanteFoto);

        // With no images, the gallery badge and count are hidden and the cover does nothing on
        // tap. With, say, 3 images the count reads "3", and tapping the cover opens
        // ImageGalleryActivity with the whole item.
        if(it.images.size()==0) {
            imgGallery.setVisibility(View.INVISIBLE);
            txtQuante.setVisibility(View.INVISIBLE);
        }
        else {
            txtQuante.setText(""+it.images.size());
            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent startAnimationView = new Intent(Utility.mem().ma, ImageGalleryActivity.class);
                    startAnimationView.putExtra(AlarmClock.EXTRA_MESSAGE, it);
                    Utility.mem().ma.startActivity(startAnimationView);
                }
            });
        }

        ImageView imgIcon=(ImageView) findViewById(R.id.imgIcon);
        // An empty icon string hides the view; otherwise the icon loads as a 50x50 circle through
        // CircleTransform.
        if(!it.icon.equals("")) {
            Picasso.get()
                    .load(Utility.mem().baseURLimage + it.icon)
                    .placeholder(R.drawable.campana)
                    .resize(50, 50)
                    .transform(new CircleTransform())
                    .into(imgIcon);
        }
        else {
            imgIcon.setVisibility(View.INVISIBLE);
        }
        AdjustableListView listActions = (AdjustableListView) findViewById(R.id.listAction);
        // Uses Utility.mem().ma as the inflating context and passes 0 for the adapter's wCol.
        ActionDetailAdapter listAdapter = new ActionDetailAdapter(Utility.mem().ma, it.actions,0);
        listActions.setAdapter(listAdapter);

        listActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes it.actions directly; this works because the adapter was
                // built over that same list.
                ActionTimeline ac=it.actions.get(position);
                doSomeAction(ac);
            }
        });
    }
    /**
     * Acts on ac.type, and types that match no case do nothing. Every social, web, booking and
     * messenger type opens subtitle as a URL. TELEFONO adds "tel:" in front of subtitle. WHATSAPP
     * adds subtitle to the end of the fixed wa.me prefix shown in the code.
     */
    private void doSomeAction(ActionTimeline ac)
    {
        // Switching on a String throws NullPointerException if type is null; ActionTimeline starts
        // type as "".
        switch(ac.type) {
            case "TELEFONO":
                Utility.mem().makeACall("tel:" + ac.subtitle, this, this);
                break;
            case "EMAIL":
                sendMail(ac.subtitle);
                break;
            case "FACEBOOK":
                openUrl(ac.subtitle);
                break;
            case "INSTAGRAM":
                openUrl(ac.subtitle);
                break;
            case "TWITTER":
                openUrl(ac.subtitle);
                break;
            case "PINTEREST":
                openUrl(ac.subtitle);
                break;
            case "YOUTUBE":
                openUrl(ac.subtitle);
                break;
            case "SITOWEB":
                openUrl(ac.subtitle);
                break;
            case "PRENOTA":
                openUrl(ac.subtitle);
                break;
            case "MESSENGER":
                openUrl(ac.subtitle);
                break;
            case "POSITION":
                // POSITION differs from the other cases: it sends data, not subtitle, together
                // with the title to Utility.openMap.
                Utility.openMap(ac.data,ac.title,getBaseContext());
                break;
            case "WHATSAPP":
                openUrl("https://wa.me/+39"+ac.subtitle);
                break;
            case "MESSAGGIO":
                // The message screen opens only for a logged-in user whose token is not empty;
                // otherwise an info dialog shows the ISCRIVITIALTOPICPER label.
                if(Utility.mem().getUserLogged()!=null && !(""+Utility.mem().getUserLogged().token).equals("")) {
                    Intent intent=new Intent(Utility.mem().ma, SendMessageActivity.class);
                    // The whole item is passed so SendMessageActivity can find the recipient among
                    // its MESSAGGIO actions.
                    intent.putExtra(AlarmClock.EXTRA_MESSAGE, it);
                    startActivity(intent);
                }
                else {
                    new MaterialStyledDialog.Builder(this)
                            .setDescription(Utility.mem().getLbl("ISCRIVITIALTOPICPER"))
                            .setTitle(Utility.mem().getLbl("OPS"))
                            .setStyle(Style.HEADER_WITH_ICON)
                            .setIcon(R.drawable.infobl)
                            .setHeaderColor(R.color.colorPrimary)
                            .withDarkerOverlay(true)
                            .setPositiveText(Utility.mem().getLbl("OK"))
                            .show();
                }
                break;
        }
    }
}
