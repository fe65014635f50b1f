/*
 * Exercises the main activity's navigation. The drawer and bottom bar swap the fragment in
 * content_frame and the toolbar title, and the top stories strip reflects the stored user and
 * aligns topic subscriptions with it. Notification extras open a resource or a topic, and back
 * closes the drawer before finishing. Started activities are read back through the activity's
 * shadow, and opened() turns each into the id it carries. The tests wait wherever a server reply
 * or a drawer slide must land before a check.
 */
package com.lanbevo.com.adelfia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.AlarmClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.AreaRiservata.AreaRiservataFragment;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Eventi.EventiFragment;
import com.lanbevo.com.adelfia.Service.Home.HomeFragment;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.Meteo.MeteoFragment;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;
import com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata.CalendarioRaccoltaFragment;
import com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata.CercaFragment;
import com.lanbevo.com.adelfia.Service.SearchActivity;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NavigationTest extends AppTestBase {

    /**
     * The fragment now in content_frame, which each menu choice replaces.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /** Chooses the drawer entry with that title, as a tap on its row does. */
    /** Robolectric draws no frames: the drawer's slide is stepped here as a frame's draw steps it. */
    private static boolean drawerOpen(DrawerLayout drawer) {
        drawer.computeScroll();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** The id of the resource or topic the intent opens in that activity. */
    static String opened(Intent intent, Class<?> activity) {
        // The target activity is checked first; the extra is then read as a Topic or else as an
        // ItemTimeline, so any other type throws ClassCastException and a missing extra throws
        // NullPointerException.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        Object o = intent.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        return o instanceof Topic ? ((Topic) o).id : ((ItemTimeline) o).id;
    }

    @Test
    public void topStoriesShowTheUsersTopicsAndAlignSubscriptions() {
        // Firebase is initialised first, so the subscription made before start is recorded.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FirebaseMessaging.getInstance().subscribeToTopic("topic_2");
        storeUser(RuntimeEnvironment.getApplication(), "maria.bianchi@example.org", "Maria Bianchi", "angel", "tok-maria");
        MainActivity main = startMain(server);
        LinearLayout strip = main.findViewById(R.id.topStories);
        // With a user stored, the strip holds the first entry and two topics, and no Registrati
        // button.
        waitFor(() -> strip.getChildCount() == 3);

        // container > column > (ring: image [+ badge], label)
        ViewGroup comune = (ViewGroup) ((ViewGroup) strip.getChildAt(1)).getChildAt(0);
        ViewGroup meteo = (ViewGroup) ((ViewGroup) strip.getChildAt(2)).getChildAt(0);
        assertEquals("comune informa", ((TextView) comune.getChildAt(1)).getText().toString());
        // The first topic's ring holds only its image; the second topic's ring adds a badge
        // reading 1.
        assertEquals(1, ((ViewGroup) comune.getChildAt(0)).getChildCount());
        assertEquals("allerta meteo", ((TextView) meteo.getChildAt(1)).getText().toString());
        assertEquals("1", ((TextView) ((ViewGroup) meteo.getChildAt(0)).getChildAt(1)).getText().toString());

        Set<String> subscribed = FirebaseMessaging.getInstance().getSubscribedTopics();
        // Subscriptions follow the user's topics: 1 and 3 are added, and the earlier topic 2 is
        // removed.
        assertTrue(subscribed.contains("topic_1") && subscribed.contains("topic_3"));
        assertFalse(subscribed.contains("topic_2"));
        // The fab shows for the angel role.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        // The second topic opens TopicActivity for topic 3, and the first entry opens search.
        strip.getChildAt(2).performClick();
        assertEquals("3", opened(shadowOf(main).getNextStartedActivity(), TopicActivity.class));
        strip.getChildAt(0).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a load whose request fails leaves the next one free to run
        Utility.mem().urlService = server.baseUrl() + "missing.php";
        // Bottom item 10 shows home again; with the service pointed at a missing page, the strip
        // falls back to its first entry and the loading flag must clear.
        main.findViewById(R.id.menuBottom).findViewById(10).performClick();
        waitFor(() -> strip.getChildCount() == 1 && !Utility.mem().loadingTopStories);
        Utility.mem().urlService = server.baseUrl() + "AppServices.php";
        // With the service address restored, the same tap loads the two topics again.
        main.findViewById(R.id.menuBottom).findViewById(10).performClick();
        waitFor(() -> strip.getChildCount() == 3);
    }

    @Test
    public void topStoriesAfterLoginThroughTheFormShowEachTopicOnce() {
        MainActivity main = startMain(server);
        // Logs in through the reserved area form instead of using a stored user.
        openArea(main);
        main.<TextView>findViewById(R.id.txtUsername).setText("luca.verdi@example.org");
        main.<TextView>findViewById(R.id.txtPassword).setText("luca123");
        main.findViewById(R.id.bttAccedi).performClick();
        waitFor(() -> strip(main).contains("eventi e cultura") && !Utility.mem().loadingTopStories);

        // a second load's reply, had one been asked for, arrives within this time
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        // The topic appears only once, so no second load added it again.
        assertEquals("iscriviti;1;eventi e cultura;", strip(main));
    }

    @Test
    public void registratiButtonOpensReservedAreaTab() {
        MainActivity main = startMain(server);
        // With no stored user, the strip's second child is the Registrati button and the fab stays
        // hidden.
        Button registrati = (Button) ((LinearLayout) main.findViewById(R.id.topStories)).getChildAt(1);
        assertEquals("Registrati", registrati.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());

        registrati.performClick();
        waitFor(() -> content(main) instanceof AreaRiservataFragment);
        assertEquals("Area riservata", title(main));
        // The top stories scroll is hidden away from the home screen.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.horizontalScrollView).getVisibility());
    }

    @Test
    public void drawerAndBottomBarSwitchContentAndTitle() {
        MainActivity main = startMain(server);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Drawer item 7 has an icon and item 12 has the numeric shortcut 'U'; bottom item 15 has
        // an icon too.
        assertNotNull(menu.findItem(7).getIcon());
        assertEquals('U', menu.findItem(12).getNumericShortcut());
        assertNotNull(main.<BottomNavigationView>findViewById(R.id.menuBottom).getMenu().findItem(15).getIcon());

        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        pick(main, "Allerta meteo");
        // The pick must both switch the content and close the drawer, whose slide drawerOpen
        // steps.
        waitFor(() -> content(main) instanceof MeteoFragment && !drawerOpen(drawer));
        assertEquals("Allerta meteo", title(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.horizontalScrollView).getVisibility());

        main.findViewById(R.id.menuBottom).findViewById(10).performClick();
        waitFor(() -> content(main) instanceof HomeFragment);
        assertEquals("Adelfia", title(main));
        // Back on home, the strip's scroll shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.horizontalScrollView).getVisibility());
    }

    @Test
    public void drawerSubItemsPickTheirCategoryAndFabNeedsAngelRole() {
        // An ordinary user role, for which the fab stays hidden.
        storeUser(RuntimeEnvironment.getApplication(), "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        MainActivity main = startMain(server);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());

        pick(main, "Dizionario rifiuti");
        waitFor(() -> content(main) instanceof CercaFragment);
        assertEquals("Dizionario rifiuti", title(main));
        pick(main, "Calendario");
        waitFor(() -> content(main) instanceof CalendarioRaccoltaFragment);
        pick(main, "Sagre");
        waitFor(() -> content(main) instanceof EventiFragment);
        // Sagre opens EventiFragment with category 1, and plain Eventi opens it with -1.
        assertEquals(1, ((EventiFragment) content(main)).idCategory);
        pick(main, "Eventi");
        waitFor(() -> content(main) instanceof EventiFragment && ((EventiFragment) content(main)).idCategory == -1);
    }

    @Test
    public void notificationIntentOpensResourceOrTopic() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ActionType", "OPENRESOURCE").putExtra("DataAction", "101");
        // as startMain does: the replies wait for the first frame
        server.hold();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        // Lets the first frame pass before the held replies go out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        server.release();
        MainActivity main = controller.get();
        // Waiting for the home list ensures the launch extras have been handled.
        waitFor(() -> main.<ListView>findViewById(R.id.lvHome) != null);

        assertEquals("101", opened(shadowOf(main).getNextStartedActivity(), DetailActivity.class));

        // A new intent to the running activity opens a topic in the same way.
        controller.newIntent(new Intent().putExtra("ActionType", "OPENTOPIC").putExtra("DataAction", "2"));
        assertEquals("2", opened(shadowOf(main).getNextStartedActivity(), TopicActivity.class));
        controller.newIntent(new Intent().putExtra("ActionType", "OPENTOPIC").putExtra("DataAction", ""));
        controller.newIntent(new Intent().putExtra("ActionType", "OPENURL").putExtra("DataAction", "101"));
        // An empty topic id and an OPENURL action each start nothing, so the queue stays empty
        // after both.
        assertNull(shadowOf(main).getNextStartedActivity());

        // recreated (say, by a rotation), the activity does not open the launching resource again
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backClosesOpenDrawerBeforeLeaving() {
        MainActivity main = startMain(server);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back only closes the drawer, and the activity stays.
        main.onBackPressed();
        waitFor(() -> !drawerOpen(drawer));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With the drawer closed, back finishes the activity.
        assertTrue(main.isFinishing());
    }
}
