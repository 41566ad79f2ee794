/*
 * Tests the first and later launches of the main activity, plus one row view of the navigation
 * adapter. The first launch must write six book files, create the playlist database, fill the
 * header, catalog and footer lists, and register the network receiver. A later launch must fetch
 * again only a book whose stored version differs; the test checks this by rewriting two book files
 * before starting again. The last test builds the adapter alone to check that a reused row view
 * drops an old count.
 */
package drarano.project.hymns.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.adapter.CatalogNavigateAdapter;
import drarano.project.hymns.broadcastreceiver.NetworkConnectionBroadcastReceiver;
import drarano.project.hymns.datamodel.MyCatalogNavigation;

import drarano.project.hymns.utils.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class MainActivityTest extends HymnsTestCase {

    @Test
    public void firstStartDownloadsTheBooksAndShowsTheHome() {
        MainActivity activity = startApp();

        File books = new File(activity.getFilesDir(), "THANH_CA");
        // Each book has a main file and a Details file, and each must be non-empty.
        for (String name : new String[]{"TC", "TC-Details", "TVCHH", "TVCHH-Details", "KTDD", "KTDD-Details"}) {
            File file = new File(books, name + ".txt");
            assertTrue(name, file.length() > 0);
        }

        // Opening the database read-only and counting rows proves the Playlist table exists; the
        // count itself is not checked.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getFilesDir() + "/Playlist_DB.db", null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT count(*) FROM Playlist", null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
        db.close();

        ListView catalogs = (ListView) activity.findViewById(R.id.lvCatalog);
        ListView header = (ListView) activity.findViewById(R.id.lvHeaderNavigate);
        ListView footer = (ListView) activity.findViewById(R.id.lvFooterNavigate);
        assertEquals(6, header.getAdapter().getCount());
        assertEquals(2, footer.getAdapter().getCount());
        List<String> rows = rowTexts(catalogs);
        // one header view, three catalogs with their song counts, one footer view
        assertEquals(5, catalogs.getAdapter().getCount());
        // Row 1 is the first catalog after the header view, and its text must include a digit for
        // the song count.
        assertTrue(rows.toString(), rows.get(1).contains("Thánh Ca"));
        assertTrue(rows.toString(), rows.get(1).matches(".*\\d+.*"));
        assertTrue(rowTexts(footer).toString(), rowTexts(footer).get(0).contains("Playlist"));

        boolean registered = false;
        // Every registered receiver is scanned; one of the network type is enough.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            registered |= receiver instanceof NetworkConnectionBroadcastReceiver;
        }
        assertTrue(registered);
    }

    @Test
    public void laterStartDownloadsOnlyTheBooksWhoseVersionChanged() throws Exception {
        MainActivity first = startApp();
        File books = new File(first.getFilesDir(), "THANH_CA");
        File hymns = new File(books, "TC.txt");
        File readings = new File(books, "KTDD.txt");
        // TC gets version 0.1 and empty contents, so it must be replaced. KTDD gets version 1.0
        // and a marker key, and keeping the marker shows it was not fetched again.
        Files.write(hymns.toPath(), "{\"version\":\"0.1\",\"contents\":{}}".getBytes("UTF-8"));
        Files.write(readings.toPath(), "{\"version\":\"1.0\",\"kept\":true}".getBytes("UTF-8"));
        first.finish();

        Robolectric.buildActivity(MainActivity.class).setup();
        // A second activity is built, and the wait ends once TC no longer holds 0.1.
        waitUntil(() -> !FileManager.getJsonDataFromStorageWithPath(hymns.getPath()).contains("0.1"));

        // Non-empty contents show that the fetched book was written.
        assertTrue(FileManager.getJsonDataFromStorageWithPath(hymns.getPath()).contains("\"contents\":{\""));
        assertTrue(FileManager.getJsonDataFromStorageWithPath(readings.getPath()).contains("kept"));
    }

    @Test
    public void aReusedRowShowsNoOldCount() {
        Context context = RuntimeEnvironment.getApplication();
        MyCatalogNavigation counted = new MyCatalogNavigation();
        counted.setName("Thánh Ca");
        counted.setCount("903");
        MyCatalogNavigation plain = new MyCatalogNavigation();
        plain.setName("Playlist");
        CatalogNavigateAdapter adapter = new CatalogNavigateAdapter(context, R.layout.list_item_navigate,
                new ArrayList<>(Arrays.asList(counted, plain)));
        // Row 0 is built with a count, then passed back as convertView for row 1, which has none;
        // the reused view must show only "Playlist".
        View row = adapter.getView(0, null, null);
        assertEquals(Arrays.asList("Playlist"), texts(adapter.getView(1, row, null)));
    }

    /**
     * Joins each row's texts with spaces, from fresh views, so the header and footer views count
     * as rows.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }
}
