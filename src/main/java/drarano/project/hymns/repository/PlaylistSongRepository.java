/*
 * Handles Playlist_Song rows keyed by PlaylistId and SongId, mapping each row to a PlaylistSong.
 * Reading builds the list from a cursor and closes the database. Every write opens the database,
 * performs one insert or delete and closes it again. Deleting by title goes through
 * SongRepository.getSongByTitle to obtain an id, then reuses the delete-by-song-id path.
 */
package drarano.project.hymns.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.PlaylistSong;

import java.util.ArrayList;

public class PlaylistSongRepository {
    /**
     * These constants name the same Playlist_Song table as ManageSongPlaylistRepository, but
     * select a SongId column instead of SongTitle and SongPath.
     */
    public static final String Playlist_song_id = "Playlist_Song._id";
    public static final String playlist_id = "Playlist_Song.PlaylistId";
    public static final String song_id = "Playlist_Song.SongId";

    public static ArrayList<PlaylistSong> getAllSongInPlaylistByPlaylistId(int playlistId) {

        ArrayList<PlaylistSong> playlistSongs = new ArrayList<>();

        // A non-positive playlist id returns an empty list without any database call.
        if (playlistId > 0) {
            String setTableQuery = "Playlist_Song";
            String[] cols = new String[] { Playlist_song_id, playlist_id, song_id };

            String inWhere = playlist_id + " == " + playlistId;

            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);
            if (cursor.moveToFirst()) {
                do {
                    PlaylistSong playlistSong = new PlaylistSong();

                    playlistSong._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    playlistSong.playlistId = cursor.getInt(cursor.getColumnIndex("PlaylistId"));
                    playlistSong.songId = cursor.getInt(cursor.getColumnIndex("SongId"));

                    playlistSongs.add(playlistSong);

                } while (cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return playlistSongs;

    }

    public static void InsertNewSongToPlaylistByQuery(PlaylistSong playlistSong) {
        if (playlistSong != null) {
            SQLITEREADER.openDatabase();

            // Both values are ints, so no escaping is needed; playlist 3 and song 42 give VALUES
            // (3,42).
            String query = "INSERT INTO Playlist_Song (PlaylistId,SongId) " +
                    " VALUES (" + playlistSong.playlistId + "," + playlistSong.songId + ")";
            SQLITEREADER.executeSQL(query);

            SQLITEREADER.closeDatabase();
        }
    }

    /**
     * The result is true for any non-null argument and does not report whether the insert
     * succeeded.
     */
    public static boolean InsertNewSongToPlaylist(PlaylistSong playlistSong) {
        boolean result = false;
        if (playlistSong != null) {
            SQLITEREADER.openDatabase();

            ContentValues values = new ContentValues();

            values.put("PlaylistId", playlistSong.playlistId);
            values.put("SongId", playlistSong.songId);

            SQLITEREADER.insertObject("Playlist_Song", values);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    /**
     * Deletes a single entry by its Playlist_Song row id. Ids of zero or below are ignored and
     * return false.
     */
    public static boolean DeleteASongFromPlaylistByPlaylistSongId(int playlistSongId) {
        boolean result = false;
        if (playlistSongId > 0) {
            SQLITEREADER.openDatabase();
            String inWhere = "_id = " + playlistSongId;
            SQLITEREADER.deleteObjectInWhere("Playlist_Song",inWhere);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    public static boolean DeleteAllSongFromPlaylistBySongId(int songId) {
        boolean result = false;
        if (songId > 0) {
            SQLITEREADER.openDatabase();
            // Removes this song from every playlist, since the filter has no PlaylistId term.
            String inWhere = "SongId = " + songId;
            SQLITEREADER.deleteObjectInWhere("Playlist_Song", inWhere);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    public static boolean DeleteAllSongFromPlaylistBySongTitle(String songTitle) {
        boolean result = false;
        if (!TextUtils.isEmpty(songTitle) && !songTitle.equals("")) {
            // The id is whatever getSongByTitle returns. The outcome then depends on
            // DeleteAllSongFromPlaylistBySongId, which deletes nothing and returns false for an id
            // of zero or below.
            int songId = SongRepository.getSongByTitle(songTitle)._id;
            result = DeleteAllSongFromPlaylistBySongId(songId);
        }
        return result;
    }

    /**
     * Clears all entries of one playlist with a filter such as "PlaylistId = 3", leaving the
     * Playlist row untouched.
     */
    public static boolean DeleteAllSongInPlaylistByPlaylistId(int playlistId) {
        boolean result = false;
        if (playlistId > 0) {
            SQLITEREADER.openDatabase();
            String inWhere = "PlaylistId = " + playlistId;
            SQLITEREADER.deleteObjectInWhere("Playlist_Song", inWhere);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

}
