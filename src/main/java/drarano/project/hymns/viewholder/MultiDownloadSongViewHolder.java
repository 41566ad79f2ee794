/*
 * Holds a title TextView and a selection CheckBox, reachable as public fields or through getters
 * and setters, plus a helper that ticks or clears the checkbox.
 */
package drarano.project.hymns.viewholder;

import android.widget.CheckBox;
import android.widget.TextView;

public class MultiDownloadSongViewHolder {

    public TextView tvSongTitle;
    public CheckBox cbSelectSongToPlaylist;

    public TextView getTvSongTitle() {
        return tvSongTitle;
    }

    public void setTvSongTitle(TextView tvSongTitle) {
        this.tvSongTitle = tvSongTitle;
    }

    public CheckBox getCbSelectSongToPlaylist() {
        return cbSelectSongToPlaylist;
    }

    public void setCbSelectSongToPlaylist(CheckBox cbSelectSongToPlaylist) {
        this.cbSelectSongToPlaylist = cbSelectSongToPlaylist;
    }

    /**
     * The checkbox must be assigned first, through the field or setCbSelectSongToPlaylist, because
     * the getter's result is used directly and a null one would throw.
     */
    public void setValueCbSelectSong(boolean value) {
        this.getCbSelectSongToPlaylist().setChecked(value);
    }
}
