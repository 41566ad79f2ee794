/*
 * Checks the readings section reached from the header navigation. Its list sits on page 0 of a
 * ViewPager, and tapping a reading moves the pager to page 1 with the numbered title and text
 * filled in. A text size chosen in a settings popup must stay across readings and visits. Taps
 * must keep working after the list is rebuilt from the back stack, after the activity is
 * recreated, and when the list fragment is hosted with no matching pager. Each step idles the main
 * looper so posted fragment work finishes before the assertions.
 */
package drarano.project.hymns.app.repartee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ReparteeTest extends HymnsTestCase {

    @Test
    public void aTappedReadingShowsItsNumberedTextInTheChosenSize() throws Exception {
        MainActivity activity = startApp();
        ListView list = openReadings(activity);
        // Expected names come from the JSON array the app keeps in its files folder; index n is
        // the reading numbered n+1.
        JSONArray details = new JSONArray(new String(Files.readAllBytes(Paths.get(activity.getFilesDir()
                + "/THANH_CA/KTDD-Details.txt")), StandardCharsets.UTF_8));
        assertEquals(100, list.getAdapter().getCount());
        // Rows show a three-digit number and then the name, so index 0 reads "001 " plus the first
        // name.
        assertEquals("001 " + details.getJSONObject(0).getString("name"),
                texts(list.getAdapter().getView(0, null, list)).get(0));

        // Position 41 is reading 42.
        TextView text = tapReading(activity, list, 41);
        String name = details.getJSONObject(41).getString("name");
        assertEquals(1, ((ViewPager) list.getParent()).getCurrentItem());
        assertEquals("042 " + name, ((TextView) activity.findViewById(R.id.txtReparteeTitle)).getText().toString());
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Chủ lễ: Bài đọc 42: " + name));
        // The default size is 20, the same value the popup shows below.
        assertEquals(20f, text.getTextSize(), 0);

        shadowOf(activity).clickMenuItem(R.id.ic_setting_repartee_text);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("[20]", texts(popup.findViewById(R.id.txtTextSize)).toString());
        SeekBar bar = (SeekBar) popup.findViewById(R.id.sbTextSize);
        // setProgress fires only onProgressChanged, so the stop-tracking callback a finished drag
        // would send is called by hand.
        bar.setProgress(24);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        popup.dismiss();
        // Progress 24 gives a size of 34 here, so the bar's progress is not the size itself.
        assertEquals(34f, text.getTextSize(), 0);

        // the size stays for the next reading and the next visit
        activity.onBackPressed();
        // Lets the back navigation's fragment work finish before the readings are opened again.
        shadowOf(Looper.getMainLooper()).idle();
        text = tapReading(activity, openReadings(activity), 7);
        assertEquals("008 " + details.getJSONObject(7).getString("name"),
                ((TextView) activity.findViewById(R.id.txtReparteeTitle)).getText().toString());
        assertEquals(34f, text.getTextSize(), 0);
    }

    @Test
    public void readingsRebuiltFromTheBackStackOrRecreatedStillOpenTheTappedReading() {
        startApp();
        // A second activity built through a controller, which allows recreate below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openReadings(activity);
        // Leaving for the intro screen and coming back rebuilds the readings fragment from the
        // back stack.
        shadowOf(activity).clickMenuItem(R.id.mnIntroduce);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTapShows(activity, 2, "003 ");

        ((ViewPager) activity.findViewById(R.id.lvReparteeList).getParent()).setCurrentItem(0);
        // With the pager back on page 0, recreate builds a new activity, which controller.get()
        // then returns.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTapShows(controller.get(), 5, "006 ");
    }

    @Test
    public void aListHostedWithoutItsPagerStaysOnATap() {
        MainActivity activity = startApp();
        Bundle args = new Bundle();
        // A freshly generated id that no view carries, so the list has no pager to switch.
        args.putInt(ReparteeListFragment.VIEW_PAGER_ID, View.generateViewId());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReparteeListFragment.newInstance(args)).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.lvReparteeList);
        tapReading(activity, list, 3);
        // The same list is still found, so the tap neither replaced the fragment nor failed.
        assertEquals(list, activity.findViewById(R.id.lvReparteeList));
    }

    /**
     * Taps a row and expects page 1 with a title numbered from the position; position 2 gives "003
     * ".
     */
    private static void assertTapShows(MainActivity activity, int position, String number) {
        ListView list = (ListView) activity.findViewById(R.id.lvReparteeList);
        tapReading(activity, list, position);
        assertEquals(1, ((ViewPager) list.getParent()).getCurrentItem());
        String title = ((TextView) activity.findViewById(R.id.txtReparteeTitle)).getText().toString();
        assertTrue(title, title.startsWith(number));
    }

    private static ListView openReadings(MainActivity activity) {
        // Header row 2 opens the readings.
        shadowOf((ListView) activity.findViewById(R.id.lvHeaderNavigate)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.lvReparteeList);
    }

    private static TextView tapReading(MainActivity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the text view of the reading now shown.
        return (TextView) activity.findViewById(R.id.txtReparteeContent);
    }
}
