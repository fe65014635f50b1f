/*
 * Robolectric tests that drive the app's notification screens against the server held in the
 * inherited server field: the notification list, the topic screen, the Allerta meteo screen and
 * the sign-in prompts shown without a user. Each test stores a user or none, starts MainActivity,
 * and clicks bottom-bar, drawer or top-story views. It then checks rows built through the list
 * adapters, the intents the screens start, Firebase topic subscriptions and what the server
 * recorded. Loaded data arrives asynchronously, so checks on it sit behind waitFor conditions, and
 * started activities are built by hand from the intent MainActivity recorded.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.AlarmClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Service.AreaRiservata.AreaRiservataFragment;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.ImageGalleryActivity;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class NotificationsTest extends AppTestBase {

    /**
     * Stores the user in the application's preferences before MainActivity exists, so the activity
     * starts already signed in with that role and token.
     */
    private MainActivity mainAs(String email, String name, String role, String token) {
        storeUser(RuntimeEnvironment.getApplication(), email, name, role, token);
        return startMain(server);
    }

    /**
     * The condition looks the list up on every check because it may not exist yet, and it holds
     * only when the adapter count is exactly rows, so an overshooting count never satisfies it;
     * the list is then looked up once more to return it.
     */
    private static ListView filledList(Activity a, int rows) {
        waitFor(() -> {
            ListView list = a.findViewById(R.id.listNotification);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return a.findViewById(R.id.listNotification);
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the row is detached from the
     * screen but carries the listeners the adapter sets; clicks on its children reach the same
     * handlers as on-screen rows.
     */
    private static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /**
     * Searches the whole decor view, which also covers fragment content shown inside MainActivity.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * True only once imgTopic holds a BitmapDrawable; callers poll it because the picture is not
     * there when the screen first shows.
     */
    private static boolean hasImage(Activity a) {
        return ((ImageView) a.findViewById(R.id.imgTopic)).getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Takes, and so consumes, the next intent started from main, checks that it targets
     * TopicActivity and builds that activity from the same intent, so the topic screen gets the
     * extras exactly as sent; if nothing was started the intent is null and the call fails.
     */
    private static TopicActivity openTopic(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
    }

    /**
     * Top stories are child views of the topStories layout, one per loaded topic: 3 for the angel
     * user and 2 for the utente user in the tests below.
     */
    private static void waitForTopStories(MainActivity main, int children) {
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.topStories)).getChildCount() == children);
    }

    @Test
    public void notificationsTabListsTheUsersTopicsAndOpensTopicAndGallery() {
        MainActivity main = mainAs("maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        BottomNavigationView bottom = main.findViewById(R.id.menuBottom);
        // After this click the notification list is expected to hold four rows for this user.
        bottom.findViewById(9).performClick();
        ListView list = filledList(main, 4);

        View first = row(list, 0);
        TextView type = first.findViewById(R.id.txtType);
        assertEquals("Allerta meteo", type.getText().toString());
        assertEquals(Color.parseColor("#F9A825"), type.getCurrentTextColor());
        assertEquals("Allerta gialla per temporali", text(first, R.id.txtTitle));
        assertEquals("Oggi dalle 14 alle 24 temporali anche forti.", text(first, R.id.txtDescr));
        assertTrue(text(first, R.id.txtDataOra).endsWith(" 08:30"));
        // A row with an image shows imgNot as VISIBLE, while a row without one keeps it INVISIBLE,
        // so the view still takes its space.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgNot).getVisibility());
        View second = row(list, 1);
        assertEquals("Uffici chiusi venerdì", text(second, R.id.txtTitle));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.imgNot).getVisibility());

        // Clicking position 1 sends the row's Topic in EXTRA_MESSAGE rather than the notification;
        // the second notification belongs to topic id 1.
        list.performItemClick(second, 1, 1);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", ((Topic) topic.getSerializableExtra(AlarmClock.EXTRA_MESSAGE)).id);

        // The image has its own click handler, which opens the gallery with the whole ItemTimeline
        // instead of the topic.
        first.findViewById(R.id.imgNot).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("not_meteo.png", ((ItemTimeline) gallery.getSerializableExtra(AlarmClock.EXTRA_MESSAGE)).images.get(0).url);
    }

    @Test
    public void screensLeftBeforeTheirReplyArrivesHandleItWithoutCrashing() {
        MainActivity main = mainAs("maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        BottomNavigationView bottom = main.findViewById(R.id.menuBottom);
        // Replies are held back while the user moves from the notification screen through the
        // topic list to the home screen, so each reply reaches a screen that is no longer shown;
        // the test passes once both replies have been handled without an exception.
        server.hold();
        bottom.findViewById(9).performClick();
        waitFor(() -> main.findViewById(R.id.listNotification) != null);
        bottom.findViewById(8).performClick();
        waitFor(() -> main.findViewById(R.id.listTopic) != null);
        bottom.findViewById(10).performClick();
        waitFor(() -> main.findViewById(R.id.lvHome) != null);
        server.release();
        // both replies are logged on arrival, before the screens' lists are looked up
        waitFor(() -> ShadowLog.getLogsForTag("GINGU").stream()
                .filter(l -> l.msg.startsWith("[{\"IDNotification\"") || l.msg.startsWith("[{\"IDTopic\"")).count() == 2);
    }

    @Test
    public void topicScreenFromTopStoriesLetsTheAdminSendANotification() {
        MainActivity main = mainAs("maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        waitForTopStories(main, 3);
        ((LinearLayout) main.findViewById(R.id.topStories)).getChildAt(1).performClick();
        TopicActivity topic = openTopic(main);
        assertEquals("Comune informa", text(topic, R.id.txtTitleTopic));
        ListView list = filledList(topic, 2);
        // The topic picture loads after the list, so it is awaited on its own.
        waitFor(() -> hasImage(topic));
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) topic.findViewById(R.id.viewHeader).getBackground()).getColor());
        // For the subscribed angel-role user the button offers removal, and both the list and the
        // send button are shown.
        assertEquals("Rimuovi topic", ((Button) topic.findViewById(R.id.bttRemove)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        Button send = topic.findViewById(R.id.bttSendMsg);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals("Invia notifica", send.getText().toString());

        send.performClick();
        MaterialDialog d = dialog();
        View form = d.getCustomView();
        // Sending with both fields empty, then with only the title, leaves the dialog open; it
        // closes only once the title and the description are both filled.
        form.findViewById(R.id.bttSendNot).performClick();
        ((EditText) form.findViewById(R.id.txtTitle)).setText("Strade chiuse");
        form.findViewById(R.id.bttSendNot).performClick();
        assertTrue(d.isShowing());
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Domenica il centro è chiuso al traffico.");
        form.findViewById(R.id.bttSendNot).performClick();
        assertFalse(d.isShowing());
        // The list reloads with three rows and the new notification first, and the server's total
        // becomes 7.
        list = filledList(topic, 3);
        assertEquals("Strade chiuse", text(row(list, 0), R.id.txtTitle));
        assertEquals(7, server.notifications().size());
    }

    @Test
    public void topicScreenSubscribesAndAfterConfirmingUnsubscribes() {
        MainActivity main = mainAs("luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        waitForTopStories(main, 2);
        // OPENTOPIC with DataAction 1 makes MainActivity start the topic screen for topic id 1.
        main.onNewIntent(new Intent().putExtra("ActionType", "OPENTOPIC").putExtra("DataAction", "1"));
        TopicActivity topic = openTopic(main);
        ListView list = filledList(topic, 2);
        Button btt = topic.findViewById(R.id.bttRemove);
        assertEquals("Comune informa", text(topic, R.id.txtTitleTopic));
        // Not subscribed: the button offers Iscriviti, and both the notification list and the send
        // button stay INVISIBLE.
        assertEquals("Iscriviti", btt.getText().toString());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, topic.findViewById(R.id.bttSendMsg).getVisibility());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_1"));

        // The Firebase subscription to topic_1 is checked right after the click, so it is made
        // synchronously, while the server record changes later and has to be awaited.
        btt.performClick();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_1"));
        waitFor(() -> server.topicsOf("luca.verdi@example.org").contains("1"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Rimuovi topic", btt.getText().toString());

        // Removal goes through a confirmation dialog; only its positive action unsubscribes,
        // locally and on the server, and then closes the topic screen.
        btt.performClick();
        assertEquals("Rimuovere il topic?", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_1"));
        waitFor(() -> !server.topicsOf("luca.verdi@example.org").contains("1"));
        assertTrue(topic.isFinishing());
    }

    @Test
    public void weatherAlertsShowTheAlertTopicAndUnsubscribeWhenConfirmed() {
        MainActivity main = mainAs("maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(7, 0);
        ListView list = filledList(main, 2);
        assertEquals("Allerta meteo", text(main, R.id.txtTitleTopic));
        // The last-message line is a fixed prefix followed by the newest notification's date and
        // time; only the 08:30 time is pinned.
        assertTrue(text(main, R.id.txtLastMsg).matches("Ultima notifica: .* 08:30"));
        assertEquals(Color.parseColor("#F9A825"), ((ColorDrawable) main.findViewById(R.id.viewHeader).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) main.findViewById(R.id.txtTitleTopic)).getCurrentTextColor());
        assertEquals("Vento forte", text(row(list, 1), R.id.txtTitle));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.imgNot).getVisibility());

        Button btt = main.findViewById(R.id.bttRemove);
        assertEquals("Rimuovi topic", btt.getText().toString());
        btt.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Firebase drops topic_3 at once, while the server record is removed later.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_3"));
        waitFor(() -> !server.topicsOf("maria.bianchi@example.org").contains("3"));
    }

    @Test
    public void weatherAlertsSubscribeAUserWhoSignedInAfterTheScreenOpened() {
        MainActivity main = startMain(server);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(7, 0);
        waitFor(() -> main.findViewById(R.id.bttRemove) != null);
        // The user is stored only after the screen is built, yet the click must still subscribe
        // this user, so the screen reads the stored user when the button is pressed, not when it
        // opened.
        storeUser(main, "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        main.findViewById(R.id.bttRemove).performClick();
        waitFor(() -> server.topicsOf("luca.verdi@example.org").contains("3"));
    }

    @Test
    public void withoutUserTheScreensAskToSignIn() {
        MainActivity main = startMain(server);
        ((BottomNavigationView) main.findViewById(R.id.menuBottom)).findViewById(9).performClick();
        // Without a user the notification screen shows a sign-in dialog instead of loading, and
        // the list never receives an adapter.
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Accedi o registrati per usare questa funzione.", dialog().getContentView().getText().toString());
        assertNull(((ListView) main.findViewById(R.id.listNotification)).getAdapter());

        main.onNewIntent(new Intent().putExtra("ActionType", "OPENTOPIC").putExtra("DataAction", "1"));
        TopicActivity topic = openTopic(main);
        // The set taken before the click lets the check below prove that the refused subscription
        // left Firebase unchanged.
        Set<String> before = FirebaseMessaging.getInstance().getSubscribedTopics();
        topic.findViewById(R.id.bttRemove).performClick();
        assertEquals("Ops!", dialog().getTitleView().getText().toString());
        assertEquals("Accedi o registrati per usare questa funzione.", dialog().getContentView().getText().toString());
        assertEquals(before, FirebaseMessaging.getInstance().getSubscribedTopics());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(7, 0);
        waitFor(() -> main.findViewById(R.id.bttRemove) != null);
        assertEquals("Allerta meteo", text(main, R.id.txtTitleTopic));
        // Without a user the last-message line shows the sign-in prompt, while the picture still
        // loads and the button offers Iscriviti.
        assertEquals("Accedi o registrati per usare questa funzione.", text(main, R.id.txtLastMsg));
        waitFor(() -> hasImage(main));
        Button btt = main.findViewById(R.id.bttRemove);
        assertEquals("Iscriviti", btt.getText().toString());
        // Here pressing Iscriviti shows no dialog; it replaces the content with the reserved-area
        // fragment.
        btt.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AreaRiservataFragment);
    }
}
