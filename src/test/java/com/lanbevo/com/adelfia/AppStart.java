/*
 * Runs the single test of Screen from a plain main method, prints every failure's trace to stderr
 * and exits with a status code. Screen starts MainActivity through AppTestBase, lets the late
 * images arrive, and then reads the screen's texts, menus and timeline adapter. Last, it draws the
 * window's decor view into a bitmap sized to that view and writes the bitmap out as a PNG.
 */
package com.lanbevo.com.adelfia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as its host and the replacement web service
 * on loopback, then prints what the screen shows and saves it as target/screen.png. Run through
 * JUnitCore with no listener, so no test report is printed (README: mvn -B -q test-compile
 * exec:exec@start).
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 when any failure occurred, so a build step that calls main fails too.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing produce real pixels, which the bitmap written below
     * needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen extends AppTestBase {

        @Test
        public void start() throws Exception {
            MainActivity main = startMain(server);
            // The logo and the list images arrive after the rows.
            Thread.sleep(500);
            // A condition that is already true still idles the main looper for one 20 ms step, so
            // callbacks queued during the sleep run before anything is printed.
            waitFor(() -> true);

            System.out.println("Web service: " + server.baseUrl());
            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            System.out.println("Location: " + text(main, R.id.txtNameLocation) + " - " + text(main, R.id.txtSubtitleLocation));
            System.out.println("Drawer:");
            Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                // Sub-items carry their service's id, right after it.
                boolean sub = i > 0 && drawer.getItem(i - 1).getItemId() == drawer.getItem(i).getItemId();
                // Sub-items are indented with a dash under the service item whose id they repeat.
                System.out.println((sub ? "    - " : "  ") + drawer.getItem(i).getTitle() + " [" + drawer.getItem(i).getItemId() + "]");
            }
            System.out.print("Bottom bar:");
            Menu bottom = ((BottomNavigationView) main.findViewById(R.id.menuBottom)).getMenu();
            for (int i = 0; i < bottom.size(); i++) {
                System.out.print("  " + bottom.getItem(i).getTitle() + " [" + bottom.getItem(i).getItemId() + "]");
            }
            System.out.println();
            System.out.print("Top stories:");
            // printTexts descends into nested groups, so badge texts inside each bubble are
            // printed too.
            printTexts((ViewGroup) main.findViewById(R.id.topStories));
            System.out.println();
            System.out.println("Home timeline:");
            ListView home = main.findViewById(R.id.lvHome);
            // Items are read from the adapter rather than from child views, so rows that are not
            // laid out on screen are still printed.
            for (int i = 0; i < home.getAdapter().getCount(); i++) {
                ItemTimeline item = (ItemTimeline) home.getAdapter().getItem(i);
                System.out.println("  " + item.title + " (" + item.servicename + ") - " + item.summary);
            }

            View root = main.getWindow().getDecorView();
            // The decor view must already be laid out; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the target folder must
            // already exist.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }

        private static String text(MainActivity main, int id) {
            return ((TextView) main.findViewById(id)).getText().toString();
        }

        private static void printTexts(ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    // Button is itself a TextView, so it is tested inside this branch and shown in
                    // brackets to stand apart from plain labels.
                    System.out.print("  " + (child instanceof Button ? "[" + ((TextView) child).getText() + "]" : ((TextView) child).getText()));
                } else if (child instanceof ViewGroup) {
                    printTexts((ViewGroup) child);
                }
            }
        }
    }
}
