/*
 * Manages Playlist_Song rows that store a song by title and file path, unlike
 * PlaylistSongRepository, which links the same table by SongId. Results are filtered against the
 * file system with FileManager.checkFileExisted. Reads walk SQLITEREADER cursors filtered by
 * PlaylistId and close the database afterwards; writes open the database, run one insert or
 * delete, then close it. getAllSongObjInPlaylistByPlaylistId also prunes entries during its scan:
 * a row whose file is missing triggers DeleteAllSongFromPlaylistBySongTitle.
 */
package drarano.project.hymns.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.utils.FileManager;

import java.util.ArrayList;

public class ManageSongPlaylistRepository {

    public static final String Playlist_song_id = "Playlist_Song._id";
    public static final String playlist_id = "Playlist_Song.PlaylistId";
    public static final String song_title = "Playlist_Song.SongTitle";
    public static final String song_path = "Playlist_Song.SongPath";

    /**
     * Returns only rows whose SongPath points to an existing file. Rows with a missing file are
     * skipped but left in the table, and the checked path is not copied into the returned
     * PlaylistSong.
     */
    public static ArrayList<PlaylistSong> getAllSongInPlaylistByPlaylistId(int playlistId) {

        ArrayList<PlaylistSong> playlistSongs = new ArrayList<>();
        if (playlistId > 0) {

            String setTableQuery = "Playlist_Song";
            String[] cols = new String[]{Playlist_song_id, playlist_id, song_title, song_path};
            String inWhere = playlist_id + " == " + playlistId;

            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            if (cursor.moveToFirst()) {
                do {
                    PlaylistSong playlistSong = new PlaylistSong();

                    playlistSong._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    playlistSong.playlistId = cursor.getInt(cursor.getColumnIndex("PlaylistId"));
                    playlistSong.songTitle = cursor.getString(cursor.getColumnIndex("SongTitle"));
                    String songPath = cursor.getString(cursor.getColumnIndex("SongPath"));

                    if (FileManager.checkFileExisted(songPath)) {
                        playlistSongs.add(playlistSong);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return playlistSongs;
    }

    public static ArrayList<SongObj> getAllSongObjInPlaylistByPlaylistId(int playlistId) {

        ArrayList<SongObj> playlistSongs = new ArrayList<>();
        if (playlistId > 0) {

            String setTableQuery = "Playlist_Song";
            String[] cols = new String[]{Playlist_song_id, playlist_id, song_title, song_path};
            String inWhere = playlist_id + " == " + playlistId;

            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            if (cursor.moveToFirst()) {
                do {
                    SongObj songObj = new SongObj();

                    // Builds a SongObj that carries just the row id and the title; the file path
                    // is read only to test that the file exists.
                    songObj.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    songObj.setName(cursor.getString(cursor.getColumnIndex("SongTitle")));

                    String songPath = cursor.getString(cursor.getColumnIndex("SongPath"));

                    if (FileManager.checkFileExisted(songPath)) {
                        playlistSongs.add(songObj);
                    }else {
                        // The audio file is gone, so drop its entries from the playlists
                        DeleteAllSongFromPlaylistBySongTitle(songObj.getName());
                    }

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

            // A null title or path becomes the bare SQL keyword NULL. Otherwise sqlEscapeString
            // wraps the text in single quotes and doubles any inner quote, so It's becomes
            // 'It''s'.
            String songTitle = playlistSong.songTitle == null ? "NULL" : DatabaseUtils.sqlEscapeString(playlistSong.songTitle);
            String songPath = playlistSong.songPath == null ? "NULL" : DatabaseUtils.sqlEscapeString(playlistSong.songPath);
            // The playlist id is an int and is concatenated unquoted, giving for example VALUES
            // (3,'Amen','/music/amen.mp3').
            String query = "INSERT INTO Playlist_Song (PlaylistId,SongTitle,SongPath) " +
                    " VALUES (" + playlistSong.playlistId + "," + songTitle + "," + songPath + ")";
            SQLITEREADER.executeSQL(query);

            SQLITEREADER.closeDatabase();
        }
    }

    /**
     * Returns true whenever the argument is non-null; the value does not reflect whether
     * insertObject actually added a row.
     */
    public static boolean InsertNewSongToPlaylist(PlaylistSong playlistSong) {
        boolean result = false;
        if (playlistSong != null) {
            SQLITEREADER.openDatabase();

            ContentValues values = new ContentValues();

            values.put("PlaylistId", playlistSong.playlistId);
            values.put("SongTitle", playlistSong.songTitle);
            values.put("SongPath", playlistSong.songPath);

            SQLITEREADER.insertObject("Playlist_Song", values);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    /**
     * Removes one entry by its own row id, leaving other entries of the same song intact. An id of
     * zero or below does nothing and returns false.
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

    public static boolean DeleteAllSongFromPlaylistBySongTitle(String songTitle) {
        boolean result = false;
        if (!TextUtils.isEmpty(songTitle) && !songTitle.equals("")) {
            SQLITEREADER.openDatabase();
            // The filter has no PlaylistId term, so every entry with this exact title is removed
            // from all playlists at once.
            String inWhere = "SongTitle = " + DatabaseUtils.sqlEscapeString(songTitle);
            SQLITEREADER.deleteObjectInWhere("Playlist_Song", inWhere);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    /**
     * Clears a playlist's entries but leaves the Playlist row itself;
     * PlaylistRepository.DeletePlaylistById calls this before deleting that row.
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

    /**
     * A non-positive playlist id, a missing row and a missing file all return the same newly
     * constructed SongDetailsObj. Callers can only tell them apart by its unset fields.
     */
    public static SongDetailsObj getSongInPlaylistByName(int playlistId, String songName) {
        SongDetailsObj songDetailsObj = new SongDetailsObj();

        if (playlistId > 0) {
            String setTableQuery = "Playlist_Song";
            String[] cols = new String[]{Playlist_song_id, playlist_id, song_title, song_path};
            // songName goes through String.valueOf, so a null name becomes the text "null" and is
            // matched as the title 'null' rather than failing.
            String inWhere = playlist_id + " == " + playlistId + " AND " + song_title + " = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(songName));
            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            // Only the first matching row is read. If its file is missing, the result stays as
            // newly constructed, even when later rows with the same title exist.
            if (cursor.moveToFirst()) {
                String songPath = cursor.getString(cursor.getColumnIndex("SongPath"));

                if (FileManager.checkFileExisted(songPath)) {

                    songDetailsObj.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    songDetailsObj.setName(cursor.getString(cursor.getColumnIndex("SongTitle")));
                    songDetailsObj.setAudioUrl(songPath);
                }
            }

            cursor.close();
            SQLITEREADER.closeDatabase();

        }
        return songDetailsObj;
    }
}
