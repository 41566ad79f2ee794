/*
 * Checks the three text pages. Header rows 3 and 4 open the common prayer and the apostles' creed,
 * and the menu opens the introduction; each must show its string resource under its action bar
 * title. After each tap or Back, the main looper is idled so the fragment changes finish before
 * the asserts.
 */
package drarano.project.hymns.app.introduce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;

import org.junit.Test;

public class IntroduceTest extends HymnsTestCase {

    @Test
    public void prayerCreedAndIntroductionShowTheirTextUnderTheirTitle() {
        MainActivity activity = startApp();

        tapHeaderRow(activity, 3);
        assertShown(activity, "Bài Cầu Nguyện Chung", R.string.common_prayer);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the prayer returns home, whose title is the book name.
        assertEquals("Thánh Ca", activity.getSupportActionBar().getTitle().toString());

        tapHeaderRow(activity, 4);
        assertShown(activity, "Bài Tín Điều Các Sứ Đồ", R.string.apostles_creed);

        shadowOf(activity).clickMenuItem(R.id.mnIntroduce);
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(activity, "Giới thiệu", R.string.introduce);

        // the creed sets its title again when it comes back
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(activity, "Bài Tín Điều Các Sứ Đồ", R.string.apostles_creed);
    }

    private static void tapHeaderRow(MainActivity activity, int row) {
        // Clicks through the ListView's shadow, then idles the main looper so the new page is in
        // place.
        shadowOf((ListView) activity.findViewById(R.id.lvHeaderNavigate)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks both the action bar title and the tvIntroduce text, so a right text under a wrong
     * title fails.
     */
    private static void assertShown(MainActivity activity, String title, int text) {
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(text), ((TextView) activity.findViewById(R.id.tvIntroduce)).getText().toString());
    }
}
