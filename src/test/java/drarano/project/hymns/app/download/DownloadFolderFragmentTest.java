/*
 * Tests the downloaded-songs screen reached from footer row 1. It lists book folders that hold
 * downloaded songs, each with a count, opens a folder's songs, plays one with its lyric, and
 * deletes a song or a whole folder through context menus and confirmation dialogs. Songs are
 * placed on disk with placeSong before the app starts, so the screen finds them at launch. The
 * StepsTestCase helpers drive the taps and dialogs. The last test calls SongManager directly on a
 * freshly created internal database, with no activity.
 */
package drarano.project.hymns.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.app.playlist.StepsTestCase;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.AppStartUtils;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.SongManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadFolderFragmentTest extends StepsTestCase {

    private static final String TVCHH = "Tôn Vinh Ca Hội Hành";

    @Test
    public void managesDownloadedSongs() throws Exception {
        File song1 = placeSong(TC, SONG1);
        File song2 = placeSong(TC, SONG2);
        placeSong(TVCHH, "008 Vui Mừng Trong Chúa");
        MainActivity activity = startApp();
        tapRow(activity.findViewById(R.id.lvFooterNavigate), 1);
        ListView folders = activity.findViewById(R.id.lvDownloadedCatalog);
        // Folder rows read as name then count: TC holds 2 songs and TVCHH holds 1.
        assertEquals(Arrays.asList(TC, "2", TVCHH, "1"), texts(folders));

        tapRow(folders, 0);
        assertEquals(TC, activity.getTitle().toString());
        ListView songs = activity.findViewById(R.id.lvCatalogSong);
        List<String> titles = texts(songs);
        assertEquals(2, titles.size());
        // Rows are found by title, so the test assumes no file order.
        tapRow(songs, titles.indexOf(SONG2));
        String lyric = playsWithLyric(activity, song2);
        // The lyric shown while song2 plays must open with its title in brackets and hold a line
        // of its text.
        assertTrue(lyric, lyric.startsWith("[" + SONG2 + "]") && lyric.contains("Trời cao đất rộng đều do tay Chúa"));

        contextItem(songs, titles.indexOf(SONG1), "Xóa bài hát");
        // Deletion asks first, and the dialog quotes the song title.
        assertEquals("Bạn thật sự muốn xóa bài hát '" + SONG1 + "' khỏi thiết bị?", shadowOf(dialog()).getMessage());
        yes();
        // Confirming removes both the row and the file.
        assertEquals(Arrays.asList(SONG2), texts(songs));
        assertFalse(song1.exists());

        activity.onBackPressed();
        waitUntil(() -> activity.findViewById(R.id.lvDownloadedCatalog) != null);
        ListView shown = activity.findViewById(R.id.lvDownloadedCatalog);
        // Back rebuilds the folder list, so the TC count drops to 1.
        assertEquals(Arrays.asList(TC, "1", TVCHH, "1"), texts(shown));
        contextItem(shown, 0, "Xóa danh mục");
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Bạn thật sự muốn xóa Danh mục: '" + TC + "'?"));
        yes();
        assertEquals(Arrays.asList(TVCHH, "1"), texts(shown));
        // Deleting the folder removes its row and the directory itself.
        assertFalse(song2.getParentFile().exists());
    }

    @Test
    public void listsOnlyTheBooksSongsAndRefusesAGoneFile() throws Exception {
        File song1 = placeSong(TC, SONG1);
        File song2 = placeSong(TC, SONG2);
        // A song number absent from the book, a folder of no known book and an empty sheet folder
        // must not be listed: only TC appears, with only its two known songs.
        placeSong(TC, "999 Không Có Trong Sách");
        placeSong("Khác", SONG1);
        new File(SystemSetting.PATH_SHEET_FOLDER, TC).mkdirs();
        MainActivity activity = startApp();
        tapRow(activity.findViewById(R.id.lvFooterNavigate), 1);
        ListView folders = activity.findViewById(R.id.lvDownloadedCatalog);
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals(TC, texts(folders).get(0));

        tapRow(folders, 0);
        ListView songs = activity.findViewById(R.id.lvCatalogSong);
        List<String> titles = texts(songs);
        assertEquals(2, titles.size());
        assertTrue(titles.containsAll(Arrays.asList(SONG1, SONG2)));

        contextItem(songs, titles.indexOf(SONG2), "Xóa bài hát");
        // Cancelling leaves both the file and the list unchanged.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(song2.exists());
        assertEquals(titles, texts(songs));

        // The file is removed after the list is built, so the tap must end in the error toast.
        song1.delete();
        tapRow(songs, titles.indexOf(SONG1));
        assertEquals("Lỗi. Không phát được bài hát", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongWhoseFolderWentAwayIsNotPlayed() throws Exception {
        File song = placeSong(TC, SONG1);
        MainActivity activity = startApp();
        tapRow(activity.findViewById(R.id.lvFooterNavigate), 1);
        tapRow(activity.findViewById(R.id.lvDownloadedCatalog), 0);
        // Removing the whole folder after the list is shown takes the same error path.
        FileManager.deleteDir(song.getParentFile());
        tapRow(activity.findViewById(R.id.lvCatalogSong), 0);
        assertEquals("Lỗi. Không phát được bài hát", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsNoSongsBeforeAnyDownload() {
        Context context = RuntimeEnvironment.getApplication();
        // PATH_INTERNAL is set and the internal database is created directly, with no activity
        // started.
        SystemSetting.PATH_INTERNAL = context.getFilesDir().toString();
        AppStartUtils.createInternalDatabase(context, SystemSetting.PATH_INTERNAL, SystemSetting.NAME_DB_FILE);
        SongManager songs = new SongManager();
        // A fresh database holds no playlist songs and no downloads, and the path lookup for song
        // 1 of TC returns the empty string.
        assertEquals(0, songs.getPlayList().size());
        assertEquals(0, songs.getAllDownloadedSong().size());
        assertEquals("", songs.GetSongPathInDownloadCatalogFolder(1, TC));
    }
}
