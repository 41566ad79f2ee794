/*
 * Loads the verses of one song or one repartee from the Verse table into Verse objects. Each call
 * opens the shared database through SQLITEREADER and closes the cursor and database before
 * returning, so it can run right after another repository read.
 */
package drarano.project.hymns.repository;

import android.database.Cursor;

import drarano.project.hymns.datamodel.Verse;

import java.util.ArrayList;

public class VerseRepository {

    //Verse Column Name
    public static final String VerseSongIdCol = "Verse.SongId";
    public static final String VerseContentCol = "Verse.LyricContent";
    public static final String VerseOrderNumberCol = "Verse.OrderNumber";
    public static final String VerseIsChorusCol = "Verse.IsChorus";
    public static final String VerseReparteeIdCol = "Verse.ReparteeId";

    public static ArrayList<Verse> getAllVerseOfSong(int songId){
        ArrayList<Verse> result = new ArrayList<Verse>();

        if(songId > 0){
            String setTableQuery = "Verse";
            // Only content, order and the chorus flag are selected, so SongId and ReparteeId stay
            // unset on the returned Verse objects.
            String[] cols = new String[]{VerseContentCol, VerseOrderNumberCol, VerseIsChorusCol};
            String inWhere = "SongId = " + songId;

            // Ordered by OrderNumber ascending. A non-positive id returns an empty list without
            // running a query.
            Cursor cursor = SQLITEREADER.getAllObjectToCursor(setTableQuery, cols, inWhere, "OrderNumber");

            if(cursor.moveToFirst()){
                do{
                    Verse verse = new Verse();
                    verse.LyricContent = cursor.getString(cursor.getColumnIndex("LyricContent"));
                    verse.OrderNumber = cursor.getInt(cursor.getColumnIndex("OrderNumber"));
                    // Any IsChorus value other than 1, including 0, means the verse is not a
                    // chorus.
                    verse.isChorus = (cursor.getInt(cursor.getColumnIndex("IsChorus")) == 1 ? true : false);

                    result.add(verse);
                }while(cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return result;
    }

    public static ArrayList<Verse> getAllVerseOfRepartee(int reparteeId){
        ArrayList<Verse> result = new ArrayList<Verse>();

        if(reparteeId > 0){
            String setTableQuery = "Verse";
            String[] cols = new String[]{VerseContentCol, VerseOrderNumberCol, VerseIsChorusCol};
            String inWhere = "ReparteeId = " + reparteeId;

            // No ORDER BY is passed here, so verse order is whatever SQLite returns, unlike
            // getAllVerseOfSong. A non-positive reparteeId returns an empty list.
            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            if(cursor.moveToFirst()){
                do{
                    Verse verse = new Verse();
                    verse.LyricContent = cursor.getString(cursor.getColumnIndex("LyricContent"));
                    verse.OrderNumber = cursor.getInt(cursor.getColumnIndex("OrderNumber"));
                    verse.isChorus = (cursor.getInt(cursor.getColumnIndex("IsChorus")) == 1 ? true : false);

                    result.add(verse);
                }while(cursor.moveToNext());
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }

        return result;
    }

}
