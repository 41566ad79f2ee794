package drarano.project.hymns.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import drarano.project.hymns.setting.SystemSetting;

/**
 * All methods share one static handle. The query methods open it themselves and leave closing to
 * the caller, who must close the returned cursor first and then call closeDatabase.
 */
public class SQLITEREADER {

    // Shared database handle
    private static SQLiteDatabase database;

    // Open la cai ham se mo lai cai db

    public static void openDatabase(){
        // dia chi luu file db tren may
        String filePath = SystemSetting.PATH_INTERNAL + "/Playlist_DB.db";
        // Each call replaces the shared handle. The file must already exist, since OPEN_READWRITE
        // does not create it.
        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Close database
    public static void closeDatabase(){
        database.close();
    }

    /**
     * executeSQL, insertObject, updateObjectInWhere and deleteObjectInWhere do not open the
     * database, so call openDatabase before them.
     */
    public static void executeSQL(String clause){
        database.execSQL(clause);
    }

    // Insert new object into database with a ContentValues object
    public static boolean insertObject(String tableName, ContentValues content){
        // insert returns -1 when the row could not be written.
        if (database.insert(tableName, null, content) == -1){
            return false;
        }else{
            return true;
        }
    }

    // Update an object in where clause
    public static boolean updateObjectInWhere(String tableName, String inWhere, ContentValues content){
        // Returns false when no row matched. A null inWhere affects every row.
        int affectedRow = database.update(tableName, content, inWhere, null);
        return (affectedRow > 0 ? true : false);
    }

    // Delete an object in where clause
    public static boolean deleteObjectInWhere(String tableName,String inWhere){
        int affectedRow = database.delete(tableName, inWhere, null);
        return (affectedRow > 0 ? true : false);
    }

    //Get all objects into a cursor by query
    public static Cursor getAllObjectToCursorByQuery(String joinClause, String[] mCols, String inWhere){
        openDatabase();

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        // joinClause goes straight into FROM, so it may be a table name or a join expression.
        sqb.setTables(joinClause);

        // A null or empty filter adds no WHERE, so every row is returned.
        if(inWhere != null && !inWhere.equals("") && !inWhere.isEmpty()){
            sqb.appendWhere(inWhere);
        }

        Cursor cursor = sqb.query(database, mCols, null, null, null, null, null);
        return cursor;
    }


    //Get all objects into a cursor
    public static Cursor getAllObjectToCursor(String tableName, String[] mCols, String inWhere){
        openDatabase();

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(tableName);

        if(inWhere != null && !inWhere.equals("") && !inWhere.isEmpty()){
            sqb.appendWhere(inWhere);
        }

        Cursor cursor = sqb.query(database, mCols, null, null, null, null, null);
        return cursor;
    }

    //Get all objects into a cursor with order by
    public static Cursor getAllObjectToCursor(String tableName, String[] mCols, String inWhere, String orderBy){
        openDatabase();

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(tableName);

        if(inWhere != null && !inWhere.equals("") && !inWhere.isEmpty()){
            sqb.appendWhere(inWhere);
        }

        Cursor cursor = sqb.query(database, mCols, null, null, null, null, orderBy);
        return cursor;
    }

    //Get all objects into a cursor with order by and limit
    public static Cursor getAllObjectToCursor(String tableName, String[] mCols, String inWhere, String orderBy, String limit){
        openDatabase();

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(tableName);

        if(inWhere != null && !inWhere.equals("") && !inWhere.isEmpty()){
            sqb.appendWhere(inWhere);
        }

        // A null limit means no LIMIT clause.
        Cursor cursor = sqb.query(database, mCols, null, null, null, null, orderBy, limit);
        return cursor;
    }


}
