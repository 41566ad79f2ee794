/*
 * Drives the app's sheet-music screens under Robolectric through list clicks, menu items and back
 * presses. From a song's lyric page, the options menu shows the sheet online in a web view,
 * downloads it into the sheet folder, or opens a saved PDF offline. The home header's sheet list
 * opens saved files and deletes them. Checks read toasts, the title, the web view's last URL and
 * the files on disk. The PdfRenderer shadow named in @Config only reads page sizes, so offline
 * checks look at page count and bitmap size, never at pixels.
 */
package drarano.project.hymns.app.sheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.app.sheet.offline.ShowSheetOfflineFragment;
import drarano.project.hymns.app.sheet.online.ShowSheetOnlineFragment;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.shadows.ShadowPdfRenderer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A song's sheet from its lyric page, and the downloaded sheets (home header row 6). */
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class SheetTest extends HymnsTestCase {

    // Root of the sheet folders; each book gets a subfolder named by its title, which is where
    // both the menu download and ShowSheetIteractor put Thánh Ca files.
    private static final File SHEETS = new File(SystemSetting.PATH_SHEET_FOLDER);
    private static final File TC_SHEETS = new File(SHEETS, "Thánh Ca");
    // Title of row 0 in the Thánh Ca song list; the download toast, the saved file name (with .pdf
    // added) and the offline screen's title all carry it.
    private static final String SONG_1 = "001 Ơn Chúa Lạ Lùng";

    // Runs after every test, failed or not, so files left by one test cannot reach the next;
    // openSheetList depends on this because it expects Thánh Ca to be the only folder.
    @After
    public void cleanUp() {
        delete(SHEETS);
    }

    @Test
    public void lyricPageShowsTheSheetOnlineDownloadsItThenOpensItOffline() throws Exception {
        MainActivity activity = startApp();
        openSong(activity, 0);
        menu(activity, R.id.ic_show_sheet);
        ShowSheetOnlineFragment online = (ShowSheetOnlineFragment) screen(activity);
        // Only the ending is checked: the viewer URL wraps the sheet's media link as its url
        // parameter, and the part before it is left open.
        String url = shadowOf((HelpWebView) online.getView().findViewById(R.id.webShowSheetOnline)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("url=http://media.example/sheet/TC/1.pdf"));

        // The download runs in the background, and the success toast is the signal that the file
        // is complete before it is compared byte for byte with what the same link serves.
        menu(activity, R.id.ic_download_sheet);
        waitUntil(() -> ("Đã tải sheet bài hát: " + SONG_1).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(sheet(1), Files.readAllBytes(new File(TC_SHEETS, SONG_1 + ".pdf").toPath()));

        // Once the PDF is on disk, the same menu item on the same song must open the offline
        // screen rather than the web view; assertOnePage's cast fails otherwise.
        activity.onBackPressed();
        activity.onBackPressed();
        openSong(activity, 0);
        menu(activity, R.id.ic_show_sheet);
        assertOnePage(activity, SONG_1);
    }

    @Test
    public void theOnlineSheetViewerLoadsOverHttps() {
        MainActivity activity = startApp();
        openSong(activity, 0);
        menu(activity, R.id.ic_show_sheet);
        View web = screen(activity).getView().findViewById(R.id.webShowSheetOnline);
        assertTrue(shadowOf((HelpWebView) web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void sheetListsFollowTheDisk() throws Exception {
        // The files exist before startApp, so the list shown later must be built from what is on
        // disk, not from anything the app saved itself.
        TC_SHEETS.mkdirs();
        Files.write(new File(TC_SHEETS, SONG_1 + ".pdf").toPath(), sheet(1));
        Files.write(new File(TC_SHEETS, "002 Hãy Ca Ngợi Đấng Tạo Hóa.pdf").toPath(), sheet(2));
        MainActivity activity = startApp();
        ListView sheets = openSheetList(activity);
        List<String> names = rows(sheets);
        assertEquals(2, names.size());
        // The row order is whatever the app gives the files, so the index of SONG_1 is looked up
        // rather than assumed; the same index drives the delete below.
        int first = names.indexOf(SONG_1);
        sheets.performItemClick(null, first, 0);
        waitUntil(() -> true);
        assertOnePage(activity, SONG_1);

        activity.onBackPressed();
        waitUntil(() -> true);
        // This list is held across the delete, so the last check proves the list on screen
        // refreshes its own rows without being rebuilt.
        ListView shown = (ListView) activity.findViewById(R.id.lvPlaylistList);
        // getMenuInfo is overridden to hand the handler an AdapterContextMenuInfo with the row of
        // SONG_1, so the delete item acts on that row as a long press would.
        RoboMenuItem delete = new RoboMenuItem(R.id.mnDeleteSheetItem) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, first, 0);
            }
        };
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog quotes the title without .pdf. Nothing is removed until the positive button
        // is pressed.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(
                "Bạn thật sự muốn xóa Sheet bài hát: '" + SONG_1 + "'?"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // Only the chosen file goes, and the other row stays with its .pdf dropped from the
        // displayed name.
        assertArrayEquals(new String[]{"002 Hãy Ca Ngợi Đấng Tạo Hóa.pdf"}, TC_SHEETS.list());
        assertEquals(List.of("002 Hãy Ca Ngợi Đấng Tạo Hóa"), rows(shown));
    }

    @Test
    public void sheetItemWithoutALinkOrOffline() {
        MainActivity activity = startApp();
        // Row 2 of the Thánh Ca list has no sheet link, so the menu item only shows this toast;
        // the song list is still there for the next click.
        openSong(activity, 2);
        menu(activity, R.id.ic_show_sheet);
        assertEquals("Bài hát hiện tại chưa có sheet nhạc", ShadowToast.getTextOfLatestToast());

        ((ListView) activity.findViewById(R.id.lvCatalogSong)).performItemClick(null, 0, 0);
        // Song 0 has a sheet online but none on disk. With the connection set to -1 rather than a
        // network type, it gets the not-downloaded toast instead of the web view.
        setConnection(-1);
        menu(activity, R.id.ic_show_sheet);
        assertEquals("Bạn chưa tải sheet nhạc", ShadowToast.getTextOfLatestToast());
        setConnection(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void aSheetThatIsNoPdfSaysSo() throws Exception {
        TC_SHEETS.mkdirs();
        // The bytes lack the %PDF- header, so the PdfRenderer shadow throws IOException from its
        // constructor. The app must turn that into the error toast, which names the file without
        // .pdf.
        Files.write(new File(TC_SHEETS, "x.pdf").toPath(), "not a sheet".getBytes("UTF-8"));
        MainActivity activity = startApp();
        openSheetList(activity).performItemClick(null, 0, 0);
        waitUntil(() -> true);
        assertEquals("Lỗi. Không thể mở sheet nhạc: x", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showSheetIteractorDownloadsTheSheet() throws Exception {
        MainActivity activity = startApp();
        // Arguments are the media link, the folder name under SHEETS and the file name; the toast
        // repeats the file name exactly as given.
        new ShowSheetIteractor(activity).downloadImageWithPath("http://media.example/sheet/TC/2.pdf", "Thánh Ca", "2.pdf");
        waitUntil(() -> "Đã tải sheet bài hát: 2.pdf".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(sheet(2), Files.readAllBytes(new File(TC_SHEETS, "2.pdf").toPath()));

        // From here on, AsyncTask work runs at once on the calling thread, so the failed download
        // has finished before the next line checks the folder.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ShowSheetIteractor(activity).downloadImageWithPath("http://media.example/sheet/TC/999.pdf", "Thánh Ca", "999.pdf");
        // The name with dl appended is also checked, so a request answered with 404 may leave
        // neither that file nor the final one behind.
        assertFalse(new File(TC_SHEETS, "999.pdfdl").exists());    // the server has no such sheet
    }

    /** Home catalog row 1 (Thánh Ca) -> tap a song -> its lyric page. */
    private static void openSong(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.lvCatalog)).performItemClick(null, 1, 0);
        // The song list exists only after the catalog click has been handled, so this polls for
        // the view before clicking a row in it.
        waitUntil(() -> activity.findViewById(R.id.lvCatalogSong) != null);
        ((ListView) activity.findViewById(R.id.lvCatalogSong)).performItemClick(null, position, 0);
        waitUntil(() -> true);
    }

    /** Home header row 6 -> the sheet folders (only Thánh Ca) -> its sheets. */
    private static ListView openSheetList(MainActivity activity) {
        ((ListView) activity.findViewById(R.id.lvHeaderNavigate)).performItemClick(null, 5, 0);
        waitUntil(() -> true);
        ListView folders = (ListView) activity.findViewById(R.id.lvPlaylistList);
        // Fails early if any other folder exists, for example one left by a test without cleanUp.
        assertEquals(List.of("Thánh Ca"), rows(folders));
        folders.performItemClick(null, 0, 0);
        waitUntil(() -> true);
        // The folder click shows its files under the same list id, so the view is looked up again
        // after the wait.
        return (ListView) activity.findViewById(R.id.lvPlaylistList);
    }

    private static void menu(MainActivity activity, int item) {
        // Feeds the id to the activity as an options-menu choice. RoboMenuItem carries nothing
        // else, so a handler that reads more than the id sees defaults.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        waitUntil(() -> true);
    }

    private static Fragment screen(MainActivity activity) {
        // The fragment now in the container. Callers cast it to the screen they expect, so the
        // wrong screen fails with ClassCastException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The offline sheet screen shows the stand-in's one A4 page as wide as the screen. */
    private static void assertOnePage(MainActivity activity, String title) {
        assertEquals(title, activity.getTitle().toString());
        // The offline fragment's root holds, as its first child, a group with one ImageView per
        // page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ShowSheetOfflineFragment) screen(activity)).getView()).getChildAt(0);
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // The PDF page is 595 by 842 points (A4). Scaled to the screen width, the height is
        // width*842/595 rounded down: on a 480-pixel screen that is 404160/595 = 679.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        assertEquals(width * 842 / 595, page.getHeight());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built fresh from the adapter, and its texts are joined with
            // spaces, so rows off screen are read too.
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static byte[] sheet(int songId) throws Exception {
        // The server's bytes for a sheet link are the reference that a saved file must equal byte
        // for byte.
        try (InputStream in = new URL("http://media.example/sheet/TC/" + songId + ".pdf").openStream()) {
            return in.readAllBytes();
        }
    }

    // Children are deleted first because File.delete fails on a non-empty folder. listFiles gives
    // null for a plain file or a missing path, which ends the recursion, and failed deletes are
    // ignored.
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
