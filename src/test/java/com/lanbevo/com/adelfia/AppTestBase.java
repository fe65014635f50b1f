package com.lanbevo.com.adelfia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanbevo.com.adelfia.Core.Utility;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServicesServer;

/**
 * Each test gets a fresh replacement web service on loopback and a fresh Utility.mem() pointed at
 * it, the way the start points the app at the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppServicesServer server;

    @Before
    public void startServer() throws Exception {
        serve(new File("stubs/server/data"));
        // The phone's framework creates the provider at start; Picasso.get() needs it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanbevo.com.adelfia.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves that folder's data on a fresh server, stopping the test's earlier one, and points the app at it. */
    protected void serve(File dataDir) throws Exception {
        if (server != null) server.stop();
        server = new AppServicesServer(dataDir);
        server.start(0);
        pointAppAt(server);
    }

    /** Drops the process-wide Utility (Robolectric keeps statics between tests) and points a new one at the server. */
    public static void pointAppAt(AppServicesServer server) throws Exception {
        Field instance = Utility.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Utility.mem().urlService = server.baseUrl() + "AppServices.php";
        Utility.mem().baseURL = server.baseUrl();
        Utility.mem().baseURLimage = server.baseUrl() + "app_images/";
    }

    /** Runs the main looper until the condition holds, letting the server's replies arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Time moves on too, so that frame callbacks (the options menu among them) run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts MainActivity through create, start, resume and the options menu, and waits for the
     * home timeline. The replies are held until the first frame has built the options menu, as a
     * phone's network is slower than that frame.
     */
    public static MainActivity startMain(AppServicesServer server) {
        server.hold();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        server.release();
        waitFor(() -> {
            ListView home = main.findViewById(R.id.lvHome);
            return home != null && home.getAdapter() != null && home.getAdapter().getCount() > 0;
        });
        return main;
    }

    /** Picks a drawer item as a tap on it does (sub-items share their service's id, so by title). */
    public static void pick(MainActivity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        MenuItem[] found = new MenuItem[1];
        waitFor(() -> {
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) found[0] = menu.getItem(i);
            }
            return found[0] != null;
        });
        ((MenuBuilder) menu).performItemAction(found[0], 0);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the reserved area through its bottom item and waits for its form. */
    public static void openArea(MainActivity main) {
        main.findViewById(R.id.menuBottom).findViewById(8).performClick();
        waitFor(() -> main.findViewById(R.id.bttAccedi) != null);
    }

    /** The strip's texts in order, each followed by ';' (badges included). */
    public static String strip(MainActivity main) {
        StringBuilder sb = new StringBuilder();
        collect((ViewGroup) main.findViewById(R.id.topStories), sb);
        return sb.toString();
    }

    private static void collect(ViewGroup g, StringBuilder sb) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof TextView) {
                sb.append(((TextView) c).getText()).append(';');
            } else if (c instanceof ViewGroup) {
                collect((ViewGroup) c, sb);
            }
        }
    }

    /** The dialog shown last (the MaterialStyledDialog stand-in shows a MaterialDialog). */
    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Stores a logged-in user as a successful login does (the token is the server's). */
    protected void storeUser(Context context, String email, String name, String role, String token) {
        context.getSharedPreferences("UserLogged", Context.MODE_PRIVATE).edit()
                .putString("id", email).putString("email", email).putString("nome", name)
                .putString("role", role).putString("token", token).commit();
    }
}
