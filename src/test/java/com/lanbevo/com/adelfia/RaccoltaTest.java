/*
 * Robolectric tests for the waste-collection screens: the weekly bin calendar, reached from the
 * bottom bar or the drawer, and the searchable waste dictionary. They compare the texts, colours
 * and drawable resources of list rows with the server data, using the BINS row for the current
 * weekday, and reuse the pick, rows and text helpers from ServicesTest. One test serves an edited
 * copy of data.json from a temporary folder to see what the calendar does with bin colours that
 * have no picture.
 */
package com.lanbevo.com.adelfia;

import static com.lanbevo.com.adelfia.ServicesTest.pick;
import static com.lanbevo.com.adelfia.ServicesTest.rows;
import static com.lanbevo.com.adelfia.ServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbevo.com.adelfia.Service.RaccoltaDifferenziata.CalendarioRaccoltaFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RaccoltaTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** data.json's bins by weekday (Monday first): waste, first bin, its colour. */
    private static final String[][] BINS = {{"ORGANICO", "marrone", "#684539"}, {"PLASTICA E CARTA", "giallo", "#d1cf00"},
            {"INDIFFERENZIATO", "grigio", "#4b4c54"}, {"ORGANICO", "marrone", "#684539"}, {"VETRO E METALLI", "verde", "#187300"},
            {"CARTA E CARTONE", "blu", "#1463a0"}, {"NESSUNA RACCOLTA", "nessuno", "#cccccc"}};

    /**
     * Returns the resource id Robolectric recorded when the ImageView's drawable was created, so
     * icons are compared by resource rather than by bitmap.
     */
    static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void binCalendarFromBottomBarShowsTodayAndTheWeek() {
        MainActivity main = startMain(server);
        BottomNavigationView bottom = main.findViewById(R.id.menuBottom);
        bottom.findViewById(1).performClick();
        View[] days = rows(main, R.id.listViewGiorni, 7);
        // getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one indexes BINS; on a
        // Wednesday, value 3 gives row 2, INDIFFERENZIATO in the grigio bin.
        String[] bin = BINS[LocalDate.now().getDayOfWeek().getValue() - 1];
        TextView today = main.findViewById(R.id.txtRaccoltaOggi);
        // The first row of the week is today, and the today text is that row's title followed by
        // the waste and bin lines, separated by newlines.
        assertEquals(text(days[0], R.id.txtTitoloDettaglio) + "\nRaccolta prevista\n" + bin[0] + "\nbidoncino " + bin[1],
                today.getText().toString());
        assertEquals(Color.parseColor(bin[2]), today.getCurrentTextColor());
        // The large picture is looked up by name as ritiro_ plus the bin colour and the row icon
        // by the colour alone; getIdentifier returns 0 for a name with no drawable.
        assertEquals(main.getResources().getIdentifier("ritiro_" + bin[1], "drawable", main.getPackageName()),
                drawable(main.findViewById(R.id.content_frame), R.id.imgRaccolta));
        assertEquals(main.getResources().getIdentifier(bin[1], "drawable", main.getPackageName()), drawable(days[0], R.id.imgBidone));
    }

    @Test
    public void drawerCalendarSubItemParsesOneOrTwoBins() {
        MainActivity main = startMain(server);
        pick(main, "Calendario");
        View[] days = rows(main, R.id.listViewGiorni, 7);
        assertEquals(CalendarioRaccoltaFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        // Only the VETRO and CARTA days are checked; other days pass through the loop with no
        // assertion.
        for (View day : days) {
            String sub = text(day, R.id.txtSubititle);
            if (sub.startsWith("VETRO")) {
                // "Verde, Giallo": the second bin is the first word after the comma
                assertEquals("VETRO E METALLI - bidoncino verde e giallo", sub);
                assertEquals(View.VISIBLE, day.findViewById(R.id.imgBidone2).getVisibility());
                assertEquals(R.drawable.giallo, drawable(day, R.id.imgBidone2));
                assertEquals(R.drawable.verde, drawable(day, R.id.imgBidone));
                // The subtitle takes the first bin's colour, the verde value from BINS.
                assertEquals(Color.parseColor("#187300"), ((TextView) day.findViewById(R.id.txtSubititle)).getCurrentTextColor());
            } else if (sub.startsWith("CARTA")) {
                assertEquals("CARTA E CARTONE - bidoncino blu", sub);
                // A single-bin day keeps the second icon INVISIBLE.
                assertEquals(View.INVISIBLE, day.findViewById(R.id.imgBidone2).getVisibility());
            }
        }
    }

    @Test
    public void wasteDictionarySearchesOnEachKeystroke() {
        MainActivity main = startMain(server);
        pick(main, "Dizionario rifiuti");
        // With an empty search field the dictionary lists all 9 entries.
        rows(main, R.id.listViewDizionario, 9);
        EditText field = main.findViewById(R.id.txtFieldCerca);
        // Only the text is set, with no button pressed, so the list has to filter on each text
        // change.
        field.setText("vetr");
        View row = rows(main, R.id.listViewDizionario, 1)[0];
        assertEquals("Bottiglia di vetro", text(row, R.id.txtTitoloDettaglio));
        assertEquals("VETRO, bidoncino verde", text(row, R.id.txtSubititle));
        assertEquals(Color.parseColor("#187300"), ((TextView) row.findViewById(R.id.txtTitoloDettaglio)).getCurrentTextColor());
        assertEquals(R.drawable.verde, drawable(row, R.id.imgBidone));
        // vetrx matches no entry, so the list is expected to drop to zero rows.
        field.append("x");
        rows(main, R.id.listViewDizionario, 0);
    }

    @Test
    public void todayWithoutAPictureOfItsBinShowsTheSecondBinAndKeepsTheWeek() throws Exception {
        // Every bin becomes Viola, Giallo; the expected picture is ritiro_giallo, so a first
        // colour with no picture falls back to the second.
        MainActivity main = calendar("Viola, Giallo");
        assertEquals(R.drawable.ritiro_giallo, drawable(main.findViewById(R.id.content_frame), R.id.imgRaccolta));
        // With a single colour that has no picture there is no fallback; the call still has to
        // list all seven days, which is what is checked.
        calendar("Viola");
    }

    /** Serves a copy of the data whose bins all have that colour, and opens the calendar once it lists the week. */
    private MainActivity calendar(String colour) throws Exception {
        // Each call gets a new folder, deleted by the TemporaryFolder rule after the test, so the
        // two calls in one test don't overwrite each other.
        File dir = tmp.newFolder();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/data.json")), StandardCharsets.UTF_8);
        // Group 1 keeps the key and the opening quote while the old value is replaced, e.g.
        // "ColoreBidone": "old" becomes "ColoreBidone": "Viola"; only keys followed by a colon and
        // exactly one space match.
        Files.write(new File(dir, "data.json").toPath(),
                data.replaceAll("(\"ColoreBidone\": \")[^\"]*", "$1" + colour).getBytes(StandardCharsets.UTF_8));
        // The edited copy is written before serve and startMain, so the file exists when the data
        // is served.
        serve(dir);
        MainActivity main = startMain(server);
        pick(main, "Calendario");
        rows(main, R.id.listViewGiorni, 7);
        return main;
    }
}
