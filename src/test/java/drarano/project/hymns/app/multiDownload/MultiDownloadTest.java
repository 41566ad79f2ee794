/*
 * Drives the app's song-list screen through Robolectric to check downloads of several checked
 * songs and of all sheets of a book. Each test opens a book from the home catalog and picks an
 * options item by id. It then checks rows or answers the download dialog, and waits for the toast
 * that reports the result. Expected action-mode titles are rebuilt from the byte lengths served at
 * SystemSetting.URL_AUDIO_ONLINE. Several tests point http.proxyPort at another server to change
 * what the app receives. Files written to the song and sheet folders are removed after each test,
 * so no download carries into the next test.
 */
package drarano.project.hymns.app.multiDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.setting.SystemSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubs.ContentServer;

/** Downloads of several songs and of all sheets of a book, from the song list's menu. */
public class MultiDownloadTest extends HymnsTestCase {

    /**
     * Folder of the Thánh Ca book under the download root, where checked songs are saved as
     * "<number> <title>.mp3".
     */
    private static final File TC_SONGS = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER, "Thánh Ca");
    /**
     * Root of downloaded sheets; each book gets its own subfolder, such as Tôn Vinh Ca Hội Hành.
     */
    private static final File SHEETS = new File(SystemSetting.PATH_SHEET_FOLDER);

    @After
    public void cleanUp() {
        new File(TC_SONGS, "001 Ơn Chúa Lạ Lùng.mp3").delete();
        new File(TC_SONGS, "120 Ánh Sáng Giữa Đêm Đen.mp3").delete();
        // The whole sheet tree goes rather than single files, since a whole-book sheet download
        // writes a folder per book.
        delete(SHEETS);
    }

    @Test
    public void downloadsTheCheckedSongsOfABook() throws Exception {
        MainActivity activity = startApp();
        // Catalog row 1 with options item 10 leads to the song list whose rows carry the
        // checkboxes used below; the served book has four songs.
        ListView list = openBookMenu(activity, 1, 10);
        assertEquals(4, list.getAdapter().getCount());

        // Expected action-mode title for one checked song: count 1 and the size of song 1's audio,
        // formatted as formatFileSize does it.
        String one = title(activity, 1, 1);
        check(list, 0);
        waitUntil(() -> screen(activity).contains(one));
        // Once a row is checked, a plain tap on another row adds it as well; row 3 is song 120, as
        // the title for songs 1 and 120 shows.
        list.performItemClick(row(list, 3), 3, 0);
        waitUntil(() -> screen(activity).contains(title(activity, 2, 1, 120)));

        find(activity.getWindow().getDecorView(), "Tải về").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 is the dialog's message text; the whole list is passed as the failure message so
        // every text shows when it fails.
        assertTrue(screen(dialog).toString(), screen(dialog).get(1).contains("Bạn đã chọn download 2 bài hát"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 2 bài hát"));
        // Each saved file must be exactly as long as what the server hands out for that id, so a
        // cut-off download fails here.
        assertEquals(audio(1).length, new File(TC_SONGS, "001 Ơn Chúa Lạ Lùng.mp3").length());
        assertEquals(audio(120).length, new File(TC_SONGS, "120 Ánh Sáng Giữa Đêm Đen.mp3").length());
    }

    @Test
    public void downloadsAllSheetsOfABookEncrypted() throws Exception {
        MainActivity activity = startApp();
        // Catalog row 2 is the Tôn Vinh Ca Hội Hành book, and options item 15 opens the sheet
        // download dialog with its wifi-only box.
        openBookMenu(activity, 2, 15);
        downloadInDialog(true);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 1 tất cả Sheet"));

        // TVCHH's sung songs are 8, 9 and 60; only 8 has a sheet
        File dir = new File(SHEETS, "Tôn Vinh Ca Hội Hành");
        // Exactly one file, since only song 8 of the book has a sheet; the name keeps the .png
        // suffix even though the bytes are encrypted.
        assertArrayEquals(new String[]{"008 Vui Mừng Trong Chúa.png"}, dir.list());
        byte[] saved = Files.readAllBytes(new File(dir, "008 Vui Mừng Trong Chúa.png").toPath());
        // AES: a 16-byte IV and whole blocks, and no PNG signature or chunk names left
        assertEquals(0, saved.length % 16);
        // Together with the multiple-of-16 check this means at least 48 bytes: the IV plus two or
        // more blocks.
        assertTrue(saved.length > 32);
        // ISO-8859-1 maps each byte to one char, so searching the string searches the raw bytes
        // for the PNG signature and chunk names.
        String text = new String(saved, "ISO-8859-1");
        assertFalse(text.startsWith("\u0089PNG") || text.contains("IHDR") || text.contains("IDAT"));
    }

    @Test
    public void searchAndChecksDriveTheActionMode() {
        MainActivity activity = startApp();
        ListView list = openBookMenu(activity, 1, 10);
        // First SearchView in the window, found depth-first.
        SearchView search = (SearchView) findType(activity.getWindow().getDecorView(), SearchView.class);
        // The query has no diacritics, yet it must match "Bình An"; false only sets the text
        // without submitting, and the list filters on the text change.
        search.setQuery("binh an", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Row text starts with the zero-padded three-digit song number.
        assertEquals("012 Bình An Trong Đức Chúa Trời", screen(row(list, 0)).get(0));

        String title = title(activity, 1, 12);
        check(list, 0);
        waitUntil(() -> screen(activity).contains(title));
        // clearing the last check ends the action mode; a new one counts from zero
        check(list, 0);
        // Asserted with no wait of its own, so the title must be gone as soon as check returns.
        assertFalse(screen(activity).contains(title));
        // With no mode open, a plain row tap starts one with this row checked, and the title
        // counts 1 again, not 2.
        list.performItemClick(row(list, 0), 0, 0);
        waitUntil(() -> screen(activity).contains(title));
        // A second tap on the same row clears its check and closes the mode again.
        list.performItemClick(row(list, 0), 0, 0);
        waitUntil(() -> !screen(activity).contains(title));
        // Back through the checkbox: both ways of checking give the same one-song title.
        check(list, 0);
        waitUntil(() -> screen(activity).contains(title));
    }

    @Test
    public void uncheckingAFoundSongKeepsTheChecksTheSearchHides() {
        MainActivity activity = startApp();
        ListView list = openBookMenu(activity, 1, 10);
        // Before any search, row 0 is song 1.
        String one = title(activity, 1, 1);
        check(list, 0);
        waitUntil(() -> screen(activity).contains(one));
        ((SearchView) findType(activity.getWindow().getDecorView(), SearchView.class)).setQuery("binh an", false);
        // After this search row 0 is song 12, the only match.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        check(list, 0);
        // Title for two songs, 1 and 12: the check on song 1 survives although the search hides
        // its row.
        waitUntil(() -> screen(activity).contains(title(activity, 2, 1, 12)));
        // Unchecking song 12 leaves song 1 alone, so the hidden check was neither cleared nor
        // counted twice.
        check(list, 0);
        waitUntil(() -> screen(activity).contains(one));
    }

    @Test
    public void checkingSongsLooksTheirSizesUpOffTheMainThread() {
        MainActivity activity = startApp();
        ListView list = openBookMenu(activity, 1, 10);
        // Built before the selector is installed, so any requests made by title's own fetches are
        // not recorded.
        String two = title(activity, 2, 1, 120);
        List<Thread> lookups = new CopyOnWriteArrayList<>();
        ProxySelector proxies = ProxySelector.getDefault();
        // URL connections ask the default ProxySelector for each URI they open, so wrapping it
        // records the thread behind every request to hymns.example.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("hymns.example")) {
                    lookups.add(Thread.currentThread());
                }
                // Delegating to the saved selector keeps the request routing unchanged.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            check(list, 0);
            list.performItemClick(row(list, 3), 3, 0);
            waitUntil(() -> screen(activity).contains(two));
        } finally {
            // Restored in finally, so later tests run with the original selector even if the wait
            // fails.
            ProxySelector.setDefault(proxies);
        }
        // One request per checked song, for songs 1 and 120.
        assertEquals(2, lookups.size());
        // None may run on the main looper's thread, where a network call would block the UI.
        assertFalse(lookups.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void wifiOnlyBoxHoldsBackADownloadOnMobileData() {
        // The mobile connection is set before the app starts, so the first download already meets
        // it.
        setConnection(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = startApp();
        File dir = new File(SHEETS, "Tôn Vinh Ca Hội Hành");
        openBookMenu(activity, 2, 15);
        downloadInDialog(true);
        // With wifi-only on, the dialog only warns about the mobile connection instead of
        // downloading.
        assertEquals("Bạn đang sử dụng kết nối 3G", ShadowToast.getTextOfLatestToast());

        // The song list is still open, so the options item is picked again directly rather than
        // through openBookMenu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(15));
        // Unchecking wifi-only lets the same download run over mobile data.
        downloadInDialog(false);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 1 tất cả Sheet"));
        assertEquals(1, dir.list().length);
    }

    @Test
    public void aBookWhoseFirstSongHasNoSheetSaysSo() throws Exception {
        MainActivity activity = startApp();
        // The first TC entry listing audio, beat and sheet loses its sheet, so the book's first
        // song has none.
        ContentServer changed = serverWithTC("audio beat sheet", "audio beat");
        try {
            // Points the app's HTTP requests at the changed server before the book is opened.
            System.setProperty("http.proxyPort", String.valueOf(changed.port()));
            // Clearing the shadow's record lets the null check below prove that no dialog opened
            // in this step.
            ShadowAlertDialog.reset();
            openBookMenu(activity, 1, 15);
            // The book is judged by its first song: with no sheet there, a toast comes instead of
            // the download dialog.
            assertEquals("Dạnh mục này hiện chưa có sheet nhạc", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            changed.stop();
        }
    }

    @Test
    public void aSongThatFailsIsNotCountedAsDownloaded() throws Exception {
        MainActivity activity = startApp();
        ListView list = openBookMenu(activity, 1, 10);
        // Both songs are checked while the original server still serves song 120's audio.
        check(list, 0);
        list.performItemClick(row(list, 3), 3, 0);
        ContentServer changed = serverWithTC("audio sheet\nverse = Ánh", "sheet\nverse = Ánh");    // 120's audio is gone
        try {
            System.setProperty("http.proxyPort", String.valueOf(changed.port()));
            find(activity.getWindow().getDecorView(), "Tải về").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Only song 1 is counted.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 1 bài hát"));
        } finally {
            changed.stop();
        }
        // Checked before cleanup runs: neither the song file nor a leftover with the extra dl
        // suffix may remain for the failed song.
        assertFalse(new File(TC_SONGS, "120 Ánh Sáng Giữa Đêm Đen.mp3").exists());
        assertFalse(new File(TC_SONGS, "120 Ánh Sáng Giữa Đêm Đen.mp3dl").exists());
    }

    @Test
    public void aSheetThatIsNoImageIsNotCountedAndComesWithTheNextDownload() throws Exception {
        // Robolectric then decodes non-image bytes to null instead of a fake bitmap, so the text
        // response cannot pass as a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity activity = startApp();
        File sheet = new File(SHEETS, "Tôn Vinh Ca Hội Hành/008 Vui Mừng Trong Chúa.png");
        // Binding port 0 on loopback gets a free port from the OS, read back through getAddress
        // below.
        HttpServer text = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        text.createContext("/", exchange -> {
            // Content length 4 matches the four bytes of "text" written next; every path gets the
            // same answer.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("text".getBytes("UTF-8"));
            exchange.close();
        });
        text.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(text.getAddress().getPort()));
            openBookMenu(activity, 2, 15);
            downloadInDialog(true);
            // Zero counted: the failed sheet is reported as not downloaded, and no file is left.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 0 tất cả Sheet"));
            assertFalse(sheet.exists());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            text.stop(0);
        }
        // Back on the shared server, the same sheet must download now, so the earlier failure did
        // not mark it done.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(15));
        downloadInDialog(true);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đã tải về 1 tất cả Sheet"));
        // Longer than 32 bytes, like the encrypted sheet in the other test, rather than the four
        // text bytes.
        assertTrue(sheet.length() > 32);
    }

    /** A content server on a copy of stubs/data whose book TC has its first `from` replaced by `to`. */
    private static ContentServer serverWithTC(String from, String to) throws Exception {
        Path stubs = new File("stubs/data").toPath();
        Path data = Files.createTempDirectory("data");
        // Files.walk lists each directory before its contents, so every folder is created before
        // files are copied into it.
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(stubs.relativize(file).toString());
                // The walk's first path is stubs/data itself, which maps onto the existing temp
                // folder and is skipped here.
                if (!Files.exists(copy)) {
                    Files.copy(file, copy);
                }
            }
        }
        Path tc = data.resolve("books/TC.txt");
        // replaceFirst treats from as a regex; the callers' patterns hold no special characters,
        // only a literal newline.
        Files.write(tc, new String(Files.readAllBytes(tc), "UTF-8").replaceFirst(from, to).getBytes("UTF-8"));
        return ContentServer.start(0, data);
    }

    /** Home catalog row -> song list -> the list's overflow menu item. */
    private static ListView openBookMenu(MainActivity activity, int row, int item) {
        ((ListView) activity.findViewById(R.id.lvCatalog)).performItemClick(null, row, 0);
        // The catalog click brings in the song list afterwards, so the wait holds off until its
        // view exists before the menu is used.
        waitUntil(() -> activity.findViewById(R.id.lvCatalogSong) != null);
        // The int given to RoboMenuItem is the menu item's id, not a position in the menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        waitUntil(() -> true);
        return (ListView) activity.findViewById(R.id.lvCatalogSong);
    }

    private static void downloadInDialog(boolean wifiOnly) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox box = (CheckBox) dialog.findViewById(R.id.cbWifiConecttion);
        // performClick toggles, so the box is clicked only when its state differs from the wanted
        // one.
        if (box.isChecked() != wifiOnly) {
            box.performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** Taps the checkbox of a row, as the list shows it. */
    private static void check(ListView list, int position) {
        row(list, position).findViewById(R.id.cbSelectSongToPlaylist).performClick();
        waitUntil(() -> true);
    }

    /**
     * A fresh row view from the adapter on each call, with convertView null, so it reflects
     * current data; it is not one of the ListView's attached children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Builds "<count> bài hát - <size>" with the size summed over the ids; title(a, 2, 1, 120)
     * adds the audio lengths of songs 1 and 120 and formats the sum, while the count is passed
     * apart from the ids.
     */
    private static String title(MainActivity activity, int count, int... songIds) {
        long total = 0;
        for (int id : songIds) {
            total += audio(id).length;
        }
        return count + " bài hát - " + Formatter.formatFileSize(activity, total);
    }

    /**
     * Reads the whole audio at URL_AUDIO_ONLINE plus the id, and wraps any failure in
     * AssertionError so lambdas can call it without declaring exceptions.
     */
    private static byte[] audio(int songId) {
        try (InputStream in = new URL(SystemSetting.URL_AUDIO_ONLINE + songId).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Three overloads so lambdas can pass an activity, a dialog or a single row; each hands a root
     * view to texts.
     */
    private static List<String> screen(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> screen(AlertDialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static List<String> screen(View view) {
        return texts(view);
    }

    /**
     * Depth-first search for the first view whose text or content description equals the text, or
     * null; a missing description becomes "null" and so matches only that string.
     */
    private static View find(View view, String text) {
        // an action item shows its title, or has it as description when it shows its icon only
        if (text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, matching by class instead of text.
     */
    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * listFiles is null for plain files and missing paths, so the recursion stops there and delete
     * is simply attempted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
