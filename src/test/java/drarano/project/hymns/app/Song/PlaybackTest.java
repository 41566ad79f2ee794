/*
 * Drives the song screens' player end to end under Robolectric. Each test opens a song list, taps
 * a row and checks playback through the controller bar, the player notification, the phone-call
 * listener and loss of network. Every media source reports 180000 ms, set by HymnsTestCase, which
 * is where "3:00" and the 181-second waits come from. A notification button only starts
 * MediaPlayerService with an intent: tapNotification captures that intent and service runs it, so
 * both steps are needed. idle advances the main looper's simulated clock, while settle lets real
 * time pass for loads on background threads.
 */
package drarano.project.hymns.app.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import drarano.project.hymns.R;
import drarano.project.hymns.services.MediaPlayerService;
import drarano.project.hymns.services.PhoneCallListennerService;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The controller bar, the notification's buttons and a phone call. */
public class PlaybackTest extends SongScreens {

    @Test
    public void barPlaysPausesSeeksMovesOnAndShowsThePlayingList() {
        start();
        // Row 0 of the first list is song 001, streamed from audio/TC/1.mp3.
        tap(open(false, 1), 0);
        waitPlaying("audio/TC/1.mp3");

        // Advances five simulated seconds of playback. The regex accepts either "0:04" or "0:05"
        // as the elapsed time.
        idle(Duration.ofSeconds(5));
        assertEquals("3:00", text(bar(), R.id.txtTotalDuration));
        assertTrue(text(bar(), R.id.txtCurrentDuration).matches("0:0[45]"));

        ImageButton play = (ImageButton) bar().findViewById(R.id.btnMediaAction);
        // Each click toggles playback: the first pauses and shows the play icon, and the second
        // resumes and shows the pause icon again.
        play.performClick();
        assertFalse(player.checkAudioIsPlaying());
        assertEquals(R.mipmap.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.checkAudioIsPlaying());
        assertEquals(R.mipmap.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar seek = (SeekBar) bar().findViewById(R.id.sbMediaDuration);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // Calling the listener around setProgress mimics a user drag. 50 % of 180000 ms is 90000
        // ms, which shows as "1:30".
        listener.onStartTrackingTouch(seek);
        seek.setProgress(50);
        listener.onStopTrackingTouch(seek);
        idle(Duration.ofMillis(200));
        assertEquals("1:30", text(bar(), R.id.txtCurrentDuration));

        // the song ends: the next one starts
        idle(Duration.ofSeconds(91));
        // Starting from 1:30, another 91 seconds passes the 180-second end. Completion then moves
        // on to the next row, song 002, and both the bar and the lyric page follow it.
        waitPlaying("audio/TC/2.mp3");
        assertEquals("002 Hãy Ca Ngợi Đấng Tạo Hóa", text(bar(), R.id.txtAudioTitle));
        assertEquals("002 Hãy Ca Ngợi Đấng Tạo Hóa", lyricPage().tvSongTitleInLyric.getText().toString());

        // The list order is 001, 002, 012, 120, so next from 002 gives 012 and previous returns to
        // 002.
        bar().findViewById(R.id.btnMediaNext).performClick();
        waitPlaying("audio/TC/12.mp3");
        bar().findViewById(R.id.btnMediaPrevious).performClick();
        waitPlaying("audio/TC/2.mp3");

        // Tapping the title area opens the playing-list popup, whose rows are the current list in
        // order.
        bar().findViewById(R.id.layoutMediaInfo).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.findViewById(R.id.lvPlayingList);
        assertEquals(Arrays.asList("001 Ơn Chúa Lạ Lùng", "002 Hãy Ca Ngợi Đấng Tạo Hóa",
                "012 Bình An Trong Đức Chúa Trời", "120 Ánh Sáng Giữa Đêm Đen"), rows(list));
        // Row 3 is song 120, and the notification's title changes along with it.
        tap(list, 3);
        waitPlaying("audio/TC/120.mp3");
        assertEquals("120 Ánh Sáng Giữa Đêm Đen", text(notification(), R.id.txtTitle));
    }

    @Test
    public void previousAtTheFirstAndNextAtTheLastDoNothing() {
        start();
        ListView songs = open(false, 1);
        tap(songs, 0);
        waitPlaying("audio/TC/1.mp3");
        // Previous on row 0 has nowhere to go. settle gives any started load time to run before
        // the test checks that 001 still plays.
        bar().findViewById(R.id.btnMediaPrevious).performClick();
        settle();
        assertTrue(isPlaying("audio/TC/1.mp3"));

        tap(songs, 3);
        waitPlaying("audio/TC/120.mp3");
        // On the last row, both the bar's next button and the notification's next button are
        // tried.
        bar().findViewById(R.id.btnMediaNext).performClick();
        service(tapNotification(R.id.btnNext));
        settle();
        assertTrue(isPlaying("audio/TC/120.mp3"));
        // 181 simulated seconds passes the end of song 120. With no next row, the title stays and
        // playback stops.
        idle(Duration.ofSeconds(181));
        settle();
        assertEquals("120 Ánh Sáng Giữa Đêm Đen", text(bar(), R.id.txtAudioTitle));
        assertFalse(player.checkAudioIsPlaying());
    }

    @Test
    public void notificationButtonsReachTheService() {
        start();
        // The second list starts at audio/TVCHH/8.mp3.
        tap(open(false, 2), 0);
        waitPlaying("audio/TVCHH/8.mp3");
        ImageButton play = (ImageButton) bar().findViewById(R.id.btnMediaAction);

        // While a song plays, the notification's play button carries ACTION_PAUSE. After the
        // pause, the same button carries ACTION_PLAY, and the bar's icon follows both changes.
        Intent pause = tapNotification(R.id.btnPlay);
        assertEquals(MediaPlayerService.ACTION_PAUSE, pause.getAction());
        service(pause);
        assertFalse(player.checkAudioIsPlaying());
        assertEquals(R.mipmap.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        Intent resume = tapNotification(R.id.btnPlay);
        assertEquals(MediaPlayerService.ACTION_PLAY, resume.getAction());
        service(resume);
        assertTrue(isPlaying("audio/TVCHH/8.mp3"));
        assertEquals(R.mipmap.ic_action_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        service(tapNotification(R.id.btnNext));
        waitPlaying("audio/TVCHH/9.mp3");
        assertEquals("009 Lời Chúa Là Đèn", text(notification(), R.id.txtTitle));

        // Close removes notification id 1 from the NotificationManager.
        service(tapNotification(R.id.btnClose));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void ringingCallPausesAndIdleResumes() {
        start();
        tap(open(false, 1), 2);
        waitPlaying("audio/TC/12.mp3");
        // The app has started PhoneCallListennerService by this point. The test runs the service
        // with that intent so the call-state changes below reach it.
        Intent listener = started(PhoneCallListennerService.class);
        Robolectric.buildService(PhoneCallListennerService.class, listener).create().startCommand(0, 1);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback at once, and returning to idle resumes the same song.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0901234567");
        assertFalse(player.checkAudioIsPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(isPlaying("audio/TC/12.mp3"));
    }

    @Test
    public void callEndingAfterAPauseFromTheNotificationKeepsItPaused() {
        start();
        tap(open(false, 1), 2);
        waitPlaying("audio/TC/12.mp3");
        Robolectric.buildService(PhoneCallListennerService.class, started(PhoneCallListennerService.class))
                .create().startCommand(0, 1);
        // The pause comes from the notification before the call, so the idle state after the call
        // must not resume playback.
        service(tapNotification(R.id.btnPlay));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0901234567");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(player.checkAudioIsPlaying());
    }

    @Test
    public void nextWhileTheFirstSongStillLoadsPlaysTheNextOne() {
        // The media info provider busy-waits up to 500 ms of real time, and only for 1.mp3. That
        // load is therefore still running when next is tapped.
        DataSource slow = DataSource.toDataSource(MEDIA + "audio/TC/1.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (long end = System.currentTimeMillis() + 500; source.equals(slow) && System.currentTimeMillis() < end; ) {
                Thread.yield();
            }
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        });
        start();
        tap(open(false, 1), 0);
        bar().findViewById(R.id.btnMediaNext).performClick();
        // The settles give both loads real time to finish. The last one would catch a late first
        // load taking over after 002 has started.
        settle();
        settle();
        waitPlaying("audio/TC/2.mp3");
        settle();
        assertTrue(isPlaying("audio/TC/2.mp3"));
    }

    @Test
    public void aStreamThatFailsToLoadShowsThePlayButton() {
        // Setting this data source now throws IOException, so its load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "audio/TC/1.mp3"), new IOException("unreachable"));
        start();
        tap(open(false, 1), 0);
        settle();
        ImageButton play = (ImageButton) bar().findViewById(R.id.btnMediaAction);
        assertEquals(R.mipmap.ic_action_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // After the failure, the notification's play button offers ACTION_PLAY, matching the bar's
        // play icon.
        assertEquals(MediaPlayerService.ACTION_PLAY, tapNotification(R.id.btnPlay).getAction());
    }

    @Test
    public void controllerViewLaysItsChildrenOutInsideItself() {
        AudioControllerView view = new AudioControllerView(Robolectric.buildActivity(Activity.class).setup().get());
        // The view is placed at top 300 with height 180. Child bounds are relative to the view, so
        // the first child spans 0 to 180, not 300 to 480.
        view.layout(0, 300, 480, 480);
        assertEquals(0, view.getChildAt(0).getTop());
        assertEquals(180, view.getChildAt(0).getBottom());
    }

    @Test
    public void withoutConnectionOnlineSongsShowTheErrorInsteadOfPlaying() {
        start();
        ListView songs = open(false, 1);
        // The network is cut only after the list is open, so the tap itself meets no network. The
        // bar stays hidden, no data source is set and the error alert shows.
        setConnection(-1);
        tap(songs, 0);
        assertEquals(View.GONE, bar().getVisibility());
        assertNull(shadowOf(player.getMediaPlayer()).getDataSource());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        setConnection(ConnectivityManager.TYPE_WIFI);
        tap(songs, 0);
        waitPlaying("audio/TC/1.mp3");
        // With the network lost mid-list, next is refused with the alert, and the bar keeps song
        // 001.
        setConnection(-1);
        bar().findViewById(R.id.btnMediaNext).performClick();
        idle(Duration.ofSeconds(181));
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("001 Ơn Chúa Lạ Lùng", text(bar(), R.id.txtAudioTitle));

        // Returns to the catalog. Tapping its row 2 without a network does not open a song list.
        app.onBackPressed();
        settle();
        ((ListView) app.findViewById(R.id.lvCatalog)).performItemClick(null, 2, 2);
        settle();
        assertNull(app.findViewById(R.id.lvCatalogSong));
    }

    /** Taps a button of the player's notification and returns the intent it sends. */
    private Intent tapNotification(int button) {
        // Clicks the button inside the notification view. The resulting start of
        // MediaPlayerService is picked up by started.
        notification().findViewById(button).performClick();
        return started(MediaPlayerService.class);
    }

    /** Waits for the app to start the service and returns the intent it started it with. */
    private Intent started(Class<?> service) {
        // A one-element array is used because the lambda cannot assign a local. Each poll drains
        // the started-service queue, drops intents for other services and keeps the first match.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(app.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(service.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void service(Intent intent) {
        // Builds a fresh service instance and delivers the intent through onStartCommand.
        // waitUntil with a true condition idles the main looper once, so work posted there runs.
        Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> true);
    }

    private static void idle(Duration time) {
        // Advances the main looper's clock by the given time, running delayed messages that fall
        // due in it without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Gives a started song load time to run. */
    private static void settle() {
        // Waits a real 300 ms while idling the main looper about every 20 ms, for
        // background-thread work that simulated time does not move.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
