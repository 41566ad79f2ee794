/*
 * Drives one shared MediaPlayer from a bottom controller bar that has play/pause, previous, next
 * and a seek bar, and mirrors the playing state in a notification. The playlist and its list
 * controller come in through setAudioListController. Previous, next, completion and nextNotity
 * move currentIndex and ask that controller to play the new index. PlayAudio resets the bar, picks
 * the beat or vocal URL by audio type, and starts an AudioTask that prepares and starts the player
 * in the background while holding a lock on the player. A Handler reposts a runnable every 100 ms
 * to refresh the time labels and seek bar. A phone-call listener service is started when playback
 * begins and stopped on pause.
 */
package drarano.project.hymns.app.Song;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.services.PhoneCallListennerService;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.utils.NotifyUtil;
import drarano.project.hymns.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class AudioController implements IAudioController,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Context context;

    private MediaPlayer mediaPlayer;

    private TextView txtCurrentDuration;
    private TextView txtTotalDuration;
    private TextView txtSongTite;
    private TextView txtCatalogPlaylist;
    private SeekBar sbMediaDuration;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private View viewMediaInfo;

    private View controllerLayout;
    private View contentView;

    private Runnable mUpdateTimeTask;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the controller.
     * mUpdateTimeTask runs there and sets views, so the controller must be built on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Screen density, the dp-to-pixel factor: at density 2.0, 90 dp becomes 180 px.
     */
    private float scale;
    /**
     * Full window height read once at init; hideControllerView gives it back to contentView.
     */
    private int windowHeight;

    private PlayingListPopup playingListPopup;
    private IAudioListController iAudioListController;
    private MyCatalogNavigation catalog;
    private ArrayList<SongObj> songList;

    /**
     * Position in songList of the current song. PlayAudio sets it, and the previous, next and
     * completion paths move it only after checking that it stays within 0..size-1.
     */
    private int currentIndex = 0;
    /**
     * Newest load task. onPostExecute compares itself against this field so that older tasks leave
     * the UI alone.
     */
    private AudioTask myAudioTask;
    private Intent phoneCallIntent;
    private AudioType currentType;

    private NotifyUtil audioNotify;

    public AudioController(Context c, View controllerLayout, View contentView) {
        this.context = c;
        this.controllerLayout = controllerLayout;
        this.contentView = contentView;

        audioNotify = new NotifyUtil(c, c.getApplicationContext());

        // On each tick it reads the player's duration and position, formats both as labels, writes
        // a progress value on the seek bar's 0..100 scale, and then reposts itself until
        // stopUpdateProgressBar removes it.
        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();

                String strCurrentTime = Utilities.milliSecondsToTimer(currentDuration);
                String strTotalTime = Utilities.milliSecondsToTimer(totalDuration);

                txtCurrentDuration.setText(strCurrentTime);
                txtTotalDuration.setText(strTotalTime);

                int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
                sbMediaDuration.setProgress(progress);

                mHandler.postDelayed(this, 100);
            }
        };

        // initController looks views up in controllerLayout and reads metrics through context, so
        // both fields must be assigned before this call.
        initController();
    }

    @Override
    public void setPhoneCallIntent(Intent phoneCallIntent) {
        this.phoneCallIntent = phoneCallIntent;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void initController() {

        songList = new ArrayList<>();
        // One player serves the controller's whole lifetime; PlayAudioTask resets it before
        // loading each new song.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        playButton = (ImageButton) controllerLayout.findViewById(R.id.btnMediaAction);

        previousButton = (ImageButton) controllerLayout.findViewById(R.id.btnMediaPrevious);
        nextButton = (ImageButton) controllerLayout.findViewById(R.id.btnMediaNext);
        txtSongTite = (TextView) controllerLayout.findViewById(R.id.txtAudioTitle);
        txtCatalogPlaylist = (TextView) controllerLayout.findViewById(R.id.txtCatalogPlaylist);
        viewMediaInfo = controllerLayout.findViewById(R.id.layoutMediaInfo);

        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        viewMediaInfo.setOnClickListener(this);

        txtCurrentDuration = (TextView) controllerLayout.findViewById(R.id.txtCurrentDuration);
        txtTotalDuration = (TextView) controllerLayout.findViewById(R.id.txtTotalDuration);

        sbMediaDuration = (SeekBar) controllerLayout.findViewById(R.id.sbMediaDuration);
        // With a max of 100, progress values are read as percentages; onStopTrackingTouch turns
        // them back into milliseconds.
        sbMediaDuration.setMax(100);
        sbMediaDuration.setProgress(0);
        sbMediaDuration.setOnSeekBarChangeListener(this);

        scale = context.getResources().getDisplayMetrics().density;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        windowHeight = displaymetrics.heightPixels;
        int windowWidth = displaymetrics.widthPixels;

        LinearLayout layoutMediaInfo = (LinearLayout) controllerLayout.findViewById(R.id.layoutMediaInfo);
        ViewGroup.LayoutParams params = layoutMediaInfo.getLayoutParams();
        // Sets the info area's width to the screen width minus 180 dp, so 1080 px at density 3
        // gives 1080 − 540 = 540 px.
        params.width = windowWidth - (int) (180 * scale);

    }

    /**
     * Must run before previous, next, completion or nextNotity, because all of them read songList
     * and call iAudioListController. The stored list is the caller's own object.
     */
    @Override
    public void setAudioListController(IAudioListController audioListController, ArrayList<SongObj> songList,
                                       MyCatalogNavigation catalogPlaylist, AudioType audioType) {
        this.iAudioListController = audioListController;
        this.songList.clear();
        this.songList = songList;
        this.catalog = catalogPlaylist;

        txtCatalogPlaylist.setText(catalog.getName());
        currentType = audioType;

        // The popup is built once, with the first playlist; later calls only rebind its controller
        // and refresh its adapter.
        if (playingListPopup == null)
            playingListPopup = new PlayingListPopup(context, controllerLayout, audioListController, catalogPlaylist, songList);
        else
            playingListPopup.setiAudioListController(audioListController, catalogPlaylist, songList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutMediaInfo:
                if (playingListPopup != null) {
                    if (playingListPopup.isShowing()) {
                        playingListPopup.dismiss();
                    } else
                        playingListPopup.show();
                }
                break;
            case R.id.btnMediaPrevious:
                // Online types need a connection. Without one, a dialog is shown and currentIndex
                // stays unchanged. Other types skip this check.
                if ((currentType == AudioType.ONLINE_SINGER || currentType == AudioType.ONLINE_BEAT)
                        && !Utilities.hasConnection(context)) {
                    Utilities.showErrorInternetConnectionDialog(context);
                    return;
                }

                // At index 0, previous does nothing; there is no wrap to the end of the list.
                if (currentIndex - 1 >= 0) {
                    currentIndex--;
                    try {
                        // The index is moved before the call, so if it throws JSONException the
                        // index stays moved even though nothing new plays.
                        iAudioListController.playAudioInListController(currentIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnMediaAction:
                // Passes the state from before the click; clickMediaAction toggles away from it.
                clickMediaAction(mediaPlayer.isPlaying());
                break;
            case R.id.btnMediaNext:
                if ((currentType == AudioType.ONLINE_SINGER || currentType == AudioType.ONLINE_BEAT)
                        && !Utilities.hasConnection(context)) {
                    Utilities.showErrorInternetConnectionDialog(context);
                    return;
                }

                // At the last index, next does nothing; there is no wrap to the start.
                if (currentIndex + 1 < songList.size()) {
                    Log.d("HYMNS_LOG", "CLICK NEXT ---");
                    currentIndex++;
                    try {
                        iAudioListController.playAudioInListController(currentIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the ticks first so the runnable stops polling the finished player. At the last
        // song playback simply ends and the index stays put.
        stopUpdateProgressBar();

        if ((currentType == AudioType.ONLINE_SINGER || currentType == AudioType.ONLINE_BEAT)
                && !Utilities.hasConnection(context)) {
            Utilities.showErrorInternetConnectionDialog(context);
            return;
        }

        if (currentIndex + 1 < songList.size()) {
            currentIndex++;
            try {
                // Advances like the next button, but reports through the completion callback
                // rather than the play call.
                iAudioListController.OnAudioCompleteInListController(currentIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void clickMediaAction(boolean isPlaying) {

        // The argument is the state before the click: true shows the play icon because the player
        // is about to pause.
        changeActionButtonStatus(isPlaying);

        if (isPlaying) {
            mediaPlayer.pause();
            stopUpdateProgressBar();

            // Checking the service first avoids stopping one that is not running or starting a
            // second copy. phoneCallIntent must already be set through setPhoneCallIntent.
            if (Utilities.isServiceRunning(PhoneCallListennerService.class, context))
                context.stopService(phoneCallIntent);

            audioNotify.pauseNotify();
        } else {
            mediaPlayer.start();
            startUpdateProgressBar();

            if (!Utilities.isServiceRunning(PhoneCallListennerService.class, context))
                context.startService(phoneCallIntent);

            audioNotify.showNotify((String) txtSongTite.getText());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void PlayAudio(SongDetailsObj song, int index) {

        // The connection check comes first, so with no connection the bar, the index and the
        // running task are all left untouched.
        if ((currentType == AudioType.ONLINE_SINGER || currentType == AudioType.ONLINE_BEAT)
                && !Utilities.hasConnection(context)) {
            Log.d("HYMNS_LOG", "NO INTERNET ---");
            Utilities.showErrorInternetConnectionDialog(context);
            return;
        }


        txtSongTite.setText(song.getName());
        currentIndex = index;
        // false shows the pause icon, meaning "playing", before the stream is ready. onPostExecute
        // switches it back if the start fails.
        changeActionButtonStatus(false);

        // Only shows the bar when it is hidden, because each showControllerView call shrinks
        // contentView again.
        if (!checkVisibleControllerView())
            showControllerView();

        sbMediaDuration.setProgress(0);
        txtCurrentDuration.setText("0:00");
        txtTotalDuration.setText("0:00");

        if (mediaPlayer.isPlaying())
            stopUpdateProgressBar();

        // Only a RUNNING task is cancelled. A task interrupted while it waits for the player lock
        // sees isCancelled and skips its load.
        cancelAudioTask();
        myAudioTask = new AudioTask();

        String audioPath;

        // Only ONLINE_BEAT uses the beat URL; every other type plays the main audio URL.
        if (currentType == AudioType.ONLINE_BEAT)
            audioPath = song.getBeatUrl();
        else
            audioPath = song.getAudioUrl();

        // Since Honeycomb, execute() runs tasks one at a time on a serial executor. The pool lets
        // a new load start without queueing behind other tasks; it still waits for an older load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            myAudioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioPath);
        else
            myAudioTask.execute(audioPath);

        // The notification appears right away, before the stream is prepared.
        audioNotify.showNotify(song.getName());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering percent goes onto the secondary track, on the same 0..100 scale as playback
        // progress.
        sbMediaDuration.setSecondaryProgress(percent);
    }

    @Override
    public void hideControllerView() {
        controllerLayout.setVisibility(View.GONE);
        contentView.getLayoutParams().height = windowHeight;
    }

    @Override
    public void showControllerView() {
        controllerLayout.setVisibility(View.VISIBLE);
        // Subtracts 90 dp from the content's current height: 1500 px at density 2 becomes 1320 px.
        contentView.getLayoutParams().height = contentView.getHeight() - (int) (90 * scale);
    }

    @Override
    public boolean checkVisibleControllerView() {
        return controllerLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean checkActivedAudio() {
        // True once any non-empty playlist has been set, whether or not anything is playing.
        return songList.size() > 0;
    }

    @Override
    public boolean checkAudioIsPlaying() {
        return ((mediaPlayer != null) && mediaPlayer.isPlaying());
    }

    @Override
    public void stopAudio() {
        // Leaves the player stopped; the reset in PlayAudioTask brings it back for the next load.
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public void showNotify() {
        // Resumes only a paused player, then shows the pause icon, since false means "playing".
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            changeActionButtonStatus(false);
        }

        audioNotify.showNotify((String) txtSongTite.getText());
    }

    @Override
    public void pauseNotify() {
        // Pauses only a running player and shows the play icon. The notification is switched to
        // paused either way.
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            changeActionButtonStatus(true);
        }

        audioNotify.pauseNotify();
    }

    @Override
    public void nextNotity() throws JSONException {

        if ((currentType == AudioType.ONLINE_SINGER || currentType == AudioType.ONLINE_BEAT)
                && !Utilities.hasConnection(context)) {
            Utilities.showErrorInternetConnectionDialog(context);
            return;
        }

        if (currentIndex + 1 < songList.size()) {
            currentIndex++;
            iAudioListController.playAudioInListController(currentIndex);
        }
    }

    @Override
    public void cancelAudioNotify() {
        NotifyUtil.cancelNotification();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks while the thumb is dragged so the runnable does not pull it back.
        stopUpdateProgressBar();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the 0..100 thumb position back into milliseconds of the current track, then
        // seeks and restarts the ticks.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);

        mediaPlayer.seekTo(currentPosition);
        startUpdateProgressBar();
    }

    @Override
    public void cancelAudioTask() {
        // PENDING and FINISHED tasks are left alone; cancel(true) also interrupts the worker
        // thread.
        if ((myAudioTask != null) && (myAudioTask.getStatus() == AsyncTask.Status.RUNNING))
            myAudioTask.cancel(true);
    }

    /**
     * Takes the audio path as its first parameter, which must be a String.
     */
    class AudioTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            String audioPath = (String) params[0];

            // Loads take the shared player one at a time, and a load cancelled while it waited
            // is dropped, so only the newest stream plays.
            synchronized (mediaPlayer) {
                if (!isCancelled())
                    PlayAudioTask(audioPath);
            }
            return null;
        }

        /** When the newest load did not start the stream, the bar and notification show it paused. */
        @Override
        protected void onPostExecute(Void result) {
            if (this == myAudioTask && !mediaPlayer.isPlaying()) {
                changeActionButtonStatus(true);
                audioNotify.pauseNotify();
            }
        }
    }

    /**
     * Runs on the task's worker thread while it holds the player lock. prepare blocks until the
     * source is ready, which is why it stays off the UI thread. Any of the three caught exceptions
     * logs and returns before the service start. startUpdateProgressBar only posts to the handler,
     * so calling it from here still runs the ticks on the handler's thread.
     */
    private void PlayAudioTask(String songPath) {
        Log.d("HYMNS_LOG", "SONG PATH: " + songPath);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            startUpdateProgressBar();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Runs only when the stream started; a failed load starts no call listener.
        if (!Utilities.isServiceRunning(PhoneCallListennerService.class, context))
            context.startService(phoneCallIntent);
    }

    private void startUpdateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void stopUpdateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * The flag is inverted relative to the icon: true shows the play icon for a paused player,
     * false shows the pause icon.
     */
    public void changeActionButtonStatus(boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageResource(R.mipmap.ic_action_play);
        } else {
            playButton.setImageResource(R.mipmap.ic_action_pause);
        }
    }

}
