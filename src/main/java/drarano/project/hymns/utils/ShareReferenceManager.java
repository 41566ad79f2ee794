/*
 * Static helpers read and write string and int settings in one private SharedPreferences file, so
 * every caller shares the same store. Each save writes synchronously through commit before it
 * returns.
 */
package drarano.project.hymns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one private SharedPreferences file.
 */
public class ShareReferenceManager {
    /**
     * Every load and save opens the file by this name, so changing it would leave values saved
     * earlier unread.
     */
    private static final String PREFERENCES_NAME = "drarano.project.hymns";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String loadStringReferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit writes on the calling thread, so a load made right after it sees the value. Its
        // success flag is ignored.
        editor.commit();
    }

    public static int loadIntReferences(Context context, String key, int defaultValue) {
        // SharedPreferences.getInt throws ClassCastException when the key holds a value that is
        // not an int.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
