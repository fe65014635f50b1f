/*
 * Lets the logged-in user write a message about one ItemTimeline and post it to the service.
 * onCreate sets the layout, fonts and title, reads the item from the intent and calls initView.
 * initView shows the sender and the recipient with their images and wires the send button. Sending
 * checks the text, takes the recipient from the item's MESSAGGIO actions and posts a
 * doActionMessage request with the user's token; on success a dialog's button closes the activity.
 * The code counts on getUserLogged() returning a user, as DetailActivity checks before opening
 * this screen.
 */
package com.lanbevo.com.adelfia.Service.Dettaglio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.CircleTransform;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SendMessageActivity extends AppCompatActivity {
    /**
     * The item received from DetailActivity; it supplies the recipient's title, the cover, the
     * resource id and the actions searched for the target.
     */
    private ItemTimeline it;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/SourceSansPro-Light.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // The item must be sent under AlarmClock.EXTRA_MESSAGE, as DetailActivity does.
        it = (ItemTimeline) getIntent().getSerializableExtra(AlarmClock.EXTRA_MESSAGE);

        ActionBar actionBar=getSupportActionBar();
        // The title comes from the LBLSCRIVIMESSAGGIO label key, not from the item.
        actionBar.setTitle(Utility.mem().getLbl("LBLSCRIVIMESSAGGIO"));

        initView();
    }
    /**
     * Runs after setContentView, which it needs for its lookups; every view here is found in
     * activity_send_message.
     */
    private void initView()
    {
        Button bttSend=(Button) findViewById(R.id.bttSend);
        bttSend.setText(Utility.mem().getLbl("INVIA"));
        final EditText edtMsg=(EditText) findViewById(R.id.edtMsg);
        edtMsg.setHint(Utility.mem().getLbl("LBLSCRIVIQUI"));
        TextView txtUser=(TextView) findViewById(R.id.txtUser);
        // getUserLogged() must not be null here; the sender line shows its nome field.
        txtUser.setText(Utility.mem().getUserLogged().nome);
        TextView txtDest=(TextView) findViewById(R.id.txtDest);
        txtDest.setText(it.title);

        ImageView imgUser=(ImageView) findViewById(R.id.imgUser);
        // The sender picture is the app logo at logoUrl, not a photo of the user. Picasso applies
        // resize and centerCrop before custom transforms, so the result is a 100x100 circle.
        Picasso.get()
                .load(Utility.mem().baseURLimage+Utility.mem().logoUrl)
                .placeholder(R.drawable.campana)
                .transform(new CircleTransform())
                .resize(100, 100)
                .centerCrop()
                .into(imgUser);

        ImageView imgDest=(ImageView) findViewById(R.id.imgDest);
        // With a cover, the recipient picture is that cover at its own size and shape. Without
        // one, it is the app logo as a 100x100 circle; the order of the builder calls does not
        // change this.
        if(!it.cover.equals("")) {
            Picasso.get()
                    .load(Utility.mem().baseURLimage + it.cover)
                    .placeholder(R.drawable.campana)
                    .into(imgDest);
        }
        else {
            Picasso.get()
                    .load(Utility.mem().baseURLimage + Utility.mem().logoUrl)
                    .placeholder(R.drawable.campana)
                    .transform(new CircleTransform())
                    .centerCrop()
                    .resize(100, 100)
                    .into(imgDest);
        }

        bttSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is used only for this check, so a message of spaces alone
                // counts as empty and brings up the warning dialog.
                String Msg=edtMsg.getText().toString().trim();
                if(Msg.equals("")) {
                    new MaterialStyledDialog.Builder(SendMessageActivity.this)
                            .setDescription(Utility.mem().getLbl("ERRORSCRIVIUNMESSAGGIO"))
                            .setTitle(Utility.mem().getLbl("OPS"))
                            .setStyle(Style.HEADER_WITH_ICON)
                            .setIcon(R.drawable.warning)
                            .setHeaderColor(R.color.warning)
                            .withDarkerOverlay(true)
                            .setPositiveText(Utility.mem().getLbl("CHIUDI"))
                            .show();
                }
                else {
                    // the recipient is the subtitle of the last MESSAGGIO action
                    String target="";
                    // If the item has no MESSAGGIO action, target stays "" and is sent empty.
                    for(int i=0; i<it.actions.size();i++) {
                        if(it.actions.get(i).type.equals("MESSAGGIO")) {
                            target=it.actions.get(i).subtitle;
                        }
                    }
                    // Shows the no-connection message; the request is still built and sent either
                    // way.
                    if (!Utility.hasConnectivity(getBaseContext(), true)) {
                        Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
                    }
                    RequestParams rq = new RequestParams();
                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                    rq.add("action", "doActionMessage");
                    rq.add("IDLocation", Utility.mem().location);
                    rq.add("IDLang", Utility.mem().lang);
                    rq.add("IDResource", it.id);
                    // The text is read again without trim, so spaces at either end reach the
                    // server.
                    rq.add("Msg", edtMsg.getText().toString());
                    // Needs the logged-in user again; its token goes with the message.
                    rq.add("token", Utility.mem().getUserLogged().token);
                    rq.add("Target",target);
                    Log.i("GINGU","TARGET:"+target);
                    // ts uses the same whole-second scheme as DetailActivity.loadData.
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    rq.add("ts", ts);
                    // Success depends only on the HTTP status; the response body is never read.
                    client.post(Utility.mem().urlService, rq, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            new MaterialStyledDialog.Builder(SendMessageActivity.this)
                                    .setDescription(Utility.mem().getLbl("MSGINVIATO"))
                                    .setTitle(Utility.mem().getLbl("FATTO"))
                                    .setStyle(Style.HEADER_WITH_ICON)
                                    .setIcon(R.drawable.flag)
                                    .setHeaderColor(R.color.lightGray)
                                    .withDarkerOverlay(true)
                                    .setPositiveText(Utility.mem().getLbl("CHIUDI"))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Closing through finish ends this activity, so the
                                            // user returns to the screen beneath it.
                                            SendMessageActivity.this.finish();
                                        }
                                    })
                                    .show();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A failure is only logged; no dialog appears, and the user can press
                            // send again.
                            Log.i("GINGU", "ERROR");
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's Calligraphy interceptor apply the custom font
        // to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
