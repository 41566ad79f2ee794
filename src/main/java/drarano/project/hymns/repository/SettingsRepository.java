/*
 * Reads the Settings table into Settings objects and finds one entry by id. Each read opens the
 * shared database through SQLITEREADER, walks the whole cursor, then closes both the cursor and
 * the database, so no handle stays open between calls.
 */
package drarano.project.hymns.repository;

import android.database.Cursor;

import drarano.project.hymns.datamodel.Settings;

import java.util.ArrayList;

public class SettingsRepository {
    //Settings Column Name
    public static final String SettingsIdCol = "Settings._id";
    public static final String SettingsNameCol = "Settings.Name";
    public static final String SettingsValueCol = "Settings.Value";

    public static ArrayList<Settings> getAllSettingsToArrayList(){
        ArrayList<Settings> result = new ArrayList<Settings>();

        String setTableQuery = "Settings";
        String[] cols = new String[]{SettingsIdCol, SettingsNameCol, SettingsValueCol};

        // A null filter means no WHERE is appended, so every row of Settings is returned.
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, null);
        if(cursor.moveToFirst()){
            do{
                Settings settings = new Settings();
                // Columns are looked up by bare name, so the projection must yield columns named
                // _id, Name and Value.
                settings._id = cursor.getInt(cursor.getColumnIndex("_id"));
                settings.Name = cursor.getString(cursor.getColumnIndex("Name"));
                settings.Value = cursor.getString(cursor.getColumnIndex("Value"));
                result.add(settings);
            }while(cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();
        return result;
    }

    /**
     * Loads the full list and scans it instead of querying by id. An id of zero or below skips the
     * read, and like an unknown id it yields a new empty Settings.
     */
    public static Settings getSettingsById(int settingsId){
        Settings result = new Settings();

        if(settingsId > 0){
            ArrayList<Settings> allSettings = getAllSettingsToArrayList();

            if(allSettings != null && allSettings.size() > 0){
                for (Settings set : allSettings){
                    // If several rows share the id, the last one in cursor order is kept.
                    if(set._id == settingsId){
                        result = set;
                    }
                }
            }
        }

        return result;
    }
}
