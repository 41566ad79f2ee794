/*
 * Robolectric tests drive the running app through its song lists. They cover opening a book from
 * the home lists, tapping a song to reach the lyric page and start playback, searching titles,
 * downloading one song and changing the lyric text size. Each test calls start() from SongScreens
 * to launch the activity and capture the audio controller, then open() to reach a song list.
 * Results are read back through rows(), lyricPage(), bar() and the player's shadow. Background
 * loading, filtering and playback are awaited with waitUntil or eventually, not asserted at once.
 */
package drarano.project.hymns.app.Song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.SongCatalogAdapter;
import drarano.project.hymns.app.multiDownload.MultiDownloadSongFragment;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.ShareReferenceManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

/** The song lists, the lyric page, one song's download. */
public class SongListTest extends SongScreens {

    @Test
    public void sungBookListsItsAudioSongsAndATapShowsTheLyricAndPlays() {
        start();
        // Catalog row 1 opens the sung book; open() returns its song list once that list is on
        // screen.
        ListView songs = open(false, 1);

        assertEquals("Thánh Ca", app.getTitle().toString());
        assertEquals(Arrays.asList("001 Ơn Chúa Lạ Lùng", "002 Hãy Ca Ngợi Đấng Tạo Hóa",
                "012 Bình An Trong Đức Chúa Trời", "120 Ánh Sáng Giữa Đêm Đen"), rows(songs));
        // The player bar stays hidden until a song is tapped.
        assertEquals(View.GONE, bar().getVisibility());

        // Tapping row 1 moves the pager to item 1, the lyric page, and loads that song's lyric
        // HTML into the WebView; the check reads the last data the WebView shadow recorded.
        tap(songs, 1);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("002 Hãy Ca Ngợi Đấng Tạo Hóa", lyricPage().tvSongTitleInLyric.getText().toString());
        WebView lyric = (WebView) lyricPage().getView().findViewById(R.id.webLyricContent);
        assertTrue(shadowOf(lyric).getLastLoadData().data.contains("Trời cao đất rộng đều do tay Chúa"));
        assertEquals(View.VISIBLE, bar().getVisibility());
        // Only the bar's first two texts are compared: the song title, then the book name.
        assertEquals(Arrays.asList("002 Hãy Ca Ngợi Đấng Tạo Hóa", "Thánh Ca"), texts(bar()).subList(0, 2));
        // Playback starts asynchronously, so waitPlaying polls until the player reports that it is
        // playing MEDIA plus this path.
        waitPlaying("audio/TC/2.mp3");
        // The notification is inflated as the status bar would show it, so its title view can be
        // read.
        assertEquals("002 Hãy Ca Ngợi Đấng Tạo Hóa", text(notification(), R.id.txtTitle));
    }

    @Test
    public void beatBookListsBeatSongsAndPlaysTheBeat() {
        start();
        // Catalog row 3 gives a different list from the sung book: 002 is dropped and 003 is
        // added.
        ListView songs = open(false, 3);

        assertEquals("Thánh Ca - Nhạc Đệm", app.getTitle().toString());
        assertEquals(Arrays.asList("001 Ơn Chúa Lạ Lùng", "003 Đức Thánh Linh Ngự Đến",
                "012 Bình An Trong Đức Chúa Trời"), rows(songs));
        // Row 2 is song 012, so the beat file for number 12 must play.
        tap(songs, 2);
        waitPlaying("beat/TC/12.mp3");
    }

    @Test
    public void searchMatchesTitlesWithOrWithoutAccentsAndATapPlaysTheShownRow() {
        start();
        ListView songs = open(false, 2);
        SearchView search = find(app.getWindow().getDecorView(), SearchView.class);

        // Filtering runs asynchronously, so each query is checked with eventually. The unaccented
        // "chua" must match titles spelled with "Chúa".
        search.setQuery("chua", false);
        eventually(() -> rows(songs), Arrays.asList("008 Vui Mừng Trong Chúa", "009 Lời Chúa Là Đèn"));
        // A query with accents narrows the list to the one title that holds that phrase.
        search.setQuery("Lời Chúa", false);
        eventually(() -> rows(songs), Arrays.asList("009 Lời Chúa Là Đèn"));
        // An empty query restores all three songs of the book.
        search.setQuery("", false);
        eventually(() -> rows(songs).size(), 3);

        // After filtering, row 0 is the shown 060 row, not the book's first song, so the tap must
        // play number 60 of TVCHH.
        search.setQuery("xuan", false);
        eventually(() -> rows(songs), Arrays.asList("060 Mùa Xuân Của Tình Yêu"));
        tap(songs, 0);
        waitPlaying("audio/TVCHH/60.mp3");
    }

    @Test
    public void aBookShownAgainThroughBackStillAnswersItsMenu() {
        start();
        open(false, 1);
        // The introduction replaces the song list, and Back must bring the list back.
        app.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.mnIntroduce));
        waitUntil(() -> app.findViewById(R.id.tvIntroduce) != null);
        app.onBackPressed();
        waitUntil(() -> app.findViewById(R.id.lvCatalogSong) != null);

        // The options item with id 10, sent after the return, must still be handled and must put
        // the multi-download screen in the container.
        app.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(10));
        waitUntil(() -> app.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MultiDownloadSongFragment);
    }

    @Test
    public void downloadButtonSavesTheSongThenSaysItIsAlreadyThere() throws Exception {
        start();
        ListView songs = open(false, 1);
        // The download lands in a folder named after the book, under a file name made of the row
        // title plus .mp3. Deleting it first makes the run start without it.
        File mp3 = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/Thánh Ca/001 Ơn Chúa Lạ Lùng.mp3");
        mp3.delete();
        // The button comes from a row view the adapter builds outside the list; press() sends it a
        // touch.
        View download = songs.getAdapter().getView(0, null, songs).findViewById(R.id.ibtnDownload);
        try {
            press(download);
            assertEquals("Đang tải bài hát: 001 Ơn Chúa Lạ Lùng", ShadowToast.getTextOfLatestToast());
            // The download runs in the background. The test waits for the file, then checks that
            // the notification reports completion and that the bytes equal what MEDIA serves for
            // audio/TC/1.mp3.
            waitUntil(mp3::exists);
            Notification progress = shadowOf((NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE)).getNotification(1);
            assertEquals("Đã tải xong", shadowOf(progress).getContentText().toString());
            try (InputStream served = new URL(MEDIA + "audio/TC/1.mp3").openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(mp3.toPath()));
            }
            // The completion toast can come after the file appears, so it is polled.
            eventually(ShadowToast::getTextOfLatestToast, "Bạn đã tải bài hát: 001 Ơn Chúa Lạ Lùng");
            // The count is saved so each later press can be checked for how many toasts it adds.
            int toasts = ShadowToast.shownToastCount();

            // A second press on a song already on disk adds exactly one toast saying so.
            press(download);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Bạn đã tải bài hát: 001 Ơn Chúa Lạ Lùng", ShadowToast.getTextOfLatestToast());

            // the offline branch: the error dialog, no download
            setConnection(-1);
            press(songs.getAdapter().getView(1, null, songs).findViewById(R.id.ibtnDownload));
            // The count stays at toasts + 1, so the offline press shows no toast.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(FileManager.checkFileInRootFolderExternalStorage("Thánh Ca", "002 Hãy Ca Ngợi Đấng Tạo Hóa.mp3"));
        } finally {
            // Deleting in finally keeps a leftover file from sending the next run's first press
            // into the already-downloaded branch.
            mp3.delete();
        }
    }

    @Test
    public void aDownloadTheServerRefusesLeavesNoPartialFile() throws Exception {
        start();
        ListView songs = open(false, 1);
        // A loopback server on a free port answers every request with 404; a length of -1 tells
        // sendResponseHeaders that there is no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // The HTTP proxy port property is set to this server's port, so the download request
            // reaches it.
            System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
            // AsyncTasks then run inline on the calling thread, so the whole download and its
            // failure finish inside press().
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            press(songs.getAdapter().getView(1, null, songs).findViewById(R.id.ibtnDownload));
            assertEquals("Đang tải bài hát: 002 Hãy Ca Ngợi Đấng Tạo Hóa", ShadowToast.getTextOfLatestToast());
            // The file with the .mp3dl suffix must not exist after the refused download.
            assertFalse(new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/Thánh Ca/002 Hãy Ca Ngợi Đấng Tạo Hóa.mp3dl").exists());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            refusing.stop(0);
        }
    }

    @Test
    public void lyricListShowsEverySongWithoutAudioAndKeepsTheTextSize() {
        start();
        // Header row 1 opens the lyric list, which also lists songs without audio.
        ListView songs = open(true, 1);

        assertEquals(Arrays.asList("008 Vui Mừng Trong Chúa", "009 Lời Chúa Là Đèn",
                "010 Cùng Nhau Dâng Lời Cảm Tạ", "060 Mùa Xuân Của Tình Yêu", "061 Bước Theo Thầy",
                "300 Tiếng Chuông Giáng Sinh"), rows(songs));
        // Row 4 is 061. A lyric-only tap leaves the bar hidden and the player with no data source.
        tap(songs, 4);
        assertEquals("061 Bước Theo Thầy", lyricPage().tvSongTitleInLyric.getText().toString());
        assertEquals(View.GONE, bar().getVisibility());
        assertNull(shadowOf(player.getMediaPlayer()).getDataSource());
        // The lyric starts at size 20, read as the WebView's default font size.
        assertEquals(20, lyricSize());

        // The text-size popup is found by its label. The seek bar listener is called by hand
        // around setProgress, so the start and stop callbacks run as they would for a drag.
        withText(app.getWindow().getDecorView(), "Cỡ chữ").performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        SeekBar slider = (SeekBar) popup.findViewById(R.id.sbTextSize);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(22);
        listener.onStopTrackingTouch(slider);
        // Progress 22 shows size 32, and the WebView takes 32 as well.
        assertEquals("32", text(popup.getWindow().getDecorView(), R.id.txtTextSize));
        assertEquals(32, lyricSize());
        popup.dismiss();

        // Returning to the list and opening another song must keep size 32.
        pager().setCurrentItem(0);
        tap(songs, 0);
        assertEquals("008 Vui Mừng Trong Chúa", lyricPage().tvSongTitleInLyric.getText().toString());
        assertEquals(32, lyricSize());

        // After a restart, header row 0 opens a list whose row 5 is 120; the size must still be
        // 32.
        app.finish();
        start();
        tap(open(true, 0), 5);
        assertEquals("120 Ánh Sáng Giữa Đêm Đen", lyricPage().tvSongTitleInLyric.getText().toString());
        assertEquals(32, lyricSize());
    }

    @Test
    public void typingInSearchBeforeTheListIsLoadedDoesNotCrash() throws Exception {
        start();
        // Replacing the TC book with an empty JSON object leaves the list without an adapter; a
        // search typed then must not throw.
        Files.write(new File(app.getFilesDir(), "THANH_CA/TC.txt").toPath(), "{}".getBytes("UTF-8"));
        ListView songs = open(false, 1);
        find(app.getWindow().getDecorView(), SearchView.class).setQuery("chua", false);
        assertNull(songs.getAdapter());
    }

    @Test
    public void anAdapterWithoutADelegateIgnoresTheDownloadButtonAndFiltersItsNewSongs() {
        start();
        // The adapter is built directly, with no download delegate, so pressing its button must do
        // nothing.
        SongCatalogAdapter adapter = new SongCatalogAdapter(app, R.layout.list_item_song_catalog,
                new ArrayList<>(Arrays.asList(song("Cũ"))), AudioType.ONLINE_SINGER);
        press(adapter.getView(0, null, null).findViewById(R.id.ibtnDownload));
        // refresAdapter replaces the rows, and the filter must search the new list: the lowercase
        // "mới" matches both titles that begin with "Mới". Filtering is asynchronous, hence
        // eventually.
        adapter.refresAdapter(new ArrayList<>(Arrays.asList(song("Mới"), song("Mới nữa"))));
        adapter.getFilter().filter("mới");
        eventually(adapter::getCount, 2);
    }

    @Test
    public void aSongIdWithVersesShowsItsLyric() {
        start();
        // The stored database version must read 2.0 before lyrics are fetched.
        waitUntil(() -> "2.0".equals(ShareReferenceManager.loadStringReferences(app,
                SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "")));
        open(true, 1);
        // Song 1 is loaded directly by id, and its verse must be rendered with a "Câu 1" heading.
        lyricPage().getLyricForSong(1);
        WebView lyric = (WebView) lyricPage().getView().findViewById(R.id.webLyricContent);
        assertTrue(shadowOf(lyric).getLastLoadData().data.contains("Câu 1 \nƠn Chúa Lạ Lùng"));
    }

    /**
     * Builds a song that has only a name, which is enough for row text and filtering.
     */
    private static SongObj song(String name) {
        SongObj song = new SongObj();
        song.setName(name);
        return song;
    }

    private int lyricSize() {
        WebView lyric = (WebView) lyricPage().getView().findViewById(R.id.webLyricContent);
        return lyric.getSettings().getDefaultFontSize();
    }

    /**
     * Sends only a touch-down at (0,0), then waits on an always-true condition as tap() does, so
     * the press's queued work gets its turn.
     */
    private static void press(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> true);
    }
}
