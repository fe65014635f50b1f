/*
 * Robolectric tests for the reserved area: login, logout, registration, the privacy page and the
 * signed-in part listing the user's topics and settings. Each test starts MainActivity against the
 * server, opens the area, fills the form fields, and checks the resulting dialog. It also checks
 * the user kept by Utility.mem() and in the UserLogged preferences, Firebase topic subscriptions
 * and the users and topics the server records. Several tests point Utility.mem().urlService at the
 * privacy HTML page to get a reply that is not the expected array. The helpers at the end open the
 * registration screen, fill its six fields in order and read the latest dialog's text.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.User;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.AreaRiservata.RegistratiActivity;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;
import com.lanbevo.com.adelfia.Service.Url.UrlActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ReservedAreaTest extends AppTestBase {

    @Test
    public void loginSavesUserShowsLoginOkAndReopensHomeWithUsersTopics() {
        MainActivity main = startMain(server);
        openArea(main);
        EditText username = main.findViewById(R.id.txtUsername);
        EditText password = main.findViewById(R.id.txtPassword);
        assertEquals("Email o username", username.getHint().toString());
        assertEquals("Password", password.getHint().toString());

        username.setText("maria.bianchi@example.org");
        password.setText("angelo123");
        main.findViewById(R.id.bttAccedi).performClick();
        // Both conditions are needed: the strip text proves the user's topics loaded, and lvHome
        // proves the home screen replaced the login form.
        waitFor(() -> strip(main).contains("comune informa") && main.findViewById(R.id.lvHome) != null);

        assertEquals("Operazione riuscita.", dialogContent());
        User u = Utility.mem().getUserLogged();
        assertEquals("tok-maria", u.token);
        assertEquals("angel", u.role);
        assertEquals("maria.bianchi@example.org", u.email);
        // The name fields come from the server's reply, since only the email and password were
        // typed.
        assertEquals("Maria Bianchi", u.nome);
        assertEquals("Bianchi", u.cognome);
        // home reopened, strip reloaded with the user's topics and no REGISTRATI button
        assertNull(main.findViewById(R.id.bttAccedi));
        assertEquals("Adelfia", main.getSupportActionBar().getTitle().toString());
        // The strip text starts with the iscriviti entry followed by comune informa and ends with
        // allerta meteo, the two topics whose subscriptions are checked below.
        assertTrue(strip(main).startsWith("iscriviti;comune informa;"));
        assertTrue(strip(main).endsWith("allerta meteo;"));
        // Login subscribes Firebase to a topic_ name for each of the user's topics, here 1 and 3.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("topic_1", "topic_3")));
    }

    @Test
    public void loginChecksUsernameThenPasswordAndShowsServerRefusal() {
        MainActivity main = startMain(server);
        openArea(main);
        EditText username = main.findViewById(R.id.txtUsername);
        EditText password = main.findViewById(R.id.txtPassword);
        View accedi = main.findViewById(R.id.bttAccedi);

        // Whitespace-only input counts as empty: two spaces give the username message and one
        // space the password message, and the username is checked first.
        username.setText("  ");
        accedi.performClick();
        assertEquals("Inserisci lo username.", dialogContent());
        username.setText("luca.verdi@example.org");
        password.setText(" ");
        accedi.performClick();
        assertEquals("Inserisci la password.", dialogContent());

        // A wrong password reaches the server, whose refusal text is shown as it is; no user is
        // saved and the anonymous form stays visible.
        password.setText("sbagliata");
        accedi.performClick();
        waitFor(() -> "Email o password non corretti".equals(dialogContent()));
        assertNull(Utility.mem().getUserLogged());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contraintAnom).getVisibility());

        // a reply that is not the expected array
        Utility.mem().urlService = server.baseUrl() + "pages/privacy.html";
        // The credentials are unchanged and only the reply's shape differs; it gives the generic
        // failure message, with still no user saved.
        accedi.performClick();
        waitFor(() -> "Accesso non riuscito, riprova.".equals(dialogContent()));
        assertNull(Utility.mem().getUserLogged());
    }

    @Test
    public void logoutAsksThenClearsStoredUserAndShowsForm() {
        storeUser(RuntimeEnvironment.getApplication(), "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        MainActivity main = startMain(server);
        openArea(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraintLogged).getVisibility());

        main.findViewById(R.id.bttLogout).performClick();
        // ShadowDialog returns the most recently shown dialog, here the logout confirmation.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Uscire?", d.getTitleView().getText().toString());
        assertEquals("Vuoi davvero uscire dal tuo account?", dialogContent());
        assertEquals("Esci", d.getActionButton(DialogAction.POSITIVE).getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.contraintAnom).getVisibility() == View.VISIBLE);

        assertNull(Utility.mem().getUserLogged());
        // The default x tells a missing key from a blanked one: after logout the token key is
        // still there, holding an empty string.
        assertEquals("", main.getSharedPreferences("UserLogged", Context.MODE_PRIVATE).getString("token", "x"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.constraintLogged).getVisibility());
    }

    @Test
    public void registrationSendsGeneratedUsernameAndTheNewUserCanLogIn() {
        MainActivity main = startMain(server);
        RegistratiActivity reg = openRegistration(main);
        fill(reg, "Rossi", "Anna", "anna.rossi@example.org", "3330001111", "anna123", "anna123");
        ((Switch) reg.findViewById(R.id.switch1)).setChecked(true);
        reg.findViewById(R.id.bttRegistrati).performClick();

        // The registration screen finishes right after the click, before the server replies; the
        // outcome dialog then shows on main.
        assertTrue(reg.isFinishing());
        // The server starts with two users, so a size of three means the new user was stored, at
        // index 2.
        waitFor(() -> server.users().size() == 3 && "Operazione riuscita.".equals(dialogContent()));
        Map<String, Object> added = server.users().get(2);
        assertEquals("anna.rossi@example.org", added.get("Email"));
        assertEquals("3330001111", added.get("Phone"));
        // The username is the surname, the first name and a number of two digits, or of three
        // starting with 1 or 2, e.g. RossiAnna07 or RossiAnna214.
        assertTrue(added.get("Username").toString().matches("RossiAnna[1-2]?[0-9]{2}"));

        ((EditText) main.findViewById(R.id.txtUsername)).setText("anna.rossi@example.org");
        ((EditText) main.findViewById(R.id.txtPassword)).setText("anna123");
        // Logging in with the email and the chosen password must return the token the server
        // stored for the new user.
        main.findViewById(R.id.bttAccedi).performClick();
        waitFor(() -> Utility.mem().getUserLogged() != null);
        assertEquals(added.get("Token"), Utility.mem().getUserLogged().token);
    }

    @Test
    public void registrationChecksRunInOrderAndAUsedEmailGetsTheServerMessage() {
        MainActivity main = startMain(server);
        RegistratiActivity reg = openRegistration(main);
        View send = reg.findViewById(R.id.bttRegistrati);
        // privacy first, even with every field empty
        send.performClick();
        assertEquals("Accetta l'informativa sulla privacy.", dialogContent());
        ((Switch) reg.findViewById(R.id.switch1)).setChecked(true);
        // a blank field (the phone) comes before the password and email checks
        fill(reg, "Verdi", "Luca", "non-valida", " ", "a", "b");
        send.performClick();
        assertEquals("Compila tutti i campi.", dialogContent());
        fill(reg, "Verdi", "Luca", "non-valida", "333", "a", "b");
        send.performClick();
        // With every field filled, mismatched passwords are reported before the malformed email.
        assertEquals("Le password non coincidono.", dialogContent());
        fill(reg, "Verdi", "Luca", "non-valida", "333", "a", "a");
        send.performClick();
        // Matching passwords leave only the email check, and the screen stays open after each
        // validation failure.
        assertEquals("L'indirizzo email non è valido.", dialogContent());
        assertFalse(reg.isFinishing());

        fill(reg, "Verdi", "Luca", "luca.verdi@example.org", "333", "a", "a");
        send.performClick();
        // A used email passes the local checks and gets the server's message, and the user count
        // stays 2.
        waitFor(() -> "Questa email è già registrata".equals(dialogContent()));
        assertEquals(2, server.users().size());

        // a reply that is not the expected array
        reg = openRegistration(main);
        fill(reg, "Neri", "Paolo", "paolo.neri@example.org", "333", "a", "a");
        ((Switch) reg.findViewById(R.id.switch1)).setChecked(true);
        // The fields are valid, so the request is sent, and the non-array reply gives the generic
        // registration failure.
        Utility.mem().urlService = server.baseUrl() + "pages/privacy.html";
        reg.findViewById(R.id.bttRegistrati).performClick();
        waitFor(() -> "Registrazione non riuscita, riprova.".equals(dialogContent()));
    }

    @Test
    public void privacyButtonOpensThePrivacyMenuAddressTitledPrivacy() {
        MainActivity main = startMain(server);
        RegistratiActivity reg = openRegistration(main);
        reg.findViewById(R.id.bttVediPrivacy).performClick();

        // The privacy button starts UrlActivity, whose title is Privacy and whose WebView loads
        // the server's privacy page.
        Intent i = shadowOf(reg).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), i.getComponent().getClassName());
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, i).setup().get();
        assertEquals("Privacy", page.getTitle().toString());
        assertEquals(server.baseUrl() + "pages/privacy.html",
                shadowOf((WebView) page.findViewById(R.id.contentUrl)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone tall enough to show the topic rows
    public void userTopicsSwitchAndSettingsShowInTheLoggedInPart() {
        storeUser(RuntimeEnvironment.getApplication(), "maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        MainActivity main = startMain(server);
        openArea(main);
        assertEquals("Maria Bianchi", ((TextView) main.findViewById(R.id.txtNome)).getText().toString().trim());
        assertEquals("angel", ((TextView) main.findViewById(R.id.txtRole)).getText().toString());
        assertEquals("maria.bianchi@example.org", ((TextView) main.findViewById(R.id.txtEmailUnico)).getText().toString());

        ListView topics = main.findViewById(R.id.listTopic);
        ListView settings = main.findViewById(R.id.listAction);
        // getChildCount counts laid-out rows, hence the tall screen qualifier, and the two lists
        // load separately, so both counts are awaited together.
        waitFor(() -> topics.getChildCount() == 2 && settings.getChildCount() == 2);
        assertEquals("Comune informa", text(topics.getChildAt(0), R.id.txtNomeTopic));
        assertEquals("Allerta meteo", text(topics.getChildAt(1), R.id.txtNomeTopic));
        assertEquals("Città", text(settings.getChildAt(0), R.id.txtNameAction));
        assertEquals("Adelfia", text(settings.getChildAt(0), R.id.txtValue));
        assertEquals("Lingua", text(settings.getChildAt(1), R.id.txtNameAction));
        assertEquals("ITA", text(settings.getChildAt(1), R.id.txtValue));

        View sw = topics.getChildAt(0).findViewById(R.id.switchIconView);
        // Alpha reflects the switch state: 1 while subscribed, below 0.5 once switched off.
        assertEquals(1f, sw.getAlpha(), 0.01f);
        sw.performClick();
        // Switching topic 1 off leaves exactly topic 3 on the server and drops topic_1 from
        // Firebase.
        waitFor(() -> server.topicsOf("maria.bianchi@example.org").equals(List.of("3")) && sw.getAlpha() < 0.5f);
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_1"));
        // switched back on, the topic is subscribed again
        sw.performClick();
        waitFor(() -> server.topicsOf("maria.bianchi@example.org").contains("1") && sw.getAlpha() > 0.9f);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_1"));

        // Clicking a topic row opens TopicActivity with that row's Topic, id 3 for the second row.
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", ((Topic) i.getSerializableExtra(AlarmClock.EXTRA_MESSAGE)).id);

        main.findViewById(R.id.bttInfoTopic).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cosa sono i topic", d.getTitleView().getText().toString());
        assertTrue(dialogContent().startsWith("I topic sono canali tematici"));
    }

    @Test
    public void storedUserCountsOnlyWithATokenAndLogoutBlanksIt() {
        MainActivity main = startMain(server);
        User u = new User();
        u.initData("a@example.org", "Anna Rossi", "a@example.org", "", "utente", "333", "Rossi");
        Utility.mem().saveDataUtente(u);
        // Saved without a token, the record does not count as a logged-in user, even with the
        // other fields set.
        assertNull(Utility.mem().getUserLogged());

        // Setting only the token makes the same record count as logged in, and the other fields
        // read back as saved.
        u.token = "tok-a";
        Utility.mem().saveDataUtente(u);
        User read = Utility.mem().getUserLogged();
        assertEquals("a@example.org", read.id);
        assertEquals("Anna Rossi", read.nome);
        assertEquals("Rossi", read.cognome);
        assertEquals("333", read.phone);
        assertEquals("utente", read.role);

        // Logout blanks the stored fields: the email key reads as an empty string, not the x
        // default.
        Utility.mem().logoutUser();
        assertNull(Utility.mem().getUserLogged());
        assertEquals("", main.getSharedPreferences("UserLogged", Context.MODE_PRIVATE).getString("email", "x"));
    }

    /**
     * Opens the area, taps Registrati and builds RegistratiActivity from the intent main started,
     * consuming that intent.
     */
    private static RegistratiActivity openRegistration(MainActivity main) {
        openArea(main);
        main.findViewById(R.id.bttRegistrati).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RegistratiActivity.class, i).setup().get();
    }

    /**
     * Values fill the fields in the order surname, first name, email, phone, password,
     * confirmation; fewer than six throws ArrayIndexOutOfBoundsException, and any extra values are
     * ignored.
     */
    private static void fill(RegistratiActivity reg, String... values) {
        int[] ids = {R.id.edtCognome, R.id.edtNome, R.id.edtEmail, R.id.edtPhone, R.id.edtPwd, R.id.edtConfPwd};
        for (int k = 0; k < ids.length; k++) {
            ((EditText) reg.findViewById(ids[k])).setText(values[k]);
        }
    }

    /**
     * Returns null when no dialog has been shown; the cast needs the latest dialog to be a
     * MaterialDialog.
     */
    private static String dialogContent() {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        return d == null ? null : d.getContentView().getText().toString();
    }
}
