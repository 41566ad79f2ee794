package drarano.project.hymns.app.multiDownload;

/**
 * Told by the song list adapter when a song is checked or unchecked, so the screen can show or
 * close its action mode.
 */
public interface IActionMode {

    void startActionMode();

    /**
     * hasItemChecked is false once the last checked song has been unchecked.
     */
    void stopActionMode(boolean hasItemChecked);
}
