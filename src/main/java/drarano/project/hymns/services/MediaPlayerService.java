/*
 * Receives started-service intents whose action names a playback command and forwards each command
 * to the app-wide audio controller fetched once in onCreate. Each start with a non-null intent
 * first refreshes mp from the controller's current player, then matches the action string. An
 * unknown or empty action does nothing. The remove action stops the service and cancels the
 * notification. onBind returns null, so clients can't bind to get an interface and must reach it
 * through start intents.
 */
package drarano.project.hymns.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import drarano.project.hymns.app.Song.IAudioController;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.NotifyUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class MediaPlayerService extends Service {

    public static final int ID_REMOTSERVICE = 1;
    /**
     * Intents that start this service must carry one of these exact action strings, because
     * onStartCommand compares them with equals.
     */
    public static final String ACTION_PLAY = "drarano.project.hymns.ACTION_PLAY";
    public static final String ACTION_PAUSE = "drarano.project.hymns.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "drarano.project.hymns.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "drarano.project.hymns.ACTION_NEXT";
    public static final String ACTION_REMOVE = "drarano.project.hymns.ACTION_REMOVE";

    private WeakReference<MediaPlayer> mediaReference;
    /**
     * Holds the player read from the weak reference at the most recent start command; it is
     * refreshed on every non-null intent.
     */
    private MediaPlayer mp;

    private IAudioController iAudioController;

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the Application to be GlobalVals and throws ClassCastException
        // otherwise. It runs in onCreate so the controller exists before the first onStartCommand.
        iAudioController = ((GlobalVals)getApplicationContext()).getAudioController();
        Log.d(SystemSetting.LOG_APP, "Remote Service onCreate ...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mediaReference = new WeakReference<>(iAudioController.getMediaPlayer());
            mp = mediaReference.get();

            String action = intent.getAction();
            // TextUtils.isEmpty covers both a null action and an empty one, so neither reaches the
            // equals chain.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PLAY)) {
                    playSong();
                } else if (action.equals(ACTION_PAUSE)) {
                    pauseSong();
                } else if (action.equals(ACTION_PREVIOUS)) {
                    previousSong();
                } else if (action.equals(ACTION_NEXT)) {
                    // A JSONException from the controller is printed and swallowed, so a failed
                    // next command doesn't end the start call.
                    try {
                        nextSong();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals(ACTION_REMOVE)) {
                    removeService();
                }
            }
        }
        // The default result asks the system to restart the service after it is killed, which
        // redelivers a null intent that the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void playSong() {
        iAudioController.showNotify();
    }

    private void pauseSong() {
        iAudioController.pauseNotify();
    }

    private void previousSong() {
    }

    private void nextSong() throws JSONException {
        iAudioController.nextNotity();
    }

    private void removeService() {
        // The service stops itself before the notification is removed.
        stopSelf();
        NotifyUtil.cancelNotification();
    }
}
