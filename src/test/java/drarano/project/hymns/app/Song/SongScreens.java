/*
 * Shared helpers for the song tests: they launch the main activity, reach song lists from the home
 * screen and read back what the screens and player show. start() must run before any other
 * instance helper, because app and player are set only there. Waiting builds on waitUntil from the
 * base case: eventually() polls and then asserts once more, so a timeout reports the last value
 * seen. The two view searches walk the tree depth first and return the first match.
 */
package drarano.project.hymns.app.Song;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import drarano.project.hymns.HymnsTestCase;
import drarano.project.hymns.R;
import drarano.project.hymns.adapter.SongPagerAdapter;
import drarano.project.hymns.app.lyric.LyricFragment;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.datamodel.GlobalVals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.shadows.util.DataSource;

/** What the song tests tap and read on the app's screens. */
abstract class SongScreens extends HymnsTestCase {

    /**
     * Base URL that the player's data source is compared against; file paths such as
     * audio/TC/2.mp3 are appended to it.
     */
    static final String MEDIA = "http://media.example/";

    MainActivity app;
    /**
     * The application's audio controller, taken afresh on each start().
     */
    IAudioController player;

    void start() {
        app = startApp();
        player = ((GlobalVals) app.getApplication()).getAudioController();
    }

    /** Taps a home row (header rows 0.. when lyrics, else catalog rows 1..) and returns the song list. */
    ListView open(boolean lyrics, int row) {
        // Lyric mode uses the header list, otherwise the catalog list; the row number is passed as
        // both position and id.
        ListView home = (ListView) app.findViewById(lyrics ? R.id.lvHeaderNavigate : R.id.lvCatalog);
        home.performItemClick(null, row, row);
        waitUntil(() -> app.findViewById(R.id.lvCatalogSong) != null);
        return (ListView) app.findViewById(R.id.lvCatalogSong);
    }

    void tap(ListView list, int row) {
        list.performItemClick(null, row, row);
        waitUntil(() -> true);
    }

    /**
     * Each row becomes its texts joined by spaces. Views are built fresh from the adapter without
     * a recycled view, so every row counts, not only the visible ones.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    ViewPager pager() {
        return find(app.findViewById(R.id.container), ViewPager.class);
    }

    LyricFragment lyricPage() {
        // The lyric page is the pager's second registered fragment, at index 1.
        return (LyricFragment) ((SongPagerAdapter) pager().getAdapter()).getRegisteredFragment(1);
    }

    View bar() {
        return app.findViewById(R.id.audioController);
    }

    /** Whether the player plays the stand-in's file (e.g. "audio/TC/1.mp3"). */
    boolean isPlaying(String file) {
        // Both conditions are needed: a stopped player can still hold the right source, and a
        // playing one can still hold the previous song.
        return player.checkAudioIsPlaying()
                && DataSource.toDataSource(MEDIA + file).equals(shadowOf(player.getMediaPlayer()).getDataSource());
    }

    void waitPlaying(String file) {
        eventually(() -> isPlaying(file), true);
    }

    /** The player's notification as the status bar shows it. */
    View notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Context context = app.getApplication();
        // The notification with id 1 has its contentView applied into a throwaway FrameLayout to
        // get real, readable views.
        return shadowOf(nm).getNotification(1).contentView.apply(context, new FrameLayout(context));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the value, then compares (so a miss shows what was there). */
    static <T> void eventually(Supplier<T> actual, T expected) {
        try {
            // On timeout, the AssertionError is dropped and assertEquals runs once more, so the
            // failure shows the expected value against the actual one.
            waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition stops at once for a view that is not a group, so leaves are matched
        // only by the isInstance check above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        // Only a whole-text match counts, compared after toString.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
