/*
 * Song model that adds to SongGeneric four URL strings named sheet, ppt, audio and beat, a
 * playlist song id and a selection flag, all stored and returned unchanged.
 */
package drarano.project.hymns.dataprovider.model;

public class SongDetailsObj extends SongGeneric {
	public SongDetailsObj(){
        super();
	}

    private String sheetUrl;
    public String getSheetUrl() {
        return sheetUrl;
    }
    public void setSheetUrl(String sheetUrl) {
        this.sheetUrl = sheetUrl;
    }

    private String pptUrl;
    public String getPptUrl() {
        return pptUrl;
    }
    public void setPptUrl(String pptUrl) {
        this.pptUrl = pptUrl;
    }

    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    private String beatUrl;

    public String getBeatUrl() {
        return beatUrl;
    }

    public void setBeatUrl(String beatUrl) {
        this.beatUrl = beatUrl;
    }

    /**
     * Holds whatever id a caller sets and stays 0 until then.
     */
    private int playlistSongId;
    public int getPlaylistSongId() {
        return playlistSongId;
    }
    public void setPlaylistSongId(int playlistSongId) {
        this.playlistSongId = playlistSongId;
    }

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Flips the flag, so a list item can be toggled without first reading its state.
     */
    public void toggleChecked() {
        isSelected = !isSelected;
    }

}
