/*
 * Lists the Catalog_Song link rows, each tying one catalog id to one song id, for a catalog chosen
 * either by id or by name. The by-name variant first resolves the name to an id through
 * CatalogRepository.getCatalogByName, which itself reads the whole Catalog table and closes the
 * database. It then runs the same Catalog_Song query. getSongNumberInCatalog counts the links by
 * building the full list.
 */
package drarano.project.hymns.repository;

import android.database.Cursor;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.CatalogSong;

import java.util.ArrayList;

public class CatalogSongRepository {
    public static final String catalog_song_id = "Catalog_Song._id";
    public static final String catalog_id = "Catalog_Song.CatalogId";
    public static final String song_id = "Catalog_Song.SongId";

    public static ArrayList<CatalogSong> getAllSongInCatalog(int catalogId) {

        ArrayList<CatalogSong> catalogSongs = new ArrayList<>();

        // A non-positive id returns an empty list without touching the database, which is why the
        // cursor and the close calls live inside this branch.
        if (catalogId > 0) {
            String setTableQuery = "Catalog_Song";
            String[] cols = new String[] { catalog_song_id, catalog_id, song_id };

            // The id is an int, so concatenating it gives a filter such as "Catalog_Song.CatalogId
            // == 7"; SQLite accepts == as equality.
            String inWhere = catalog_id + " == " + catalogId;

            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);
            if (cursor.moveToFirst()) {
                do {
                    CatalogSong catalogSong = new CatalogSong();

                    catalogSong._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    catalogSong.catalogId = cursor.getInt(cursor.getColumnIndex("CatalogId"));
                    catalogSong.songId = cursor.getInt(cursor.getColumnIndex("SongId"));

                    catalogSongs.add(catalogSong);

                } while (cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return catalogSongs;
    }

    public static ArrayList<CatalogSong> getAllSongInCatalogByCatalogName(String catalogName) {
        ArrayList<CatalogSong> catalogSongs = new ArrayList<>();

        if (!catalogName.equals("") && !TextUtils.isEmpty(catalogName)) {
            // If the name matches no catalog, this id is whatever a newly constructed
            // CatalogPlaylist holds, and the query below runs with it anyway.
            int catalogId = CatalogRepository.getCatalogByName(catalogName)._id;

            String setTableQuery = "Catalog_Song";
            String[] cols = new String[]{catalog_song_id, catalog_id, song_id};
            String inWhere = catalog_id + " == " + catalogId;
            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            if (cursor.moveToFirst()) {
                do {
                    CatalogSong catalogSong = new CatalogSong();
                    catalogSong._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    catalogSong.catalogId = cursor.getInt(cursor.getColumnIndex("CatalogId"));
                    catalogSong.songId = cursor.getInt(cursor.getColumnIndex("SongId"));

                    catalogSongs.add(catalogSong);

                } while (cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return catalogSongs;
    }

    /**
     * The count comes from materialising every link row: for catalog 7 with 12 links, this builds
     * 12 CatalogSong objects in order to return 12. An id of zero or below gives 0.
     */
    public static int getSongNumberInCatalog(int catalogId) {
        ArrayList<CatalogSong> allSongInCatalog = getAllSongInCatalog(catalogId);
        return allSongInCatalog.size();
    }
}
