/*
 * Loads the Repartee table, whose rows hold a title plus a new and an old number, into Repartee
 * objects through one SQLITEREADER cursor. getReparteeById scans that full list. Only for the
 * matching row does it attach verses from VerseRepository.getAllVerseOfRepartee.
 */
package drarano.project.hymns.repository;

import android.database.Cursor;

import drarano.project.hymns.datamodel.Repartee;

import java.util.ArrayList;

public class ReparteeRepository {
    public static final String ReparteeTitleCol = "Repartee.Title";
    public static final String ReparteeNewNumberCol = "Repartee.NewNumber";
    public static final String ReparteeOldNumberCol = "Repartee.OldNumber";
    public static final String ReparteeIdCol = "Repartee._id";

    public static ArrayList<Repartee> getAllReparteeToArrayList(){
        ArrayList<Repartee> result = new ArrayList<>();

        String setTableQuery = "Repartee";
        String[] cols = new String[] { ReparteeIdCol, ReparteeTitleCol, ReparteeNewNumberCol, ReparteeOldNumberCol};
        String inWhere = null;
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery,cols,inWhere);

        if (cursor.moveToFirst()) {
            do {
                Repartee repartee = new Repartee();
                repartee._id = cursor.getInt(cursor.getColumnIndex("_id"));
                repartee.Title = cursor.getString(cursor.getColumnIndex("Title"));

                repartee.NewNumber = cursor.getInt(cursor.getColumnIndex("NewNumber"));
                repartee.OldNumber = cursor.getInt(cursor.getColumnIndex("OldNumber"));

                result.add(repartee);

            } while (cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();

        return result;
    }

    public static Repartee getReparteeById(int reparteeId){
        Repartee result = new Repartee();
        // The whole table is read before the id is checked, so even an id of zero or below costs
        // one full query.
        ArrayList<Repartee> allRepartees = getAllReparteeToArrayList();
        if (reparteeId > 0 && allRepartees.size() > 0) {
            for (Repartee repartee: allRepartees) {
                if (repartee._id == reparteeId){
                    result = repartee;
                    // Verses are loaded only for the match, and the break stops at the first row
                    // with this id. A miss returns a new Repartee with no verses attached here.
                    result.verses = VerseRepository.getAllVerseOfRepartee(reparteeId);
                    break;
                }
            }
        }

        return result;
    }
}
