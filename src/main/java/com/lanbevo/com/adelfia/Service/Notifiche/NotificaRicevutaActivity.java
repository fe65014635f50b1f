/*
 * Displays a received notification as a styled dialog on top of an otherwise empty activity. The
 * message, title and header colour all come from the launching intent, and pressing the dialog's
 * positive button finishes the activity.
 */
package com.lanbevo.com.adelfia.Service.Notifiche;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

public class NotificaRicevutaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifica_ricevuta);
        // Clears the action bar title, so the notification's title appears only in the dialog
        // header.
        getSupportActionBar().setTitle("");
        Intent intent = getIntent();
        // All three extras are read as Serializable and cast to String. BGCOLOR goes straight to
        // Color.parseColor, which throws on null or on text it can't parse, so callers must supply
        // a colour such as "#D81B60".
        String msg = (String) intent.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        String title = (String) intent.getSerializableExtra("TITLE");
        String color = (String) intent.getSerializableExtra("BGCOLOR");
        new MaterialStyledDialog.Builder(NotificaRicevutaActivity.this)
                .setDescription(msg)
                .setTitle(title)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.sms)
                .setHeaderColorInt(Color.parseColor(color))
                .withDarkerOverlay(true)
                .setPositiveText(Utility.mem().getLbl("CHIUDI"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }
}
