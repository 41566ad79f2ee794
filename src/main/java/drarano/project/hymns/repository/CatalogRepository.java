/*
 * Reads the Catalog table through SQLITEREADER and turns each row into a CatalogPlaylist that
 * holds only its id and name. Both lookups load the full list with GetAllCatalogToArrayList and
 * scan it in memory, so each lookup costs one full table read. Each lookup falls back to a freshly
 * constructed CatalogPlaylist when nothing matches.
 */
package drarano.project.hymns.repository;

import android.database.Cursor;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.CatalogPlaylist;

import java.util.ArrayList;

public class CatalogRepository {
    public static final String CatalogIdCol = "Catalog._id";
    public static final String CatalogNameCol = "Catalog.Name";
    public static final String OrderNumberCol = "Catalog.OrderNumber";

    public static ArrayList<CatalogPlaylist> GetAllCatalogToArrayList() {

        ArrayList<CatalogPlaylist> catalogs = new ArrayList<>();

        String setTableQuery = "Catalog";
        String[] cols = new String[] { CatalogIdCol, CatalogNameCol };
        String whereQuery = null;
        // Rows are fetched with getAllObjectToCursor, which gets "OrderNumber" as a further
        // argument, while OrderNumberCol itself is not among the selected columns.
        Cursor cursor = SQLITEREADER.getAllObjectToCursor(setTableQuery, cols, whereQuery, "OrderNumber");

        if (cursor.moveToFirst()) {
            do {
                CatalogPlaylist catalog = new CatalogPlaylist();

                catalog._id = cursor.getInt(cursor.getColumnIndex("_id"));
                catalog.Name = cursor.getString(cursor.getColumnIndex("Name"));

                catalogs.add(catalog);
            } while (cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();

        return catalogs;
    }

    public static CatalogPlaylist getCatalogById(int catalogId) {
        CatalogPlaylist catalog = new CatalogPlaylist();

        // An id of zero or below skips the table read entirely and returns the new, empty object.
        if (catalogId > 0) {
            ArrayList<CatalogPlaylist> allCatalog = GetAllCatalogToArrayList();
            if (allCatalog != null) {
                for (CatalogPlaylist cat : allCatalog) {
                    if (cat._id == catalogId) {
                        // The loop has no break, so if several rows share the id, the last one
                        // wins.
                        catalog = cat;
                    }
                }
            }
        }

        return catalog;
    }

    public static CatalogPlaylist getCatalogByName(String catalogName) {
        CatalogPlaylist catalog = new CatalogPlaylist();

        if (!catalogName.equals("") && !TextUtils.isEmpty(catalogName)) {
            ArrayList<CatalogPlaylist> allCatalog = GetAllCatalogToArrayList();
            if (allCatalog != null && allCatalog.size() > 0) {

                for (CatalogPlaylist cat : allCatalog) {
                    // Both sides are trimmed, so " Hymns " matches a stored "Hymns". The
                    // comparison stays case sensitive, and the last matching row is kept.
                    if (cat.Name.trim().equals(catalogName.trim())) {
                        catalog = cat;
                    }
                }

            }
        }

        return catalog;
    }
}
