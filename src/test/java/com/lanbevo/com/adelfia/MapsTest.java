/*
 * Drives the full map screen and POIMapsActivity under Robolectric, where the map view is a
 * ScrollView of TextView rows, one per marker, each tagged with its Marker. openFullMap, or the
 * POIMapsActivity test, fills the main, map and googleMap fields that the helpers then read, so
 * every helper runs only after that setup. Location permission is granted on the application
 * shadow, and fixes are fed through the shadow LocationManager. The tests check marker titles,
 * positions and icon colours, category toggles, camera moves, and when a row tap opens the detail.
 */
package com.lanbevo.com.adelfia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.POI.POIMapsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The full map (bottom item 15) and POIMapsActivity. Native graphics, so marker colours are drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends AppTestBase {

    /**
     * Expected state() text for a category button whose markers are shown: background, text and
     * icon colours as ARGB hex, joined by slashes.
     */
    private static final String ON = "ff1565c0/ffffffff/ffffffff";
    /**
     * The same for a button whose markers are hidden.
     */
    private static final String OFF = "ffeeeeee/ff888888/ff444444";

    /**
     * Set by openFullMap and read by row, state and the click steps; the POIMapsActivity test
     * leaves it null and uses only rows and assertCamera.
     */
    private MainActivity main;
    private View map;
    private GoogleMap googleMap;

    @Test
    public void fullMapShowsPoiAndShopMarkersAndOpensDetailAfterAFix() throws Exception {
        // Granted before the map opens, so GPS updates start as the screen comes up.
        grantLocation();
        openFullMap();

        // These are the four rows openFullMap waits for: two points of interest and two shops,
        // each category with its own icon colour.
        assertMarker("Castello normanno", "41.012,16.869", 0xff8e24aa);
        assertMarker("Chiesa Madre", "41.0099,16.8712", 0xff8e24aa);
        assertMarker("Trattoria da Nino", "41.0093,16.873", 0xfffb8c00);
        assertMarker("Panificio Rossi", "41.0108,16.8684", 0xfffb8c00);
        assertEquals(ON, state(R.id.constraintLayout2, R.id.textPOI, R.id.imgPOI));
        assertEquals(ON, state(R.id.constraintLayout3, R.id.textAREACOMM, R.id.imgAREACOMM));

        // The first fix adds the user's own row as the fifth and moves the camera to it at zoom
        // 18.
        fix(41.02, 16.88);
        waitFor(() -> rows().getChildCount() == 5);
        assertEquals("Sei qui", ((TextView) rows().getChildAt(4)).getText().toString());
        assertCamera("41.02,16.88@18.0");

        // Once a fix exists, a tap on a point's row opens DetailActivity with that resource as the
        // serialized extra.
        row("Castello normanno").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1101", ((ItemTimeline) detail.getSerializableExtra(AlarmClock.EXTRA_MESSAGE)).id);
    }

    @Test
    public void withoutPermissionOrFixButtonsStillToggleMarkersAndTapsOpenNothing() throws Exception {
        openFullMap();
        // Without the grant, opening the map asks for fine location and registers no GPS listener.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        shadowOf(main).clearNextStartedActivities();
        // With no fix, the same tap that opens the detail in the first test starts nothing.
        row("Castello normanno").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Turning this category on adds three rows (four to seven); turning it off again returns
        // to four and switches the button to the OFF colours.
        main.findViewById(R.id.constraintLayout).performClick();
        waitFor(() -> rows().getChildCount() == 7);
        row("Sagra del fungo cardoncello");
        assertEquals(ON, state(R.id.constraintLayout, R.id.textEventi, R.id.imgEventi));
        main.findViewById(R.id.constraintLayout).performClick();
        assertEquals(4, rows().getChildCount());
        assertEquals(OFF, state(R.id.constraintLayout, R.id.textEventi, R.id.imgEventi));

        // Hiding points of interest drops their two rows and leaves the two shops.
        main.findViewById(R.id.constraintLayout2).performClick();
        assertEquals(2, rows().getChildCount());
        assertEquals(OFF, state(R.id.constraintLayout2, R.id.textPOI, R.id.imgPOI));
        row("Trattoria da Nino");

        // Starting from two rows, this category adds three (five), the next adds one (six), and
        // hiding the first again leaves three.
        main.findViewById(R.id.constraintLayout5).performClick();
        waitFor(() -> rows().getChildCount() == 5);
        main.findViewById(R.id.constraintLayout4).performClick();
        waitFor(() -> rows().getChildCount() == 6);
        assertMarker("Pro Loco", "41.011,16.8715", 0xff00897b);
        main.findViewById(R.id.constraintLayout5).performClick();
        assertEquals(3, rows().getChildCount());
        assertEquals(ON, state(R.id.constraintLayout4, R.id.textASS, R.id.imgASS));
    }

    @Test
    public void centreButtonsFollowTheUserAndTheTownAndOnlyTheFirstFixMovesTheCamera() {
        grantLocation();
        openFullMap();

        // Before any fix this button leaves the camera at its starting 0,0 and zoom 0.
        main.findViewById(R.id.imgCenterMappa).performClick();
        assertCamera("0.0,0.0@0.0");
        // This button moves the target to 41.01,16.87 without changing the zoom.
        main.findViewById(R.id.imgCenterLocation).performClick();
        assertCamera("41.01,16.87@0.0");

        fix(41.02, 16.88);
        waitFor(() -> rows().getChildCount() == 5);
        // The first fix set zoom 18, and this button keeps that zoom.
        main.findViewById(R.id.imgCenterLocation).performClick();
        assertCamera("41.01,16.87@18.0");
        // A later fix moves the own marker, so the row count stays at five, but it leaves the
        // camera where it was.
        fix(41.03, 16.89);
        waitFor(() -> ((Marker) rows().getChildAt(4).getTag()).getPosition().latitude == 41.03);
        assertEquals(5, rows().getChildCount());
        assertCamera("41.01,16.87@18.0");
        // Centring on the user now follows the latest fix.
        main.findViewById(R.id.imgCenterMappa).performClick();
        assertCamera("41.03,16.89@18.0");
    }

    @Test
    public void gpsStartsOnceGrantedStopsOnLeavingAndTheOwnMarkerOpensNothing() {
        // The map opens before the grant, so it asks for permission and starts no GPS yet.
        openFullMap();
        grantLocation();
        // the permission prompt pauses the screen; it resumes once answered
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        shadowOf(getMainLooper()).idle();
        fix(41.02, 16.88);
        waitFor(() -> rows().getChildCount() == 5);
        shadowOf(main).clearNextStartedActivities();
        // The user's own row opens nothing.
        rows().getChildAt(4).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Leaving the map for another drawer entry removes its GPS listener.
        pick(main, "Info utili");
        waitFor(() -> main.findViewById(R.id.mapPOI) == null);
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void poiMapsActivityShowsItsMarker() {
        POIMapsActivity activity = Robolectric.buildActivity(POIMapsActivity.class).setup().get();
        map = activity.findViewById(R.id.mapPOI);
        // POIMapsActivity keeps the map fragment in its own fragment manager and shows a single
        // marker.
        googleMap = mapOf(activity.getSupportFragmentManager());
        waitFor(() -> rows().getChildCount() == 1);

        assertEquals("Marker in Sydney", ((TextView) rows().getChildAt(0)).getText().toString());
        assertCamera("-34.0,151.0@0.0");
    }

    /**
     * Starts the main activity and taps the bottom item with id 15. It then waits for the map
     * fragment, which sits in the content fragment's child manager, and for the four initial rows.
     */
    private void openFullMap() {
        main = startMain(server);
        main.findViewById(15).performClick();
        waitFor(() -> main.findViewById(R.id.mapPOI) != null);
        map = main.findViewById(R.id.mapPOI);
        googleMap = mapOf(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager());
        waitFor(() -> rows().getChildCount() == 4);
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array lets the lambda store it, and
     * waiting until it is set makes the result non-null.
     */
    static GoogleMap mapOf(FragmentManager fm) {
        final GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) fm.findFragmentById(R.id.mapPOI)).getMapAsync(m -> ready[0] = m);
        waitFor(() -> ready[0] != null);
        return ready[0];
    }

    /**
     * The map view as a ScrollView whose first child holds the marker rows; any other layout fails
     * with ClassCastException.
     */
    private LinearLayout rows() {
        return (LinearLayout) ((ScrollView) map).getChildAt(0);
    }

    /**
     * Matches the title plus a newline, so a title that is only the start of another does not
     * match; when no row matches, it throws an AssertionError naming the title.
     */
    private View row(String title) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            if (((TextView) rows().getChildAt(i)).getText().toString().startsWith(title + "\n")) {
                return rows().getChildAt(i);
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** "title\nSCOPRIDIPIU", the position and the colour at the icon's centre. */
    private void assertMarker(String title, String latLon, int colour) throws Exception {
        View row = row(title);
        assertEquals(title + "\nScopri di più", ((TextView) row).getText().toString());
        Marker marker = (Marker) row.getTag();
        // The position is compared as text, so 41.012 and 16.869 print as "41.012,16.869".
        assertEquals(latLon, marker.getPosition().latitude + "," + marker.getPosition().longitude);
        // The icon's bitmap is private to Marker and to the icon's type, so both fields are read
        // by reflection; the centre pixel is compared as hex so a failure shows both colours
        // readably.
        Field icon = Marker.class.getDeclaredField("icon");
        icon.setAccessible(true);
        Field bitmap = icon.getType().getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        Bitmap b = (Bitmap) bitmap.get(icon.get(marker));
        assertEquals(Integer.toHexString(colour), Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    private void assertCamera(String expected) {
        CameraPosition c = googleMap.getCameraPosition();
        // Formats the camera as lat,lon@zoom; a float zoom of 18 prints as "18.0".
        assertEquals(expected, c.target.latitude + "," + c.target.longitude + "@" + c.zoom);
    }

    /** A category button's background, text and icon colours. */
    private String state(int button, int text, int icon) {
        // Reads the background's default colour (the background must be a GradientDrawable), the
        // current text colour and the icon's tint.
        return Integer.toHexString(((GradientDrawable) main.findViewById(button).getBackground()).getColor().getDefaultColor())
                + "/" + Integer.toHexString(((TextView) main.findViewById(text)).getCurrentTextColor())
                + "/" + Integer.toHexString(ImageViewCompat.getImageTintList((ImageView) main.findViewById(icon)).getDefaultColor());
    }

    private static void grantLocation() {
        // The grant must come before the map opens for GPS to start there; granted later, the
        // screen needs a pause and a resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS-provider Location and hands it to the shadow LocationManager, which passes it
     * to the listeners registered on it.
     */
    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(locationManager()).simulateLocation(location);
    }
}
