/*
 * Base for the playlist tests. It places fake song files where the app keeps downloads, starts the
 * app and waits for its database update. It then turns user steps into calls on options menus,
 * context menus, dialogs and the shared media player. Menus are rebuilt and searched by title, and
 * dialogs are always the latest one Robolectric recorded. Most steps end with waitUntil so the
 * app's work can finish. The download root is wiped before and after each test.
 */
package drarano.project.hymns.app.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.ShareReferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** The steps a user takes on the playlist and download screens, with songs on the device. */
public abstract class StepsTestCase extends HymnsTestCase {

    /**
     * Book folder and song titles, used both as file names and as the texts the lists show.
     */
    protected static final String TC = "Thánh Ca";
    protected static final String SONG1 = "001 Ơn Chúa Lạ Lùng";
    protected static final String SONG2 = "002 Hãy Ca Ngợi Đấng Tạo Hóa";

    /**
     * Runs before and after each test, so no song file from one test is offered in the next.
     */
    @Before
    @After
    public void clearDownloads() {
        FileManager.deleteDir(new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER));
    }

    /** Starts the app and waits until the newer database the stand-in offers has replaced the first one. */
    protected static MainActivity startWithDatabase() throws IOException {
        MainActivity activity = startApp();
        // Version offered by the served data; if the file held 1.5, the wait below would hold
        // until the stored version parses to 1.5 or more, with the default "1.0" keeping it
        // waiting before any update.
        float offered = Float.parseFloat(new String(Files.readAllBytes(Paths.get("stubs/data/database/version.txt"))).trim());
        waitUntil(() -> Float.parseFloat(ShareReferenceManager.loadStringReferences(activity,
                SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "1.0")) >= offered);
        return activity;
    }

    /** Puts a song where the app downloads it: THANH_CA/<book>/<title>.mp3. */
    protected static File placeSong(String book, String title) throws IOException {
        // Path is root/book/title.mp3, matching where the download tests find saved songs.
        File file = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + book, title + ".mp3");
        file.getParentFile().mkdirs();
        // Three bytes: only the file's existence and path matter to these tests.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        waitUntil(() -> true);
    }

    /** Picks the options menu item with that title, as the action bar shows it. */
    protected static void optionsItem(Activity activity, String title) {
        // A fresh menu filled by the activity itself, so it holds the items the current screen
        // adds.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, find(menu, title));
        waitUntil(() -> true);
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because getTitle returns a CharSequence.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Long-presses the row and picks the context menu item with that title. */
    protected static void contextItem(ListView list, int position, String title) {
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible one; position 5 with first visible 2 is child 3.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // Robolectric shows the context menu as an AlertDialog whose adapter holds the item
        // titles, matched below through toString.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Expects the latest dialog's custom view to be the EditText itself.
     */
    protected static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        waitUntil(() -> true);
    }

    protected static void yes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the shared player plays the file, then returns the lyric page's text. */
    protected static String playsWithLyric(Activity activity, File file) {
        MediaPlayer player = ((GlobalVals) activity.getApplication()).getAudioController().getMediaPlayer();
        // DataSource.toDataSource wraps the path the way the shadow stores it, so equals compares
        // like with like.
        waitUntil(() -> DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource()));
        WebView lyric = activity.findViewById(R.id.webLyricContent);
        // texts returns a list, so the title prints in brackets, followed by the HTML last loaded
        // into the lyric WebView.
        return texts(activity.findViewById(R.id.tvSongTitleInLyric)) + " " + shadowOf(lyric).getLastLoadData().data;
    }
}
