/*
 * Holds app-wide constants: the log tag, preference keys, file and folder names, storage paths and
 * server endpoints. The path constants are built by string concatenation. PATH_EXTERNAL is read
 * from external storage once, when the class initialises, so the folders derived from it stay
 * fixed for the life of the process.
 */
package drarano.project.hymns.setting;

import android.os.Environment;

public class SystemSetting {
    public static final String LOG_APP = "HYMNS_LOG";
    public static final String EMAIL_ADDRESS = "support@mail.example";
    public static final String APP_ID_BIBLE = "drarano.project.bible";
    public static final String NAME_DB_FILE = "Playlist_DB.db";
    public static final String NAME_DATA_FOLDER = "/data";
    /**
     * Evaluated once, when the class first loads. Every PATH_* built from it shares that value.
     */
    public static final String PATH_EXTERNAL = Environment.getExternalStorageDirectory().toString();
    /**
     * Unlike its neighbours this field isn't final, so code can reassign it at runtime.
     */
    public static String PATH_INTERNAL = "/data/data/church.project.hymns/files/";
    public static final String PATH_ROOT_FOLDER = "/THANH_CA";
    /**
     * Example: with external storage at <ext>, this becomes <ext>/THANH_CA.
     */
    public static final String PATH_DOWNLOAD_ROOT_FOLER = PATH_EXTERNAL + PATH_ROOT_FOLDER;
    public static final String PATH_MUSIC_FOLDER = "/music";

    public static final String MEDIA_CALLER_TYPE = "caller_type";

    //check and update database
    public static final String URL_UPDATE_DATABASE = "https://data.example/Download/Database";
    public static final String URL_AUDIO_ONLINE = "http://songs.example/Download/File?songId=";
    public static final String URL_IMAGE = "http://songs.example/Download/FileImage?songId=";
    public static final String NAME_SHEET_FOLDER = "/Sheet";
    public static final String PATH_SHEET_FOLDER = PATH_EXTERNAL + PATH_ROOT_FOLDER + NAME_SHEET_FOLDER;
    /**
     * AppStartUtils appends the stored database version here. A reply of "No", or an empty reply,
     * means no download is made.
     */
    public static final String URL_CHECKING_DATABASE = "https://data.example/Download/VersionDatabase?version=";
    /**
     * When the key is absent, AppStartUtils treats the version as "1.0".
     */
    public static final String KEY_REFERENCE_DATABASE_VERSION = "database_version";

    //Setting data
    public static final String KEY_REFERENCE_LYRIC_TEXT_SIZE = "KEY_REFERENCE_LYRIC_TEXT_SIZE";
    public static final String KEY_REFERENCE_REPARTEE_TEXT_SIZE = "KEY_REFERENCE_REPARTEE_TEXT_SIZE";
    public static final int DEFAULT_TEXT_SIZE = 20;

    //Notification ID
    public static final int NOTIFICATION_RESUME_ID = 2;

    //App share, suggestion
    public static final String KEY_REFERENCE_APP_SHARE_FLAG = "KEY_REFERENCE_APP_SHARE_FLAG";
    /**
     * AppStartUtils skips the automatic suggestion popup when this flag reads 1.
     */
    public static final String KEY_REFERENCE_APP_SUGGEST_SHOW = "KEY_REFERENCE_APP_SUGGEST_SHOW";
}
