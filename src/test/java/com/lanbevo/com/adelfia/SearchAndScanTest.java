/*
 * Drives the search screen and the QR scanner through the UI against the test server, checking
 * what they list and which screen they open. Small helpers open the search from MainActivity, feed
 * a decoded QR text straight into SimpleScannerActivity, press the QR button and answer the camera
 * request. The search tests follow the list adapter as the query and the segment change. The scan
 * tests cover the camera permission round trip first, then resource codes, topic codes with and
 * without a stored user, and unrecognised text.
 */
package com.lanbevo.com.adelfia;

import static com.lanbevo.com.adelfia.NavigationTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter.TopicListAdapter;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;
import com.lanbevo.com.adelfia.Service.SearchActivity;
import com.lanbevo.com.adelfia.Service.SimpleScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchAndScanTest extends AppTestBase {

    private static ListView results(SearchActivity search) {
        return search.findViewById(R.id.listSearch);
    }

    /**
     * Checks that the adapter exists before counting, since the list has none until the first
     * reply binds; a count of 14 means the full, unfiltered list.
     */
    private static void waitForCount(SearchActivity search, int count) {
        waitFor(() -> results(search).getAdapter() != null && results(search).getAdapter().getCount() == count);
    }

    private static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.imgBttSearch).performClick();
        // Builds the search screen from the exact intent the button started, so any extras
        // MainActivity put on it reach SearchActivity; setup runs create, start and resume.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static SimpleScannerActivity scan(SimpleScannerActivity scanner, String text) {
        // Only the text and the QR_CODE format are given; raw bytes and result points are null, so
        // the handler may rely on the text alone.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return scanner;
    }

    private static Intent clickQr(MainActivity main) {
        main.findViewById(R.id.imgQRCode).performClick();
        // Gives either the permission-request intent or the scanner intent, depending on whether
        // the camera is already granted.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void answerCamera(MainActivity main, int result) {
        // Reuses the request code of the last permission request, so MainActivity matches the
        // answer to its own request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {result});
    }

    @Test
    public void searchFiltersResourcesAndTopicsAndOpensRows() {
        MainActivity main = startMain(server);
        SearchActivity search = openSearch(main);
        waitForCount(search, 14);

        search.<EditText>findViewById(R.id.edtSearch).setText("sagra");
        waitForCount(search, 1);
        // Index 0 is the only row once "sagra" has narrowed the list to one match.
        TextView row = results(search).getAdapter().getView(0, null, results(search)).findViewById(R.id.txtName);
        assertEquals("Sagra del fungo cardoncello", row.getText().toString());
        row.performClick();
        // The detail screen gets the resource id of the clicked row, here 101.
        assertEquals("101", opened(shadowOf(main).getNextStartedActivity(), DetailActivity.class));

        search.findViewById(R.id.itemTopic).performClick();
        waitFor(() -> results(search).getAdapter() instanceof TopicListAdapter);
        ListView list = results(search);
        assertEquals(4, list.getAdapter().getCount());
        // Position and id 2 select the third topic, whose id is "3".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("3", opened(shadowOf(search).getNextStartedActivity(), TopicActivity.class));
    }

    @Test
    public void searchNeedsThreeCharactersAndReloadsWhenEmptied() {
        SearchActivity search = openSearch(startMain(server));
        waitForCount(search, 14);
        EditText field = search.findViewById(R.id.edtSearch);

        field.setText("castello");
        waitForCount(search, 1);
        ListAdapter filtered = results(search).getAdapter();
        // Two characters are below the three-character minimum, so no search may run.
        field.setText("ca");
        long end = System.currentTimeMillis() + 1500;
        // Sleeps 1.5 s by polling the clock, giving any wrongly started search time to bind;
        // assertSame then proves the filtered adapter is still the same instance.
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(filtered, results(search).getAdapter());
        // An empty field reloads the full list rather than keeping the last filter.
        field.setText("");
        waitForCount(search, 14);

        search.findViewById(R.id.itemTopic).performClick();
        waitFor(() -> results(search).getAdapter() instanceof TopicListAdapter);
        // Filtering also works within the topic segment, where "meteo" leaves one topic.
        field.setText("meteo");
        waitForCount(search, 1);
        // switching segment reloads that kind unfiltered
        search.findViewById(R.id.itemContenuti).performClick();
        waitFor(() -> !(results(search).getAdapter() instanceof TopicListAdapter));
        waitForCount(search, 14);
    }

    @Test
    public void qrButtonAsksForCameraThenScannerOpensResource() {
        MainActivity main = startMain(server);
        // The first press only asks for permission, because the camera is not yet granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, clickQr(main).getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The grant must also be recorded in the application, or the later permission check would
        // still fail and the final press would ask again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCamera(main, PackageManager.PERMISSION_GRANTED);
        Intent scannerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());

        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scannerIntent).setup().get();
        scan(scanner, "https://qr.example/app?v=res_x_1101");
        // The number after "res_x_" in the link's v parameter becomes the detail id, here 1101;
        // the scanner then finishes itself.
        assertEquals("1101", opened(shadowOf(main).getNextStartedActivity(), DetailActivity.class));
        assertTrue(scanner.isFinishing());

        // once granted, the button opens the scanner at once
        assertEquals(SimpleScannerActivity.class.getName(), clickQr(main).getComponent().getClassName());
    }

    @Test
    public void cameraDenialAndScannedTopicsAndUnknownCodes() {
        MainActivity main = startMain(server);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, clickQr(main).getAction());
        answerCamera(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Please grant camera permission to use the QR Scanner", ShadowToast.getTextOfLatestToast());
        // After a denial nothing is started, and only the toast is shown.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Built without an intent, since the scanner does not need the one MainActivity sends.
        SimpleScannerActivity scanner = scan(Robolectric.buildActivity(SimpleScannerActivity.class).setup().get(), "hello");
        assertEquals("QR Code non riconosciuto", ShadowToast.getTextOfLatestToast());

        scan(scanner, "https://qr.example/app?v=topic_x_4");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With no stored user, a topic code gives a login prompt, closes the scanner and starts
        // nothing.
        assertEquals("Accedi o registrati per usare questa funzione.", dialog.getContentView().getText().toString());
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        storeUser(main, "luca.verdi@example.org", "Luca Verdi", "utente", "tok-luca");
        // a 'v' before "v=" is part of the link, not a separator
        scanner = scan(Robolectric.buildActivity(SimpleScannerActivity.class).setup().get(), "https://servizi.example/app?v=topic_x_4");
        assertEquals("4", opened(shadowOf(scanner).getNextStartedActivity(), TopicActivity.class));
        // A signed-in scan also records the subscription on the server for that user's email and
        // subscribes Firebase messaging to "topic_" plus the id.
        waitFor(() -> server.topicsOf("luca.verdi@example.org").contains("4"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("topic_4"));
    }
}
