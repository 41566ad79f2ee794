/*
 * Tests the share popup and the app-suggestion popup, both opened from the menu and both shown on
 * first start. Installed packages are faked through the package manager shadow, and suggestions
 * leave out any package that is installed. Intents the activity starts are read from its shadow:
 * store links use the market scheme, and the web store page is used when only that resolves. With
 * no connection, each entry point shows the connection error dialog instead.
 */
package drarano.project.hymns.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareAndSuggestTest extends HymnsTestCase {

    @Test
    public void menuSharesTheAppAndOpensTheStorePageOfAnAppNotInstalled() {
        MainActivity activity = startApp();
        // With drarano.project.bible installed, only drarano.project.readingplan is left to
        // suggest, as a single row.
        install(activity, "drarano.project.bible");

        shadowOf(activity).clickMenuItem(R.id.mnShareApp);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Opened from the menu, the share popup hides its checkbox; on first start that box is
        // visible.
        assertEquals(View.GONE, share.findViewById(R.id.cbShowShareDialog).getVisibility());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share button starts a chooser that wraps an ACTION_SEND whose text ends with this
        // app's package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=drarano.project.hymns"));

        ListView apps = openSuggestions(activity);
        assertEquals("[Lịch Đọc Kinh Thánh]", rows(apps).toString());
        shadowOf(apps).performItemClick(0);
        // Tapping the row opens the market link for that package.
        assertEquals(Uri.parse("market://details?id=drarano.project.readingplan"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void firstStartShowsBothPopupsUntilTheirBoxesAreTicked() {
        startApp();
        // On first start both popups are shown; skip 0 takes the first dialog that holds each
        // view.
        View shareBox = shownView(R.id.cbShowShareDialog, 0);
        View suggestBox = shownView(R.id.cbShowSuggestionApp, 0);
        assertEquals(View.VISIBLE, shareBox.getVisibility());
        assertEquals(View.VISIBLE, suggestBox.getVisibility());
        assertEquals("[Kinh Thánh, Lịch Đọc Kinh Thánh]",
                rows((ListView) shownView(R.id.lvAppSuggestion, 0)).toString());

        // Ticking both boxes must stop the popups on the next start: skip 1 looks past the first
        // dialog and finds no second one holding either view.
        suggestBox.performClick();
        shareBox.performClick();
        startApp();
        assertNull(shownView(R.id.cbShowSuggestionApp, 1));
        assertNull(shownView(R.id.cbShowShareDialog, 1));
    }

    @Test
    public void withNoAppLeftOrNoConnectionTheMenuSaysSo() {
        MainActivity activity = startApp();
        ListView apps = openSuggestions(activity);
        // Both packages are installed after the list is open, so the menu has nothing to suggest
        // and answers with a toast.
        install(activity, "drarano.project.bible");
        install(activity, "drarano.project.readingplan");
        shadowOf(activity).clickMenuItem(R.id.mnSuggestApp);
        assertEquals("Hiện tại Không có ứng dụng mới", ShadowToast.getTextOfLatestToast());

        // With the connection set to -1, the still-open row, share and suggest each show a new
        // error dialog, and the row tap starts no activity.
        setConnection(-1);
        assertConnectionErrorAfter(() -> shadowOf(apps).performItemClick(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertConnectionErrorAfter(() -> shadowOf(activity).clickMenuItem(R.id.mnShareApp));
        assertConnectionErrorAfter(() -> shadowOf(activity).clickMenuItem(R.id.mnSuggestApp));
    }

    @Test
    public void withoutAStoreAppASuggestionOpensTheWebStorePage() {
        MainActivity activity = startApp();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=drarano.project.bible"));
        // Only the web store intent resolves, and checkActivities makes an intent with no match
        // fail to start, so the tap must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);

        shadowOf(openSuggestions(activity)).performItemClick(0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    private static ListView openSuggestions(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.mnSuggestApp);
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAppSuggestion);
    }

    private static void install(MainActivity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The view with the id in the shown dialogs after the first skip ones that hold it. */
    private static View shownView(int id, int skip) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(id);
            // skip drops only on a match, so skip 1 returns the second dialog that holds the view.
            if (view != null && skip-- == 0) {
                return view;
            }
        }
        return null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Unlike the joined rows in the other tests, each text of a row is added as its own
            // entry.
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void assertConnectionErrorAfter(Runnable tap) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap.run();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // assertNotSame proves the action showed a new dialog and did not just leave an older one
        // as the latest.
        assertNotSame(before, shown);
        assertEquals("Lỗi kết nối Internet", shadowOf(shown).getTitle().toString());
    }
}
