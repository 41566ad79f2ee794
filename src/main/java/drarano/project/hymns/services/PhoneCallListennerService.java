/*
 * Pauses the shared media player while a phone call rings or is answered, and resumes it when the
 * line goes idle, but only if the call caused the pause. Each start builds a new
 * PhoneStateListener and registers it with TelephonyManager for call-state events. Any listener
 * from an earlier start is unregistered first, and onDestroy unregisters the current one. The
 * listener captures the player when it is built, so it only follows a later player after another
 * start.
 */
package drarano.project.hymns.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import drarano.project.hymns.app.Song.IAudioController;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;

import java.lang.ref.WeakReference;

public class PhoneCallListennerService extends Service {

    private WeakReference<MediaPlayer> mediaReference;
    private TelephonyManager mgr;
    private PhoneStateListener phoneStateListener;

    private IAudioController iAudioController;

    @Override
    public void onCreate() {
        super.onCreate();
        iAudioController = ((GlobalVals)getApplicationContext()).getAudioController();
        Log.d(SystemSetting.LOG_APP, "PhoneCall Service onCreate ...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(SystemSetting.LOG_APP, "PhoneCall Service OnBind ...");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         * Lang nghe cuoc goi di vao thiet bi dien thoai
         */
        Log.d(SystemSetting.LOG_APP, "PhoneCall Service startCommand ...");

        // A repeated start replaces the listener, so the earlier one stops listening first.
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Each start reads the controller's current player afresh, so a restart picks up a
        // replaced player.
        mediaReference = new WeakReference<>(iAudioController.getMediaPlayer());
        phoneStateListener = new PhoneStateListener() {
            // The listener keeps a strong reference taken once, when it is built.
            MediaPlayer mp = mediaReference.get();
            // Set when a call paused playback, so only that pause is resumed when the call ends.
            boolean pausedByCall;
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Both ringing and off-hook pause playback. So an outgoing call, which never
                // rings, also pauses it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                        pausedByCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Resuming depends on pausedByCall. Example: the user pauses, then a call
                    // rings. isPlaying is false, so the flag stays false, and on idle the player
                    // stays paused.
                    if (mp != null && pausedByCall) {
                        mp.start();
                        pausedByCall = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                        pausedByCall = true;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // getSystemService may return null, so registration is skipped in that case.
        mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(SystemSetting.LOG_APP, "PhoneCall Service Destroy ...");

        // The manager is fetched again here, and LISTEN_NONE stops all callbacks to this listener.
        mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
