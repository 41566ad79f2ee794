/*
 * Reads the downloaded KTDD files from the THANH_CA folder in internal storage and turns them into
 * ReparteeObj values. getAllRepartee parses a summary object keyed by number, and
 * getReparteeDetailsWithId scans a details array for one id. Both return null when FileManager
 * gives back no text for the file, and both throw JSONException on malformed or incomplete JSON.
 */
package drarano.project.hymns.dataprovider;

import android.content.Context;
import android.util.Log;

import drarano.project.hymns.dataprovider.model.ReparteeObj;
import drarano.project.hymns.utils.FileManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReparteeProvider {

    private Context mContext;

    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_LYRIC = "lyric";

    public ReparteeProvider(Context mContext){
        this.mContext = mContext;
    }

    public ArrayList<ReparteeObj> getAllRepartee() throws JSONException {

        ArrayList<ReparteeObj> list;

        // READ JSON FILE (SEE HYMNS FOR REFERENCE
        String jsonFilePath = mContext.getFilesDir().toString()+"/THANH_CA"
                + File.separator + "KTDD"
                + ".txt";

        Log.d("HYMNS_LOG", "data Path: " + jsonFilePath);
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        //  jsonString might be null ! (IF FILE NOT EXISTED)
        if( jsonString != null ){
            list = new ArrayList<>();

            JSONObject allReparteeObj = new JSONObject(jsonString);
            allReparteeObj = allReparteeObj.getJSONObject("contents");

            // Reads keys "1" to "100" of the contents object in order. A missing key makes
            // getJSONObject throw, so the file must hold all hundred entries, and any keys past
            // 100 are ignored.
            for (int i = 1; i<= 100 ; i++) { //FROM 1 to 100 ONLY
                String number = "" + i ;
                JSONObject reparteeObj = allReparteeObj.getJSONObject(number);

                String name = reparteeObj.getString(KEY_NAME);

                ReparteeObj repartee = new ReparteeObj();
                // The id is the loop counter, which is also the key the entry was read under.
                repartee.setId(i);
                repartee.setName(name);

                list.add(repartee);
            }
        }
        else{
            // A missing file is signalled by null rather than an empty list, so callers must check
            // for it.
            list = null;
        }
        return list ;
    }


    public ReparteeObj getReparteeDetailsWithId(int reparteeId) throws JSONException {
        ReparteeObj repartee = null;

        // READ JSON FILE (SEE HYMNS FOR REFERENCE
        String jsonFilePath = mContext.getFilesDir().toString()+"/THANH_CA"
                + File.separator + "KTDD-Details"
                + ".txt";

        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){
            JSONArray arrayAllReparteeJSON = new JSONArray(jsonString);

            // Scans the array in order and stops at the first element whose id field equals
            // reparteeId. If none matches, or the file is missing, the result stays null.
            for (int i = 1; i <=arrayAllReparteeJSON.length(); i++) {

                String number = "" + i ;
                JSONObject reparteeObj = arrayAllReparteeJSON.getJSONObject(i-1);
                int id = reparteeObj.getInt(KEY_ID);

                if(id == reparteeId){

                    String name = reparteeObj.getString(KEY_NAME);
                    String lyric = reparteeObj.getString(KEY_LYRIC);

                    repartee = new ReparteeObj();
                    repartee.setId(i);
                    repartee.setName(name);
                    repartee.setLyric(lyric);

                    break;
                }
            }
        }
        return repartee;
    }
}
