/*
 * Opens each service screen from the navigation menu of MainActivity and checks the rows it builds
 * from the test server's replies. The rows helper polls until a list has the expected row count
 * and then inflates every row, so tests can read row text and visibility. Covers events by
 * category, pharmacies on duty and their map and call actions, commercial categories, the info
 * grid, points of interest on the map, a web page item, and dropping replies for screens the user
 * has already left.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lanbevo.com.adelfia.Service.FarmaciaTurno.FarmaciaFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServicesTest extends AppTestBase {

    /** Waits until the list has that many rows and returns the row views. */
    static View[] rows(MainActivity main, int listId, int count) {
        waitFor(() -> {
            ListView l = main.findViewById(listId);
            // Each check guards against null, because the list and its adapter exist only after
            // the screen's fragment and its reply are in place.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
        });
        ListView list = main.findViewById(listId);
        View[] out = new View[count];
        // A null convertView makes the adapter inflate a fresh view for each row, so the returned
        // rows never share a view.
        for (int i = 0; i < count; i++) out[i] = list.getAdapter().getView(i, null, list);
        return out;
    }

    @Test
    public void eventsSubItemListsItsCategoryWithoutType() {
        MainActivity main = startMain(server);
        pick(main, "Sagre");
        View[] rows = rows(main, R.id.listEvent, 2);
        assertEquals("Sagra del fungo cardoncello", text(rows[0], R.id.txtName));
        assertEquals("Festa patronale", text(rows[1], R.id.txtName));
        // A category picked from a sub-item hides view2 on its rows.
        assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.view2).getVisibility());
        // The action bar title takes the picked item's label.
        assertEquals("Sagre", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eventsParentItemListsEveryCategory() {
        MainActivity main = startMain(server);
        pick(main, "Eventi");
        // a top-level item has no category (-1), so every category's events come
        View[] rows = rows(main, R.id.listEvent, 3);
        assertEquals("Concerto d'estate", text(rows[1], R.id.txtName));
    }

    @Test
    public void pharmaciesOnDutyWithActionsAboveAllPharmacies() {
        MainActivity main = startMain(server);
        pick(main, "Farmacie di turno");
        // Exactly one pharmacy is on duty, and the other list is checked only afterwards.
        View duty = rows(main, R.id.listFarmacieDiTurno, 1)[0];
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        LocalDate today = LocalDate.now();
        assertEquals("Farmacia Centrale", text(duty, R.id.txtTitoloFarm));
        // The expected span is computed from today's date in dd-MM-yyyy format, so the check holds
        // on any day only if the server's duty runs from yesterday to tomorrow.
        assertEquals("Corso Vittorio Emanuele 12\nDi turno dal " + today.minusDays(1).format(f)
                + " al " + today.plusDays(1).format(f), text(duty, R.id.txtDescrTurno));

        duty.findViewById(R.id.bttVai).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The geo URI centres on 0,0 and searches the pharmacy's coordinates, labelled with its
        // name in brackets.
        assertEquals("geo:0,0?q=41.0105,16.8698(Farmacia Centrale)", map.getDataString());
        // CALL_PHONE is granted before the press, so the button places a direct ACTION_CALL rather
        // than asking for permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        duty.findViewById(R.id.bttChiama).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0801234502", call.getDataString());

        View[] all = rows(main, R.id.listAltreFarmacie, 3);
        assertEquals("Farmacia del Corso", text(all[2], R.id.txtName));
        assertEquals(View.INVISIBLE, all[2].findViewById(R.id.view2).getVisibility());
        // Rows in the list of all pharmacies hide both view2 and the share icon.
        assertEquals(View.INVISIBLE, all[2].findViewById(R.id.imgCondividi).getVisibility());
    }

    @Test
    public void pharmacyDayWithNoneShowsGreyNotice() {
        MainActivity main = startMain(server);
        pick(main, "Farmacie di turno");
        // Waits for the first load so that the fragment exists and its own reply cannot overwrite
        // the empty day that the next lines build.
        rows(main, R.id.listFarmacieDiTurno, 1);
        FarmaciaFragment fragment = (FarmaciaFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Calling the builder directly with an empty array stands for a day with no pharmacy on
        // duty.
        fragment.buildFarmacieDiTurno(new JSONArray());
        TextView title = main.findViewById(R.id.txtTitleFarmacia);
        assertEquals("Nessuna farmacia di turno oggi", title.getText().toString());
        // Both the notice text and the grey colour mark the empty day.
        assertEquals(Color.GRAY, title.getCurrentTextColor());
        assertEquals(0, ((ListView) main.findViewById(R.id.listFarmacieDiTurno)).getAdapter().getCount());
    }

    @Test
    public void commercialAreaCategoryWithoutType() {
        MainActivity main = startMain(server);
        pick(main, "Ristoranti");
        View row = rows(main, R.id.listEvent, 1)[0];
        assertEquals("Trattoria da Nino", text(row, R.id.txtName));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.view2).getVisibility());
    }

    @Test
    public void usefulInfoIsAFourColumnGrid() {
        MainActivity main = startMain(server);
        pick(main, "Info utili");
        waitFor(() -> {
            GridView g = main.findViewById(R.id.gridViewInfo);
            // The column count is polled together with the item count, because both must be set
            // before the grid is checked.
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 3 && g.getNumColumns() == 4;
        });
        GridView grid = main.findViewById(R.id.gridViewInfo);
        assertEquals("Municipio", text(grid.getAdapter().getView(0, null, grid), R.id.txtName));
    }

    @Test
    public void pointsOfInterestOnMapAndList() {
        MainActivity main = startMain(server);
        pick(main, "Luoghi da visitare");
        View[] rows = rows(main, R.id.listViewPOI, 2);
        assertEquals("Castello normanno", text(rows[0], R.id.txtName));
        Fragment poi = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        SupportMapFragment mapFragment = (SupportMapFragment) poi.getChildFragmentManager().findFragmentById(R.id.mapPOI);
        // The map fragment's view is a ScrollView whose first child holds one row per marker; each
        // row is a TextView tagged with its Marker, in the order the markers were added.
        LinearLayout markers = (LinearLayout) ((ScrollView) mapFragment.getView()).getChildAt(0);
        assertEquals(2, markers.getChildCount());
        assertEquals("Chiesa Madre", ((TextView) markers.getChildAt(1)).getText().toString());
        assertEquals(41.0099, ((Marker) markers.getChildAt(1).getTag()).getPosition().latitude, 1e-9);
        // A one-element array holds the map, because the lambda can only assign to an effectively
        // final local, and the callback may come after getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The camera is checked to within 1e-9 degrees on both coordinates, so any change in how
        // the screen places it will show.
        assertEquals(41.01095, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(16.8701, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void webPageItemLoadsItsAddressAndClosesDrawer() {
        MainActivity main = startMain(server);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so the item press starts from an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        pick(main, "Sito del Comune");
        // a phone's frames drive the closing slide; here computeScroll stands for them
        waitFor(() -> {
            drawer.computeScroll();
            return main.findViewById(R.id.contentUrl) != null && !drawer.isDrawerOpen(GravityCompat.START);
        });
        WebView page = main.findViewById(R.id.contentUrl);
        // The page address is resolved against the test server's base URL.
        assertEquals(server.baseUrl() + "pages/comune.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Sito del Comune", main.getSupportActionBar().getTitle().toString());
    }

    /** Each screen is left for the next before its reply comes; the replies of those left bind nothing. */
    @Test
    public void repliesForScreensLeftBeforeTheyCameAreDropped() {
        // The user is stored before MainActivity starts, so the app comes up signed in.
        storeUser(RuntimeEnvironment.getApplication(), "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        MainActivity main = startMain(server);
        // Holds the server's replies, so each screen below is left before its data arrives.
        server.hold();
        main.findViewById(10).performClick();
        for (String title : new String[]{"Allerta meteo", "Luoghi da visitare", "Sagre", "Ristoranti", "Farmacie di turno",
                "Info utili", "Calendario", "Dizionario rifiuti"}) {
            pick(main, title);
        }
        server.release();
        // After release, only the last screen picked, the waste dictionary, may bind; its nine
        // rows show that its reply was used.
        rows(main, R.id.listViewDizionario, 9);
        long end = System.currentTimeMillis() + 1000;
        // Waits one more second so that the replies of the screens already left arrive; with no
        // assertion after it, the test fails only if handling those replies throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
