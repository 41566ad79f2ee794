/*
 * Checks how the app keeps its bundled SQLite database current. At start it asks the content
 * server for the newest version and downloads the database when a newer one is named. The accepted
 * version is stored in shared preferences; an empty value means the bundled 1.0 is still in use.
 * Some tests point the JVM's http and https proxy ports at private ContentServer instances, built
 * from a copy of stubs/data with a chosen version.txt and optionally no database file. Results are
 * read as the stored version and the playlist names on the home footer's first row.
 */
package drarano.project.hymns.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.setting.SystemSetting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

public class DatabaseUpdateTest extends HymnsTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewerServerVersionDownloadsTheDatabase() {
        MainActivity activity = startApp();
        // The start-up check finds 2.0, newer than the bundled 1.0, and the version is stored once
        // the downloaded database has replaced the old one; that database holds one playlist.
        waitUntil(() -> "2.0".equals(storedVersion(activity)));
        assertEquals("[Bài hát mới cập nhật]", playlists(activity).toString());
    }

    @Test
    public void aNewerBundledVersionCopiesTheAssetAgainAndTheServerAnswersNo() throws Exception {
        ContentServer local = serverWith("1.0", true);
        // Both ports lead to the private server, so neither plain http nor a CONNECT tunnel
        // reaches a server that offers 2.0.
        System.setProperty("http.proxyPort", String.valueOf(local.port()));
        System.setProperty("https.proxyPort", String.valueOf(local.tunnelPort()));
        try {
            // an older database (holding a playlist) under an older stored version
            Context app = RuntimeEnvironment.getApplication();
            // The older database is placed before start, so the app meets an existing file rather
            // than a first run.
            Files.copy(Paths.get("stubs/data/database/Playlist_DB.db"), new File(app.getFilesDir(),
                    SystemSetting.NAME_DB_FILE).toPath());
            // The stored 0.5 is below the bundled 1.0, so start copies the asset over the old file
            // and stores 1.0, which is why the playlist list comes out empty.
            ShareReferenceManager.saveStringPreferences(app, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "0.5");

            MainActivity activity = startApp();
            assertEquals("1.0", storedVersion(activity));
            // Asked with 1.0, the server answers No, since isNewest is true when the asked version
            // is at least the newest; nothing is downloaded and 1.0 stays.
            AppStartUtils.updateDatabaseFromServer(activity);
            assertEquals("1.0", storedVersion(activity));
            assertEquals("[]", playlists(activity).toString());
        } finally {
            local.stop();
        }
    }

    @Test
    public void theUpdateComesOverHttps() throws Exception {
        // plain http leads to a server whose newest version is the bundled one
        ContentServer local = serverWith("1.0", true);
        // Only the http port is redirected. If 2.0 still arrives, the check went over https and
        // past this server.
        System.setProperty("http.proxyPort", String.valueOf(local.port()));
        try {
            MainActivity activity = startApp();
            waitUntil(() -> "2.0".equals(storedVersion(activity)));
            assertEquals("[Bài hát mới cập nhật]", playlists(activity).toString());
        } finally {
            local.stop();
        }
    }

    @Test
    public void aFailedDownloadKeepsTheOldVersionSoTheNextCheckTriesAgain() throws Exception {
        // Version 2.0 with no database file: the version check names 2.0, but the download gets
        // 404.
        ContentServer local = serverWith("2.0", false);
        System.setProperty("https.proxyPort", String.valueOf(local.tunnelPort()));
        try {
            MainActivity activity = startApp();
            AppStartUtils.updateDatabaseFromServer(activity);
            assertEquals("", storedVersion(activity));    // none stored: the bundled 1.0 is still in use
            // Waits until the failed download has removed its .dbdl file before trying again.
            waitUntil(() -> !new File(activity.getFilesDir(), "Playlist_DB.dbdl").exists());

            // The retry goes through the tunnel of the test case's own server, which has the file,
            // so the version that failed before is now stored.
            System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
            AppStartUtils.updateDatabaseFromServer(activity);
            assertEquals("2.0", storedVersion(activity));
            assertEquals("[Bài hát mới cập nhật]", playlists(activity).toString());
        } finally {
            local.stop();
        }
    }

    /** A content server on a copy of stubs/data: the given newest version, with or without its file. */
    private ContentServer serverWith(String version, boolean database) throws Exception {
        Path data = folder.newFolder().toPath();
        // Files.walk visits a folder before its contents, so each folder exists before its files
        // are copied into it; REPLACE_EXISTING lets the root map onto the empty folder already
        // made.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, data.resolve(Paths.get("stubs/data").relativize(from).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Written after the copy, so the chosen version replaces the one from stubs/data.
        Files.write(data.resolve("database/version.txt"), version.getBytes(StandardCharsets.UTF_8));
        if (!database) {
            Files.delete(data.resolve("database/Playlist_DB.db"));
        }
        // Port 0 lets the system choose a free port, which port() and tunnelPort() read back.
        return ContentServer.start(0, data);
    }

    private static String storedVersion(Context context) {
        // Gives an empty string when no version has been stored.
        return ShareReferenceManager.loadStringReferences(context, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "");
    }

    /** The playlist names the home footer's first row shows. */
    private static List<String> playlists(MainActivity activity) {
        shadowOf((ListView) activity.findViewById(R.id.lvFooterNavigate)).performItemClick(0);
        // Idling the main looper runs the click's work, so the playlist list exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lvPlaylistList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }
}
