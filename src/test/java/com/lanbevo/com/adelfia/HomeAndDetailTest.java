/*
 * Checks the home timeline and the detail screen against the server's fixed data. startMain fills
 * main; row(i) builds row views from the list's adapter, and openDetail replays a row's intent
 * into a DetailActivity. Taps are checked through next(), which reads the intent queue from main's
 * shadow; the detail's own taps are also read through it. tapAction goes through performItemClick,
 * as a tap on the list does. Rows follow the server order listed on row, so index 0 is item 101, 4
 * is 501 and 5 is 601.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Dettaglio.SendMessageActivity;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.ImageGalleryActivity;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeAndDetailTest extends AppTestBase {

    /**
     * Set by startMain at the start of each test.
     */
    private MainActivity main;

    /** Row i of the home timeline as the list shows it (server order: 101, 102, 103, 1101, 501, 601). */
    private View row(int i) {
        ListView home = main.findViewById(R.id.lvHome);
        // A null convertView makes the adapter build a new view on every call, so each row(i) call
        // returns a separate view.
        return home.getAdapter().getView(i, null, home);
    }

    private static int background(View v, int id) {
        // The view's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the cover of timeline row i and opens the detail it starts, once its resource is loaded. */
    private DetailActivity openDetail(int i) {
        row(i).findViewById(R.id.imageView3).performClick();
        // next() gives null when nothing was started, which the later assertNull checks rely on.
        Intent intent = next();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        final DetailActivity d = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The detail loads its resource from the server, and its action list exists only once that
        // reply has arrived.
        waitFor(() -> d.findViewById(R.id.listAction) != null);
        return d;
    }

    /** Taps action row i of the detail's list. */
    private static void tapAction(DetailActivity d, int i) {
        ListView l = d.findViewById(R.id.listAction);
        // The row view is passed with the index as both position and id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    @Test
    public void homeTimelineShowsItemsAndOpensTheirDetail() {
        main = startMain(server);
        View r = row(0);
        // Row 0 is expected to be dated today. The day is zero-padded (the 5th gives "05"), and
        // the month label is indexed by month value minus one (March, 3, gives index 2, "MAR").
        LocalDate today = LocalDate.now();
        assertEquals("Sagra del fungo cardoncello", text(r, R.id.txtName));
        assertEquals("Degustazioni e musica popolare in piazza", text(r, R.id.txtDescrizione));
        assertEquals("Eventi - Sagre", text(r, R.id.view2));
        assertEquals(Color.parseColor("#E53935"), background(r, R.id.view2));
        assertEquals("152", text(r, R.id.txtViewCount));
        assertEquals(String.format("%02d", today.getDayOfMonth()), text(r, R.id.txtGiorno));
        assertEquals(new String[]{"GEN", "FEB", "MAR", "APR", "MAG", "GIU", "LUG", "AGO", "SET", "OTT", "NOV", "DIC"}
                [today.getMonthValue() - 1], text(r, R.id.txtMese));

        int[] taps = {R.id.imageView3, R.id.txtName, R.id.txtDescrizione, R.id.imgView};
        // Each of the four views in row 1 must open the detail with item "102" as its Serializable
        // extra.
        for (int id : taps) {
            row(1).findViewById(id).performClick();
            Intent i = next();
            assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("102", ((ItemTimeline) i.getSerializableExtra(AlarmClock.EXTRA_MESSAGE)).id);
        }
    }

    @Test
    public void timelineColoursTheDateByOffsetAndHidesItWhenUndated() {
        main = startMain(server);
        // Row 0 shows a red month box with white day text. Row 1 has orange on both day and month;
        // row 2 has no day background but still shows the month.
        assertEquals(Color.RED, background(row(0), R.id.txtMese));
        assertEquals(Color.WHITE, ((TextView) row(0).findViewById(R.id.txtGiorno)).getCurrentTextColor());
        assertEquals(Color.parseColor("#f48342"), background(row(1), R.id.txtGiorno));
        assertEquals(Color.parseColor("#f48342"), background(row(1), R.id.txtMese));
        assertNull(row(2).findViewById(R.id.txtGiorno).getBackground());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.txtMese).getVisibility());
        View undated = row(3);
        assertEquals("Luoghi da visitare", text(undated, R.id.view2));
        // Row 3 is undated: day, month and reminder icon are all hidden rather than removed.
        assertEquals(View.INVISIBLE, undated.findViewById(R.id.txtGiorno).getVisibility());
        assertEquals(View.INVISIBLE, undated.findViewById(R.id.txtMese).getVisibility());
        assertEquals(View.INVISIBLE, undated.findViewById(R.id.imgRicordami).getVisibility());
    }

    @Test
    public void detailShowsTheResourceWithItsActions() {
        main = startMain(server);
        // Row 0 opens item 101.
        DetailActivity d = openDetail(0);
        View v = d.getWindow().getDecorView();
        assertEquals("Sagra del fungo cardoncello", text(v, R.id.txtTitle));
        assertEquals("Sagra del fungo cardoncello", d.getSupportActionBar().getTitle().toString());
        assertEquals("Degustazioni e musica popolare in piazza", text(v, R.id.txtSummary));
        assertEquals("Eventi - Sagre", text(v, R.id.txtService));
        assertEquals(Color.parseColor("#E53935"), ((TextView) v.findViewById(R.id.txtService)).getCurrentTextColor());
        assertEquals("Tre serate di degustazioni e musica popolare.", text(v, R.id.txtLongDescr).trim());
        assertEquals("2", text(v, R.id.txtQuanteFoto));
        Button btt = d.findViewById(R.id.bttMainAction);
        assertEquals("Prenota un tavolo", btt.getText().toString());
        assertEquals(Color.parseColor("#E53935"), ((ColorDrawable) btt.getBackground()).getColor());
        assertEquals(Color.WHITE, btt.getCurrentTextColor());
        ListView l = d.findViewById(R.id.listAction);
        // Five actions: index 1 is the address and index 3 the phone number.
        assertEquals(5, l.getAdapter().getCount());
        View tel = l.getAdapter().getView(3, null, l);
        assertEquals("Chiama la Pro Loco", text(tel, R.id.txtTitleAction));
        assertEquals("0801234501", text(tel, R.id.txtSubTitleAction));
        assertNotNull(((ImageView) tel.findViewById(R.id.imgIcon)).getDrawable());
        assertEquals("Piazza Garibaldi", text(l.getAdapter().getView(1, null, l), R.id.txtSubTitleAction));
    }

    @Test
    public void detailActionsActByType() {
        main = startMain(server);
        DetailActivity d = openDetail(0);
        tapAction(d, 3);
        // Without CALL_PHONE, the first tap only requests the permission; after the grant, the
        // same tap starts ACTION_CALL with a tel: URI.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(next().getAction())); // the permission request, no call
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapAction(d, 3);
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0801234501", call.getDataString());

        tapAction(d, 1);
        Intent map = next();
        // The geo URI puts 0,0 before the query, then the coordinates and the title in brackets;
        // the package pins the maps app as its handler.
        assertEquals("geo:0,0?q=41.0112,16.8705(Sagra del fungo cardoncello)", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        d.findViewById(R.id.bttMainAction).performClick();
        assertEquals("https://sagra.example/prenota", next().getDataString());

        tapAction(d, 4);
        // With no logged user, action 4 starts nothing and shows the login prompt instead.
        assertNull(next());
        assertEquals("Accedi o registrati per usare questa funzione.", dialog().getContentView().getText().toString());

        // Row 4 is item 501, whose actions 1 to 3 open a chat link, a mailto: SENDTO and a web
        // page.
        DetailActivity trattoria = openDetail(4);
        tapAction(trattoria, 1);
        assertEquals("https://wa.me/+393331234503", next().getDataString());
        tapAction(trattoria, 2);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@trattoria.example", mail.getDataString());
        tapAction(trattoria, 3);
        assertEquals("https://messenger.example/trattoria", next().getDataString());
    }

    @Test
    public void shareFromRowAndDetailOffersTitleAndLink() {
        main = startMain(server);
        row(1).findViewById(R.id.imgCondividi).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is "Adelfia - ", the title, a fixed symbol and the resource link. The t
        // parameter turns spaces into underscores and drops the apostrophe: "Concerto d'estate"
        // becomes "Concerto_destate".
        assertEquals("Adelfia - Concerto d'estate \uD83D\uDC49 " + server.baseUrl() + "risorsa.php?id=102&t=Concerto_destate",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Row 5 is item 601, shared from the detail's own button.
        DetailActivity d = openDetail(5);
        d.findViewById(R.id.imgShare).performClick();
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Adelfia - Municipio \uD83D\uDC49 " + server.baseUrl() + "risorsa.php?id=601&t=Municipio",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void coverOfAnItemWithImagesOpensTheGallery() {
        main = startMain(server);
        // Row 3 is item 1101, which has three images.
        DetailActivity d = openDetail(3);
        d.findViewById(R.id.imgCover).performClick();
        Intent intent = next();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        Activity g = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        // The ViewPager is the first child inside sliderList.
        ViewPager pager = (ViewPager) ((ViewGroup) g.findViewById(R.id.sliderList)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("3 FOTO", ((TextView) g.findViewById(R.id.txtTotFoto)).getText().toString());

        DetailActivity noImages = openDetail(5);
        // Item 601 has no images: its photo count is hidden, and a tap on its cover starts no
        // activity.
        assertEquals(View.INVISIBLE, noImages.findViewById(R.id.txtQuanteFoto).getVisibility());
        noImages.findViewById(R.id.imgCover).performClick();
        assertNull(next());
    }

    @Test
    public void messageToAResourceIsCheckedSentAndClosesTheScreen() {
        // A logged-in user makes action 4 open SendMessageActivity instead of the login prompt
        // seen in detailActionsActByType.
        storeUser(RuntimeEnvironment.getApplication(), "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        main = startMain(server);
        DetailActivity d = openDetail(0);
        tapAction(d, 4);
        Intent intent = next();
        assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class, intent).setup().get();
        assertEquals("Luca Verdi", ((TextView) s.findViewById(R.id.txtUser)).getText().toString());
        assertEquals("Sagra del fungo cardoncello", ((TextView) s.findViewById(R.id.txtDest)).getText().toString());

        EditText edt = s.findViewById(R.id.edtMsg);
        for (String blank : new String[]{"", "   "}) {
            MaterialDialog before = dialog();
            edt.setText(blank);
            s.findViewById(R.id.bttSend).performClick();
            // Each blank attempt must show a new warning dialog. Dismissing it lets the next round
            // compare against it.
            assertTrue(dialog() != before);
            assertEquals("Scrivi un messaggio prima di inviarlo.", dialog().getContentView().getText().toString());
            dialog().dismiss();
        }
        edt.setText("C'è posto per due?");
        s.findViewById(R.id.bttSend).performClick();
        // The send goes to the server, so the test waits until a message is recorded before
        // reading its fields.
        waitFor(() -> !server.messages().isEmpty());
        Map<String, String> m = server.messages().get(0);
        assertEquals("luca.verdi@example.org", m.get("user"));
        assertEquals("101", m.get("IDResource"));
        assertEquals("C'è posto per due?", m.get("Msg"));
        assertEquals("proloco", m.get("Target"));
        // Exactly one message arrived, which shows that the blank attempts sent nothing.
        assertEquals(1, server.messages().size());
        waitFor(() -> dialog().getContentView().getText().toString().equals("Il tuo messaggio è stato inviato."));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the confirmation dialog closes the screen.
        assertTrue(s.isFinishing());
    }
}
