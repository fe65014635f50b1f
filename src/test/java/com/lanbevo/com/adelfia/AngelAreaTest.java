/*
 * Drives the angel area under Robolectric. A user with the "angel" role is written to shared
 * preferences, MainActivity is started against the test server, and its FAB opens
 * AngelHomeActivity. There, row 0 opens the portal address and every other row starts
 * SimpleSegnalazione with an AngelAction extra. The form tests tick the place box, feed GPS fixes
 * through MapsTest.fix and send reports, which the server records in reports(). The fields main
 * and home are filled by openAngelArea, so openForm only works after it has run in the same test.
 */
package com.lanbevo.com.adelfia;

import static com.lanbevo.com.adelfia.MapsTest.fix;
import static com.lanbevo.com.adelfia.MapsTest.locationManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lanbevo.com.adelfia.Core.AngelAction;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.AngelArea.AngelHomeActivity;
import com.lanbevo.com.adelfia.Service.AngelArea.SimpleSegnalazione;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The angel area opened from the FAB, and its report form. */
public class AngelAreaTest extends AppTestBase {

    /**
     * NAMES and ICONS run in parallel by row index. Entry i holds the AngelAction name and the
     * drawable that category row i must carry. Index 0 is only checked for its icon, because that
     * row opens the portal instead of the form.
     */
    private static final String[] NAMES = {"SEGNALAEVENTO", "SEGNALAALTRO", "DISSESTO", "ILLUMINAZIONE", "DISCARICA"};
    private static final int[] ICONS = {R.drawable.eventosegnala, R.drawable.feedback, R.drawable.strada, R.drawable.bulb, R.drawable.bottle};

    /**
     * The Robolectric application: its preferences hold the logged user, and its shadow grants
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private AngelHomeActivity home;

    @Test
    public void fabOpensTheAngelAreaWhoseCategoriesOpenThePortalOrTheForm() {
        openAngelArea();

        // The name text puts the surname, which openAngelArea stores separately as "cognome",
        // before the stored full name, so the surname appears twice.
        assertEquals("Adelfia - Area angeli", home.getSupportActionBar().getTitle().toString());
        assertEquals("Bianchi Maria Bianchi", text(home.findViewById(R.id.txtNome)));
        assertEquals("Come angelo della città puoi segnalare al Comune problemi ed eventi.", text(home.findViewById(R.id.txtDescrAngel)));
        String[] rows = {"Segnala un evento|Proponi un evento dal portale", "Altra segnalazione|Qualsiasi altro problema",
                "Dissesto stradale|Buche e marciapiedi rotti", "Illuminazione pubblica|Lampioni spenti o guasti",
                "Rifiuti abbandonati|Discariche abusive"};
        ListView list = home.findViewById(R.id.listActionAngel);
        // Rows are read with getChildAt, so all five must already be laid out as children;
        // openAngelArea waits for exactly that count.
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], text(row.findViewById(R.id.txtNomeCategory)) + "|" + text(row.findViewById(R.id.txtSub)));
            // getCreatedFromResId on the drawable's shadow gives the resource the icon was set
            // from, so icons are compared by resource id, not by pixels.
            assertEquals(ICONS[i], shadowOf(((ImageView) row.findViewById(R.id.imgCategory)).getDrawable()).getCreatedFromResId());
        }

        list.getChildAt(0).performClick();
        // The portal row's browse intent is read from main's shadow, while the form rows' intents
        // below are read from home's shadow.
        assertEquals("https://www.portal.example/admin/login.php", shadowOf(main).getNextStartedActivity().getDataString());
        for (int i = 1; i < 5; i++) {
            list.getChildAt(i).performClick();
            Intent form = shadowOf(home).getNextStartedActivity();
            assertEquals(SimpleSegnalazione.class.getName(), form.getComponent().getClassName());
            // The category travels as a Serializable under AlarmClock.EXTRA_MESSAGE. For row 2,
            // name plus image must give "DISSESTO" followed by the value of R.drawable.strada.
            AngelAction action = (AngelAction) form.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
            assertEquals(NAMES[i] + ICONS[i], action.name + action.img);
        }
    }

    @Test
    public void fabStaysHiddenForOtherRoles() {
        // A role other than "angel" leaves the FAB invisible, unlike the VISIBLE check in
        // openAngelArea.
        storeUser(app, "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        main = startMain(server);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void reportFormSendsCategoryAddressNotesAndLastFix() {
        openAngelArea();
        // Row 2 is road damage, whose AngelAction is DISSESTO with R.drawable.strada.
        SimpleSegnalazione form = openForm(2);

        assertEquals("Dissesto stradale|Dissesto stradale|Buche e marciapiedi rotti|Indirizzo|Note|Luogo|Invia segnalazione",
                form.getSupportActionBar().getTitle() + "|" + text(form.findViewById(R.id.txtNomeCategory))
                + "|" + text(form.findViewById(R.id.txtSub)) + "|" + ((EditText) form.findViewById(R.id.edtIndirizzo)).getHint()
                + "|" + ((EditText) form.findViewById(R.id.edtNote)).getHint() + "|" + text(form.findViewById(R.id.chbLuogo))
                + "|" + text(form.findViewById(R.id.bttSendSegnalazione)));
        assertEquals(R.drawable.strada, shadowOf(((ImageView) form.findViewById(R.id.imgCategory2)).getDrawable()).getCreatedFromResId());
        View map = form.findViewById(R.id.mapPOI);
        // The map container starts collapsed at height 0 while the place box is unticked.
        assertEquals(0, map.getLayoutParams().height);

        // Asked at start and again when the box is ticked; updates start once it is granted.
        CheckBox where = form.findViewById(R.id.chbLuogo);
        where.setChecked(true);
        assertEquals(400, map.getLayoutParams().height);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        // The permission was only requested, not granted, so no GPS listener is registered yet.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // After the grant, the box is unticked and ticked again so that its handler runs once more
        // with the permission in place; that is what starts the updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        where.setChecked(false);
        assertEquals(0, map.getLayoutParams().height);
        where.setChecked(true);

        GoogleMap googleMap = MapsTest.mapOf(form.getSupportFragmentManager());
        LinearLayout rows = (LinearLayout) ((ScrollView) map).getChildAt(0);
        fix(41.02, 16.88);
        // The first fix adds one row inside the map's scroll view.
        waitFor(() -> rows.getChildCount() == 1);
        fix(41.03, 16.89);
        // The second fix moves the marker held as that row's tag rather than adding a row, so the
        // count stays at 1.
        waitFor(() -> ((Marker) rows.getChildAt(0).getTag()).getPosition().latitude == 41.03);
        assertEquals(1, rows.getChildCount());
        assertEquals("Indica il punto sulla mappa", text(rows.getChildAt(0)));
        // The camera follows the latest fix, longitude 16.89, at zoom 18.
        assertEquals("16.89@18.0", googleMap.getCameraPosition().target.longitude + "@" + googleMap.getCameraPosition().zoom);

        ((EditText) form.findViewById(R.id.edtIndirizzo)).setText("Via Roma 8");
        ((EditText) form.findViewById(R.id.edtNote)).setText("Buca profonda");
        View send = form.findViewById(R.id.bttSendSegnalazione);
        // hold keeps the server's reply back, so the button can be seen disabled while the request
        // is pending; release lets the reply through.
        server.hold();
        send.performClick();
        assertFalse(send.isEnabled());
        server.release();
        waitFor(() -> "Segnalazione inviata".equals(title()));
        assertTrue(send.isEnabled());
        // lat and lon are the second fix (41.03, 16.89), not the first.
        assertEquals("[{user=maria.bianchi@example.org, tipoSegnalazione=DISSESTO, indirizzo=Via Roma 8, note=Buca profonda, "
                + "lat=41.03, lon=16.89}]", server.reports().toString());

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral button of the success dialog finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void blankNotesSendNothingAndWithoutAFixLatLonAreEmpty() {
        openAngelArea();
        SimpleSegnalazione form = openForm(3);
        EditText notes = form.findViewById(R.id.edtNote);
        View send = form.findViewById(R.id.bttSendSegnalazione);

        // Empty and whitespace-only notes both count as blank. Each one adds exactly one dialog
        // with the warning title and leaves the button enabled; the single report checked below
        // shows that neither was sent.
        for (String blank : new String[]{"", "   "}) {
            int shown = ShadowDialog.getShownDialogs().size();
            notes.setText(blank);
            send.performClick();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals("Scrivi una nota per la segnalazione.", title());
            assertTrue(send.isEnabled());
        }

        notes.setText("Lampione spento");
        send.performClick();
        waitFor(() -> "Segnalazione inviata".equals(title()));
        // No fix was ever fed and no address typed, so indirizzo, lat and lon go as empty strings.
        assertEquals("[{user=maria.bianchi@example.org, tipoSegnalazione=ILLUMINAZIONE, indirizzo=, note=Lampione spento, "
                + "lat=, lon=}]", server.reports().toString());
    }

    @Test
    public void aFailedSendCanBeRetriedNoFixGoesWithoutThePlaceAndClosingStopsGps() {
        // The permission is granted before the form is set up, so its GPS listener is registered
        // from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openAngelArea();
        ((ListView) home.findViewById(R.id.listActionAngel)).getChildAt(2).performClick();
        // The controller is kept so that the form can be destroyed at the end.
        ActivityController<SimpleSegnalazione> controller =
                Robolectric.buildActivity(SimpleSegnalazione.class, shadowOf(home).getNextStartedActivity()).setup();
        SimpleSegnalazione form = controller.get();
        // A fix is fed here, yet with the place box never ticked, the report below still carries
        // empty lat and lon.
        fix(41.02, 16.88);
        ((EditText) form.findViewById(R.id.edtNote)).setText("Buca profonda");
        View send = form.findViewById(R.id.bttSendSegnalazione);

        // an address the server answers with 404
        Utility.mem().urlService = server.baseUrl() + "missing.php";
        send.performClick();
        // The failed send re-enables the button and shows the connection message, so the wait is
        // on isEnabled.
        waitFor(send::isEnabled);
        assertEquals("Controlla la connessione e riprova.", dialog().getContentView().getText().toString());
        Utility.mem().urlService = server.baseUrl() + "AppServices.php";
        // The same form retries against the normal address. reports().get(0) being the retry shows
        // that the 404 attempt left nothing recorded.
        send.performClick();
        waitFor(() -> "Segnalazione inviata".equals(title()));
        assertEquals("|", server.reports().get(0).get("lat") + "|" + server.reports().get(0).get("lon"));

        controller.destroy();
        // Destroying the form must remove its GPS listener.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Logged in as the angel (stored as a login does), opens the area from the FAB. */
    private void openAngelArea() {
        storeUser(app, "maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        // storeUser writes no surname, so "cognome" is added here for the name line.
        app.getSharedPreferences("UserLogged", Context.MODE_PRIVATE).edit().putString("cognome", "Bianchi").commit();
        main = startMain(server);
        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Robolectric does not launch started activities by itself, so the FAB's intent is
        // replayed into a built AngelHomeActivity.
        home = Robolectric.buildActivity(AngelHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = home.findViewById(R.id.listActionAngel);
        // The categories come from the server, so the wait is for five laid-out children.
        waitFor(() -> list.getChildCount() == 5);
    }

    private SimpleSegnalazione openForm(int row) {
        ((ListView) home.findViewById(R.id.listActionAngel)).getChildAt(row).performClick();
        // The clicked row's intent is replayed the same way to build the form.
        return Robolectric.buildActivity(SimpleSegnalazione.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String title() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Gives "" while no dialog has been shown, so waitFor conditions can compare titles before
        // any dialog exists.
        return dialog == null ? "" : dialog.getTitleView().getText().toString();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
