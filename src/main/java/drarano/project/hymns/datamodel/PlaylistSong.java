package drarano.project.hymns.datamodel;

/**
 * One row of Playlist_Song: a song in a playlist, by song id or by its title and file path.
 */
public class PlaylistSong {

    public String getSongTitle() {
        return songTitle;
    }

    // PROPERTIES
    public int _id;
    public int playlistId;
    public int songId;
    public String songTitle;
    public String songPath;

    public PlaylistSong(){
    }
}
