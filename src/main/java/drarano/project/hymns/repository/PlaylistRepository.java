/*
 * Keeps user playlists in the Playlist table, reusing CatalogPlaylist as the row model with an id
 * and a name. Listing reads every row through a cursor, and getPlaylistById scans that list in
 * memory. Inserts, renames and deletes each open the database, make one change and close it again.
 * Deleting a playlist first removes its Playlist_Song entries through ManageSongPlaylistRepository
 * and only then removes the Playlist row itself.
 */
package drarano.project.hymns.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.CatalogPlaylist;

import java.util.ArrayList;

public class PlaylistRepository {
    public static final String PlaylistIdCol = "Playlist._id";
    public static final String PlaylistNameCol = "Playlist.Name";

    public static ArrayList<CatalogPlaylist> getAllPlaylistToArrayList() {

        ArrayList<CatalogPlaylist> playlists = new ArrayList<>();

        String setTableQuery = "Playlist";
        String[] cols = new String[] { PlaylistIdCol, PlaylistNameCol };
        String whereQuery = null;

        // The filter is null and, unlike the Catalog listing, no ordering column is passed here.
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, whereQuery);

        if (cursor.moveToFirst()) {
            do {
                CatalogPlaylist playlist = new CatalogPlaylist();

                playlist._id = cursor.getInt(cursor.getColumnIndex("_id"));
                playlist.Name = cursor.getString(cursor.getColumnIndex("Name"));

                playlists.add(playlist);
            } while (cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();

        return playlists;
    }

    public static CatalogPlaylist getPlaylistById(int playlistId) {
        CatalogPlaylist playlist = new CatalogPlaylist();

        if (playlistId > 0) {
            ArrayList<CatalogPlaylist> allPlaylist = getAllPlaylistToArrayList();
            if (allPlaylist != null && allPlaylist.size() > 0) {
                for (CatalogPlaylist plist : allPlaylist) {
                    // The loop has no break, so duplicate ids would leave the last match. A
                    // non-positive id or an empty table returns the new, unsaved CatalogPlaylist.
                    if (plist._id == playlistId) {
                        playlist = plist;
                    }
                }
            }
        }

        return playlist;
    }

    public static void InsertNewPlaylistByQuery(String playlistName) {
        if (!TextUtils.isEmpty(playlistName) && !playlistName.equals("")) {
            SQLITEREADER.openDatabase();

            // sqlEscapeString quotes the name, so Sunday's is sent as 'Sunday''s'.
            String query = "INSERT INTO Playlist (Name) " +
                    " VALUES (" + DatabaseUtils.sqlEscapeString(playlistName) + ")";
            SQLITEREADER.executeSQL(query);

            SQLITEREADER.closeDatabase();
        }
    }

    /**
     * Returns true once the name is non-empty, regardless of whether insertObject stored the row.
     */
    public static boolean InsertNewPlaylist(String playlistName) {
        boolean result = false;
        if (!TextUtils.isEmpty(playlistName) && !playlistName.equals("")) {
            SQLITEREADER.openDatabase();

            ContentValues values = new ContentValues();
            values.put("Name", playlistName);

            SQLITEREADER.insertObject("Playlist", values);
            SQLITEREADER.closeDatabase();
            result = true;
        }

        return result;
    }

    public static boolean UpdatePlaylist(CatalogPlaylist playlist) {
        boolean result = false;
        // playlist must be non-null. Only the name is checked, not the id, so the update targets
        // whichever row has playlist._id, for example "_id = 5".
        if (!TextUtils.isEmpty(playlist.Name) && !playlist.Name.equals("")) {

            ContentValues values = new ContentValues();

            values.put("Name", playlist.Name);

            SQLITEREADER.openDatabase();
            String inWhere = "_id = " + playlist._id;
            SQLITEREADER.updateObjectInWhere("Playlist", inWhere, values);
            SQLITEREADER.closeDatabase();
            result = true;
        }
        return result;
    }

    public static boolean DeletePlaylistById(int playlistId) {
        boolean result = false;
        if (playlistId > 0) {

            // The entries are deleted first in their own open/close cycle; the Playlist row delete
            // then opens the database again.
            ManageSongPlaylistRepository.DeleteAllSongInPlaylistByPlaylistId(playlistId);

            SQLITEREADER.openDatabase();
            String inWhere = "_id = " + playlistId;
            SQLITEREADER.deleteObjectInWhere("Playlist", inWhere);
            SQLITEREADER.closeDatabase();

            result = true;
        }
        return result;
    }
}
