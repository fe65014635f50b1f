/*
 * Registration screen: onCreate installs a ViewPump interceptor with a default font, hides the
 * action bar, sets the layout and calls initControls. initControls fills labels and hints, wires a
 * privacy button that opens UrlActivity, and wires the register button. A click on register runs
 * checkField. If every check passes, it builds a User from the form, calls registrati with the
 * password and the root view, and closes the activity. checkField stops at the first failing rule
 * and shows only that error.
 */
package com.lanbevo.com.adelfia.Service.AreaRiservata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Core.User;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Url.UrlActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class RegistratiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before setContentView so that the layout is inflated with the interceptor in
        // place; the font path is resolved from the app's assets.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Catamaran-Medium.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_registrati);
        this.initControls();
    }

    /**
     * Order of checks: privacy switch, the six required fields, matching passwords, then email
     * format. With the switch off and every field empty, only ERRPRIVACY is shown.
     */
    private boolean checkField() {

        Switch swPrivacy = (Switch)findViewById(R.id.switch1);
        if (!swPrivacy.isChecked()) {
            Utility.mem().showError("ERRPRIVACY",this);
            return false;
        }
        // A field is blank when it is empty after trimming, so "   " fails too.
        if (((EditText)findViewById(R.id.edtCognome)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        if (((EditText)findViewById(R.id.edtNome)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        if (((EditText)findViewById(R.id.edtEmail)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        if (((EditText)findViewById(R.id.edtPhone)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        if (((EditText)findViewById(R.id.edtPwd)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        if (((EditText)findViewById(R.id.edtConfPwd)).getText().toString().trim().equals("")) {
            Utility.mem().showError("ERRFIELDVUOTI", this);
            return false;
        }
        // Compared without trimming, so "abc " and "abc" differ and give ERRPWDNONCOINCIDE.
        if (!((EditText)findViewById(R.id.edtPwd)).getText().toString().equals(((EditText)findViewById(R.id.edtConfPwd)).getText().toString())) {
            Utility.mem().showError("ERRPWDNONCOINCIDE", this);
            return false;
        }
        // The address is trimmed only for this check; the value stored on the User below is taken
        // as typed.
        if (!Utility.mem().isValidEmail(((EditText)findViewById(R.id.edtEmail)).getText().toString().trim())) {
            Utility.mem().showError("ERREMAILNONVALIDA", this);
            return false;
        }

        return true;
    }

    private void initControls() {
        ((TextView)this.findViewById(R.id.txtDescrRegistrati)).setText(Utility.mem().getLbl("DESCRREGISTRATI"));

        Button btt = (Button)this.findViewById(R.id.bttRegistrati);
        btt.setText(Utility.mem().getLbl("REGISTRATIBTT"));

        Button bttPrivacy = (Button)this.findViewById(R.id.bttVediPrivacy);
        bttPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy page in UrlActivity, passing its address and a label as the
                // extras "urlDest" and "name".
                Intent i = new Intent(getBaseContext(), UrlActivity.class);
                i.putExtra("urlDest",Utility.mem().urlPrivacy);
                i.putExtra("name",Utility.mem().getLbl("PRIVACY"));
                startActivity(i);
            }
        });

        ((EditText)this.findViewById(R.id.edtCognome)).setHint(Utility.mem().getLbl("COGNOME"));
        ((EditText)this.findViewById(R.id.edtNome)).setHint(Utility.mem().getLbl("NOME"));
        ((EditText)this.findViewById(R.id.edtEmail)).setHint(Utility.mem().getLbl("EMAIL"));
        ((EditText)this.findViewById(R.id.edtPhone)).setHint(Utility.mem().getLbl("PHONE"));
        ((EditText)this.findViewById(R.id.edtPwd)).setHint(Utility.mem().getLbl("PASSWORD"));
        ((EditText)this.findViewById(R.id.edtConfPwd)).setHint(Utility.mem().getLbl("CONFPASSWORD"));

        btt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkField()) {
                    User usr = new User();
                    usr.nome = ((EditText)findViewById(R.id.edtNome)).getText().toString();
                    usr.cognome = ((EditText)findViewById(R.id.edtCognome)).getText().toString();
                    usr.email = ((EditText)findViewById(R.id.edtEmail)).getText().toString();
                    usr.phone = ((EditText)findViewById(R.id.edtPhone)).getText().toString();

                    // The password is passed separately and is not set on the User; registrati
                    // also receives the window's root view.
                    usr.registrati(((EditText)findViewById(R.id.edtPwd)).getText().toString(),getWindow().getDecorView().getRootView());
                    // The screen closes as soon as registrati returns; nothing here waits for or
                    // reads a result.
                    finish();
                }
            }
        });
    }
}
