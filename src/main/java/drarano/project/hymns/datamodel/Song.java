/*
 * Mutable record for one song: its ids, title, artist, storage path, image URL, media and lyric
 * flags, a download flag stored as an int, its list of verses and a selection flag.
 */
package drarano.project.hymns.datamodel;

import java.util.ArrayList;

public class Song {

    public ArrayList<Verse> getLyrics() {
        return Lyrics;
    }

    public void setLyrics(ArrayList<Verse> lyrics) {
        Lyrics = lyrics;
    }

    public void setPlaylistSongId(int playlistSongId) {
        PlaylistSongId = playlistSongId;
    }

    public int get_id() {
        return _id;
    }

    public int getPlaylistSongId() {
        return PlaylistSongId;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * setDownload and setIsDownload both write IsDownload, and isDownload and getIsDownload both
     * read it, so either pair gives the same result.
     */
    public void setDownload(int isDownload) {
        IsDownload = isDownload;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getArtist() {
        return Artist;
    }

    public void setArtist(String artist) {
        Artist = artist;
    }

    public int isDownload() {
        return IsDownload;
    }

    public boolean isIsLyric() {
        return IsLyric;
    }

    public void setIsLyric(boolean isLyric) {
        IsLyric = isLyric;
    }

    public boolean isIsMedia() {
        return IsMedia;
    }

    public void setIsMedia(boolean isMedia) {
        IsMedia = isMedia;
    }

    public int getIsDownload() {
        return IsDownload;
    }

    public void setIsDownload(int isDownload) {
        IsDownload = isDownload;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // PROPERTIES
    public int _id;
    public int PlaylistSongId;

    public String Title;
    public String Artist;
    public String Path;

    public boolean IsMedia;
    public boolean IsLyric;
    /**
     * Kept as an int rather than a boolean, and the shown code puts no limit on the values it
     * holds.
     */
    public int IsDownload;

    /**
     * Null until setLyrics is called, because the constructor does not create an empty list.
     */
    public ArrayList<Verse> Lyrics;


    /**
     * Starts unselected. Apart from direct field access, only toggleChecked and setSelected change
     * it.
     */
    public boolean selected = false;


    public void toggleChecked() {
        selected = !selected;
    }

    public Song(){
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    /**
     * Private, unlike the other fields, so it is reachable only through getUrlImage and
     * setUrlImage.
     */
    private String urlImage;
}
