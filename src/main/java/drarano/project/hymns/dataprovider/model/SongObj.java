/*
 * Song model for list entries that adds to SongGeneric a selection flag, an int download marker,
 * the abc and lyric_abc strings and four boolean flags named audio, beat, sheet and PPt; values
 * are only stored and returned.
 */
package drarano.project.hymns.dataprovider.model;

/**
 * Class for SONG from LIST
 *
 */
public class SongObj extends SongGeneric {

    private boolean isSelected;
    /**
     * Stored as an int, not a boolean; nothing here limits its values, and it is 0 until set.
     */
    private int IsDownload;
    private String abc;
    private String lyric_abc;
    /**
     * These four flags start false and change only through their setters.
     */
    private boolean isAudio;
    private boolean isBeat;
    private boolean isSheet;
    private boolean isPPt;

    /**
     * Flips the selection flag, so callers need not read the current state first.
     */
    public void toggleChecked() {
        isSelected = !isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getIsDownload() {
        return IsDownload;
    }

    public void setIsDownload(int isDownload) {
        IsDownload = isDownload;
    }

    public String getAbc() {
        return abc;
    }

    public void setAbc(String abc) {
        this.abc = abc;
    }

    public String getLyric_abc() {
        return lyric_abc;
    }

    public void setLyric_abc(String lyric_abc) {
        this.lyric_abc = lyric_abc;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public boolean isBeat() {
        return isBeat;
    }

    public void setBeat(boolean beat) {
        isBeat = beat;
    }

    public boolean isSheet() {
        return isSheet;
    }

    public void setSheet(boolean sheet) {
        isSheet = sheet;
    }

    public boolean isPPt() {
        return isPPt;
    }

    public void setPPt(boolean PPt) {
        isPPt = PPt;
    }
}
