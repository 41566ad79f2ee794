package drarano.project.hymns.datamodel;

import android.app.Application;

import drarano.project.hymns.app.Song.IAudioController;

/**
 * The application: holds the one AudioController that MainActivity builds on its controller bar,
 * so fragments and services reach the same player.
 */
public class GlobalVals extends Application {

    private IAudioController audioController;

    public IAudioController getAudioController() {
        return audioController;
    }

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }
}
