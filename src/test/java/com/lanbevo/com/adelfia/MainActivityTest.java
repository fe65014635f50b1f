/*
 * Starts the main activity against the test server and checks its first screen: the toolbar title,
 * a drawer and a bottom bar built with the server's ids, the home timeline, the stored town
 * latitude and the location topic subscription.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbevo.com.adelfia.Core.Utility;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startBuildsMenusFromServerAndShowsHomeTimeline() {
        MainActivity main = startMain(server);

        assertNotNull(main.findViewById(R.id.drawer_layout));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals("Adelfia", main.getSupportActionBar().getTitle().toString());

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Drawer items carry the server's ids, so id 7 is looked up directly.
        assertNotNull(drawer.findItem(7));
        assertEquals("Allerta meteo", drawer.findItem(7).getTitle().toString());
        Menu bottom = ((BottomNavigationView) main.findViewById(R.id.menuBottom)).getMenu();
        // Five bottom entries, the third of them with id 8.
        assertEquals(5, bottom.size());
        assertEquals(8, bottom.getItem(2).getItemId());

        ListView home = main.findViewById(R.id.lvHome);
        assertTrue(home.getAdapter().getCount() >= 3);
        // The town latitude is kept in Utility.mem() as text, four decimals included.
        assertEquals("41.0100", Utility.mem().lat);
        // Starting the app also subscribes the device to the location topic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("citygram_location_1"));
        // the subscribe entry and, for no logged-in user, the REGISTRATI button
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.topStories)).getChildCount());
    }
}
