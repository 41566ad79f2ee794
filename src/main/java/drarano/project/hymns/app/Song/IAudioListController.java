package drarano.project.hymns.app.Song;

import org.json.JSONException;

/**
 * Implemented by the list that owns the playing songs. The audio controller calls back with the
 * index of the song to play next.
 */
public interface IAudioListController {

    void playAudioInListController(int index) throws JSONException;

    void OnAudioCompleteInListController(int index) throws JSONException;
}
