/*
 * Declares the operations of the shared audio controller: taking the list that supplies the songs,
 * starting playback at an index, showing and hiding its view, reporting whether audio is active or
 * playing, stopping, and driving the playback notification and background task.
 */
package drarano.project.hymns.app.Song;

import android.content.Intent;
import android.media.MediaPlayer;

import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The shared audio controller as fragments and services see it. There is one instance for the
 * app, handed out by GlobalVals.
 */
public interface IAudioController {

    void setPhoneCallIntent(Intent phoneCallIntent);

    MediaPlayer getMediaPlayer();

    /**
     * The given list controller is the one called back with song indexes through
     * IAudioListController.
     */
    void setAudioListController(IAudioListController audioListController, ArrayList<SongObj> songList,
                                MyCatalogNavigation catalogPlaylist, AudioType audioType);

    void PlayAudio(SongDetailsObj song, int index);

    void hideControllerView();

    void showControllerView();

    boolean checkVisibleControllerView();

    boolean checkActivedAudio();

    boolean checkAudioIsPlaying();

    void stopAudio();

    void showNotify();

    void pauseNotify();

    void nextNotity() throws JSONException;

    void cancelAudioNotify();

    void cancelAudioTask();
}
