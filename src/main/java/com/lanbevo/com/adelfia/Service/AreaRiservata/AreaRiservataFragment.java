/*
 * Builds the reserved-area screen: it fills labels and hints from Utility.mem().getLbl, wires the
 * register, logout and login buttons, and fills the role, email and name fields when a user is
 * logged in. After the view is built, the root view is handed to CityGram.checkUserLogged. The
 * same call runs again on the same view after logout. vContent is kept as a field because the
 * login and logout handlers run later and must pass that root view to CityGram.
 */
package com.lanbevo.com.adelfia.Service.AreaRiservata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.User;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

public class AreaRiservataFragment extends Fragment {

    /**
     * Null until onCreateView runs; the click handlers read it when clicked, by which time it
     * holds the current root view.
     */
    private View vContent;

    /**
     * Neither parameter is stored; the arguments bundle stays empty.
     */
    public static AreaRiservataFragment newInstance(String param1, String param2) {
        AreaRiservataFragment fragment = new AreaRiservataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AreaRiservataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vContent = inflater.inflate(R.layout.fragment_area_riservata, container, false);

        ((TextView)vContent.findViewById(R.id.txtRegistratiInfo)).setText(Utility.mem().getLbl("DESCRIZIONEAREARIS"));

        EditText txtUsername = (EditText)vContent.findViewById(R.id.txtUsername);
        txtUsername.setHint(Utility.mem().getLbl("USERNAME"));

        EditText txtPassword = (EditText)vContent.findViewById(R.id.txtPassword);
        txtPassword.setHint(Utility.mem().getLbl("PASSWORD"));

        Button bttRegistrati = (Button)vContent.findViewById(R.id.bttRegistrati);
        bttRegistrati.setText(Utility.mem().getLbl("REGISTRATI"));
        // Listeners are attached again each time the view is recreated, to the new buttons.
        initRegistrati(bttRegistrati);

        Button bttLogout = (Button)vContent.findViewById(R.id.bttLogout);
        bttLogout.setText(Utility.mem().getLbl("ESCI"));
        initLogout(bttLogout);

        Button bttAccedi = (Button)vContent.findViewById(R.id.bttAccedi);
        bttAccedi.setText(Utility.mem().getLbl("ACCEDI"));
        initAccedi(bttAccedi,txtUsername,txtPassword);

        //Utente loggato
        User user = Utility.mem().getUserLogged();
        // With no logged-in user, the three text views keep the text from the layout.
        if (user != null) {
            ((TextView) vContent.findViewById(R.id.txtRole)).setText(user.role);
            ((TextView) vContent.findViewById(R.id.txtEmailUnico)).setText(user.email);
            ((TextView) vContent.findViewById(R.id.txtNome)).setText(user.cognome + " " + user.nome);
        }

        CityGram cityGram = new CityGram();
        // Runs after the user fields are filled, on the whole root view.
        cityGram.checkUserLogged(vContent,false);

        return vContent;
    }

    private void initRegistrati (Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built on the shared activity, but startActivity is called through
                // the fragment, so the fragment must be attached.
                Intent i = new Intent(Utility.mem().ma, RegistratiActivity.class);
                startActivity(i);
            }
        });
    }

    private void initLogout (Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button has a callback; the neutral "ANNULLA" button runs no
                // code here.
                new MaterialStyledDialog.Builder(Utility.mem().ma)
                        .setDescription(Utility.mem().getLbl("CONFERMALOGOUT"))
                        .setTitle(Utility.mem().getLbl("USCIRE?"))
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setHeaderColor(R.color.colorPrimary)
                        .withDarkerOverlay(true)
                        .setPositiveText(Utility.mem().getLbl("ESCI"))
                        .setNeutralText(Utility.mem().getLbl("ANNULLA"))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Logout runs before the check so that checkUserLogged sees the
                                // logged-out state.
                                Utility.mem().logoutUser();
                                CityGram cityGram = new CityGram();
                                cityGram.checkUserLogged(vContent,false);
                            }
                        })
                        .show();
            }
        });
    }

    private void initAccedi (Button button,final EditText edtUsername,final EditText edtPassword) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or spaces-only input is rejected, and the username is checked first, so
                // with both fields blank only ERRUSERNAME appears.
                if (edtUsername.getText().toString().trim().equals("")) {
                    Utility.mem().showError("ERRUSERNAME");
                }
                else if (edtPassword.getText().toString().trim().equals("")) {
                    Utility.mem().showError("ERRPASSWORD");
                }
                else {
                    CityGram cityGram = new CityGram();
                    // Values are sent untrimmed; trimming is used only for the emptiness checks
                    // above.
                    cityGram.doLogin(edtUsername.getText().toString(),edtPassword.getText().toString(),vContent);
                }
            }
        });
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
