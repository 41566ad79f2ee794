/*
 * Builds SongObj lists from per-catalog JSON files stored under THANH_CA in the app's private
 * files directory, and from the MP3 files in the download folder. The catalog methods each read
 * catalogId plus ".txt", parse its "contents" object and walk numeric song keys. Each song gets a
 * zero-padded number prefixed to its name, with HTML stripped. Other methods list downloaded MP3s
 * whose names match catalog entries, wrap playlist rows from the repository, and delete a single
 * downloaded file. The only shared state is the Context, used to locate files.
 */
package drarano.project.hymns.dataprovider;

import android.content.Context;
import android.text.TextUtils;

import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.repository.ManageSongPlaylistRepository;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.HtmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SongProvider {

    //JSON node keys
    private static String KEY_CAT_TOP = "cat_top";
    private static String KEY_CAT_SUB = "cat_sub";
    private static String KEY_NAME = "name";
    private static String KEY_ABC = "abc";
    private static String KEY_SONG_WRITER = "songwriter";
    private static String KEY_COMPOSER = "composer";
    private static String KEY_LYRIC = "lyric";
    private static String KEY_LYRIC_ABC = "lyric_abc";
    /**
     * The four flag keys from here on are read with optBoolean and default to false when absent,
     * while the keys above are read with getString and must exist in every song entry that gets
     * parsed.
     */
    private static String KEY_AUDIO = "audio";
    private static String KEY_BEAT = "beat";
    private static String KEY_SHEET = "sheet";
    private static String KEY_PPT = "ppt";
    /**
     * Supplies getFilesDir() for the JSON paths and is handed to SongDetailsProvider when
     * downloaded files are checked against a catalog.
     */
    private Context mContext;

    public SongProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Returns every song in the catalog, in ascending number order. Returns null, not an empty
     * list, when FileManager yields no text for the file. A malformed file, a missing "contents"
     * object or a song missing any string field throws JSONException for the whole call.
     */
    public ArrayList<SongObj> getAllSongWithCatalogId(String catalogId) throws JSONException {
        // Path is <filesDir>/THANH_CA/<catalogId>.txt, the same layout used by the other
        // JSON-reading methods.
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "THANH_CA" + File.separator + catalogId + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        ArrayList<SongObj> list = null;
        // Callers must check for null here, since list stays unset when the file could not be
        // read.
        if (jsonString != null){
            list = new ArrayList<SongObj>();
            JSONObject hymnsObj = new JSONObject(jsonString);
            JSONObject allSongObj = hymnsObj.getJSONObject("contents");
            // Highest song number to look up in the catalog
            int songCount;
            // Only the exact id "TC" gets the larger bound; any other catalogId, even an unknown
            // one, uses 387. Keys above the bound are never read even if the file contains them.
            if (catalogId.equals("TC")) {
                songCount = 903;
            } else {
                songCount = 387;
            }
            // Keys are the decimal strings "1" up to songCount. Numbers absent from "contents" are
            // skipped, so gaps are allowed and the _id stays the song number, not the list
            // position.
            for (int i = 1; i <= songCount; i++) {
                String key = i + "";
                if (allSongObj.has(key)) {
                    JSONObject songObj = allSongObj.getJSONObject(key);
                    // getString throws on a missing key, so one incomplete entry aborts the whole
                    // list rather than being skipped.
                    String cat_top = songObj.getString(KEY_CAT_TOP);
                    String cat_sub = songObj.getString(KEY_CAT_SUB);
                    String name = songObj.getString(KEY_NAME);
                    String abc = songObj.getString(KEY_ABC);
                    String songwriter = songObj.getString(KEY_SONG_WRITER);
                    String composer = songObj.getString(KEY_COMPOSER);
                    String lyric = songObj.getString(KEY_LYRIC);
                    String lyric_abc = songObj.getString(KEY_LYRIC_ABC);
                    boolean audio = songObj.optBoolean(KEY_AUDIO, false);
                    boolean beat = songObj.optBoolean(KEY_BEAT, false);
                    boolean sheet = songObj.optBoolean(KEY_SHEET, false);
                    boolean ppt = songObj.optBoolean(KEY_PPT, false);

                    SongObj song = new SongObj();

                    // Pads the number to three digits, e.g. i=7 gives "007", i=42 gives "042" and
                    // i=150 stays "150". The title "042 Name" is what later appears as the
                    // downloaded file name.
                    String songTitle = "";
                    if (i < 10) {
                        songTitle = "00" + i;
                    } else if (i < 100) {
                        songTitle = "0" + i;
                    } else {
                        songTitle = i + "";
                    }
                    songTitle += " " + name;

                    song.set_id(i);
                    song.setCat_top(cat_top);
                    song.setCat_sub(cat_sub);
                    // HTML is stripped from the combined title, so markup inside the JSON name
                    // does not reach the displayed name; the lyric fields are stored unstripped.
                    song.setName(HtmlUtil.stripHtml(songTitle));
                    song.setAbc(abc);
                    song.setSongwriter(songwriter);
                    song.setComposer(composer);
                    song.setLyric(lyric);
                    song.setLyric_abc(lyric_abc);
                    song.setAudio(audio);
                    song.setBeat(beat);
                    song.setSheet(sheet);
                    song.setPPt(ppt);

                    list.add(song);
                }
            }//end for
        }//end if jsonString != null
        return list;
    }

    /**
     * Same as getAllSongWithCatalogId, but keeps only songs whose audio flag is true. It returns
     * null on unreadable files in the same way.
     */
    public ArrayList<SongObj> getAllSingerSongWithCatalogId(String catalogId) throws JSONException {
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "THANH_CA" + File.separator + catalogId + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        ArrayList<SongObj> list = null;
        if (jsonString != null) {
            list = new ArrayList<SongObj>();
            JSONObject hymnsObj = new JSONObject(jsonString);
            JSONObject allSongObj = hymnsObj.getJSONObject("contents");
            int songCount;
            if (catalogId.equals("TC")) {
                songCount = 903;
            } else {
                songCount = 387;
            }
            for (int i = 1; i <= songCount; i++) {
                String key = i + "";
                if (allSongObj.has(key)) {
                    JSONObject songObj = allSongObj.getJSONObject(key);
                    boolean audio = songObj.optBoolean(KEY_AUDIO, false);
                    // The other fields are read only after the flag passes. An entry without audio
                    // may therefore lack string fields without causing a JSONException.
                    if (audio) {
                        String cat_top = songObj.getString(KEY_CAT_TOP);
                        String cat_sub = songObj.getString(KEY_CAT_SUB);
                        String name = songObj.getString(KEY_NAME);
                        String abc = songObj.getString(KEY_ABC);
                        String songwriter = songObj.getString(KEY_SONG_WRITER);
                        String composer = songObj.getString(KEY_COMPOSER);
                        String lyric = songObj.getString(KEY_LYRIC);
                        String lyric_abc = songObj.getString(KEY_LYRIC_ABC);
                        boolean beat = songObj.optBoolean(KEY_BEAT, false);
                        boolean sheet = songObj.optBoolean(KEY_SHEET, false);
                        boolean ppt = songObj.optBoolean(KEY_PPT, false);

                        SongObj song = new SongObj();

                        String songTitle = "";
                        if (i < 10) {
                            songTitle = "00" + i;
                        } else if (i < 100) {
                            songTitle = "0" + i;
                        } else {
                            songTitle = i + "";
                        }
                        songTitle += " " + name;

                        song.set_id(i);
                        song.setCat_top(cat_top);
                        song.setCat_sub(cat_sub);
                        song.setName(HtmlUtil.stripHtml(songTitle));
                        song.setAbc(abc);
                        song.setSongwriter(songwriter);
                        song.setComposer(composer);
                        song.setLyric(lyric);
                        song.setLyric_abc(lyric_abc);
                        song.setAudio(audio);
                        song.setBeat(beat);
                        song.setSheet(sheet);
                        song.setPPt(ppt);

                        list.add(song);
                    }

                }
            }//end for
        }//end if jsonString
        return list;
    }

    /**
     * Same as getAllSongWithCatalogId, but keeps only songs whose beat flag is true. It also
     * returns null when the file cannot be read.
     */
    public ArrayList<SongObj> getAllBeatSongWithCatalogId(String catalogId) throws JSONException {
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "THANH_CA" + File.separator + catalogId + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        ArrayList<SongObj> list = null;
        if (jsonString != null){
            list = new ArrayList<SongObj>();
            JSONObject hymnsObj = new JSONObject(jsonString);
            JSONObject allSongObj = hymnsObj.getJSONObject("contents");
            int songCount;
            if (catalogId.equals("TC")) {
                songCount = 903;
            } else {
                songCount = 387;
            }
            for (int i = 1; i <= songCount; i++) {
                String key = i + "";
                if (allSongObj.has(key)) {
                    JSONObject songObj = allSongObj.getJSONObject(key);
                    boolean beat = songObj.optBoolean(KEY_BEAT, false);
                    // As with the audio filter, entries without a beat are skipped before their
                    // string fields are read.
                    if (beat) {
                        String cat_top = songObj.getString(KEY_CAT_TOP);
                        String cat_sub = songObj.getString(KEY_CAT_SUB);
                        String name = songObj.getString(KEY_NAME);
                        String abc = songObj.getString(KEY_ABC);
                        String songwriter = songObj.getString(KEY_SONG_WRITER);
                        String composer = songObj.getString(KEY_COMPOSER);
                        String lyric = songObj.getString(KEY_LYRIC);
                        String lyric_abc = songObj.getString(KEY_LYRIC_ABC);
                        boolean audio = songObj.optBoolean(KEY_AUDIO, false);
                        boolean sheet = songObj.optBoolean(KEY_SHEET, false);
                        boolean ppt = songObj.optBoolean(KEY_PPT, false);

                        SongObj song = new SongObj();

                        String songTitle = "";
                        if (i < 10) {
                            songTitle = "00" + i;
                        } else if (i < 100) {
                            songTitle = "0" + i;
                        } else {
                            songTitle = i + "";
                        }
                        songTitle += " " + name;

                        song.set_id(i);
                        song.setCat_top(cat_top);
                        song.setCat_sub(cat_sub);
                        song.setName(HtmlUtil.stripHtml(songTitle));
                        song.setAbc(abc);
                        song.setSongwriter(songwriter);
                        song.setComposer(composer);
                        song.setLyric(lyric);
                        song.setLyric_abc(lyric_abc);
                        song.setAudio(audio);
                        song.setBeat(beat);
                        song.setSheet(sheet);
                        song.setPPt(ppt);

                        list.add(song);
                    }

                }
            }//end for
        }//end if jsonString
        return list;
    }

    /**
     * Lists MP3 files in the download folder for catalogName whose title, without its number
     * prefix, SongDetailsProvider finds in that catalog. It never returns null; a missing or empty
     * folder gives an empty list.
     */
    public ArrayList<SongObj> getAllDownloadedSongInCatalogFolder(String catalogName) throws JSONException {
        ArrayList<SongObj> songList = new ArrayList<SongObj>();
        SongDetailsProvider songDetailsProvider = new SongDetailsProvider(mContext);

        // Uses "/" while other paths use File.separator; both are the same character on Android.
        File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + catalogName);

        // listFiles returns null when the folder does not exist or cannot be read, which the null
        // check below covers.
        File[] files = home.listFiles(new FileExtensionFilter());
        if (files != null && files.length > 0) {
            for (File file : files) {
                // File names are expected to look like "012 Title.mp3": cutting four characters
                // gives "012 Title", and the next line cuts the "012 " prefix to give "Title".
                String songTitle = file.getName().substring(0, file.getName().length() - 4); // Removing ".mp3"
                String pureName = songTitle.substring(4); // Remove "001 " => pure name is without song index number
                // Files whose names do not match a catalog song are left out silently, so stray
                // MP3s in the folder are ignored.
                if (songDetailsProvider.checkSongInCatalogWithName(catalogName, pureName)) {
                    SongObj downloadedSong = new SongObj();
                    // Only the name is set, with its number prefix kept; _id and every other field
                    // stay at SongObj defaults.
                    downloadedSong.setName(songTitle);
                    songList.add(downloadedSong);
                }
            }
        }

        return songList;
    }

    /**
     * Wraps each playlist row in a SongObj carrying only its title. A playlistId of zero or less
     * skips the repository, and a null or empty repository result also yields an empty list, never
     * null.
     */
    public ArrayList<SongObj> getAllSongInPlaylistToArraylist(int playlistId) {
        ArrayList<SongObj> result = new ArrayList<>();
        if (playlistId > 0) {
            ArrayList<PlaylistSong> playlistSongs = ManageSongPlaylistRepository.getAllSongInPlaylistByPlaylistId(playlistId);
            if (playlistSongs != null && playlistSongs.size() > 0) {
                for (PlaylistSong playlistSong : playlistSongs) {
                    SongObj song = new SongObj();
                    song.setName(playlistSong.getSongTitle());
                    result.add(song);
                }
            }
        }
        return result;
    }

    /**
     * Builds one song from the catalog file. It returns null if the file cannot be read, and
     * throws JSONException if songId has no entry or the entry lacks a string field. No upper
     * bound is checked here, unlike the list methods.
     */
    public SongObj getSongById(String catalogId, int songId) throws JSONException {
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "THANH_CA" + File.separator + catalogId + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        SongObj obj = null;

        if (jsonString != null) {
            JSONObject hymnsObj = new JSONObject(jsonString);
            JSONObject allSongObj = hymnsObj.getJSONObject("contents");

            String key = songId + "";
            // getJSONObject throws rather than returning null when the key is absent, so an
            // unknown songId surfaces as an exception.
            JSONObject songObj = allSongObj.getJSONObject(key);
            String cat_top = songObj.getString(KEY_CAT_TOP);
            String cat_sub = songObj.getString(KEY_CAT_SUB);
            String name = songObj.getString(KEY_NAME);
            String abc = songObj.getString(KEY_ABC);
            String songwriter = songObj.getString(KEY_SONG_WRITER);
            String composer = songObj.getString(KEY_COMPOSER);
            String lyric = songObj.getString(KEY_LYRIC);
            String lyric_abc = songObj.getString(KEY_LYRIC_ABC);
            boolean audio = songObj.optBoolean(KEY_AUDIO, false);
            boolean beat = songObj.optBoolean(KEY_BEAT, false);
            boolean sheet = songObj.optBoolean(KEY_SHEET, false);
            boolean ppt = songObj.optBoolean(KEY_PPT, false);

            obj = new SongObj();

            String songTitle = "";
            // Same three-digit padding as the list methods, e.g. songId 5 gives "005 Name", so
            // titles match across methods.
            if (songId < 10) {
                songTitle = "00" + songId;
            } else if (songId < 100) {
                songTitle = "0" + songId;
            } else {
                songTitle = songId + "";
            }
            songTitle += " " + name;

            obj.set_id(songId);
            obj.setCat_top(cat_top);
            obj.setCat_sub(cat_sub);
            obj.setName(HtmlUtil.stripHtml(songTitle));
            obj.setAbc(abc);
            obj.setSongwriter(songwriter);
            obj.setComposer(composer);
            obj.setLyric(lyric);
            obj.setLyric_abc(lyric_abc);
            obj.setAudio(audio);
            obj.setBeat(beat);
            obj.setSheet(sheet);
            obj.setPPt(ppt);
        }
        return obj;
    }

    /**
     * Deletes <download root>/<catalogFolder>/<songTitle>.mp3 and returns FileManager's result. It
     * returns false without touching the disk when either argument is null or empty.
     */
    public static boolean deleteSingleSongInSDCard(String catalogFolder, String songTitle) {
        boolean result = false;
        if (!TextUtils.isEmpty(catalogFolder) && !catalogFolder.equals("")
                && !TextUtils.isEmpty(songTitle) && !songTitle.equals("")) {
            // songTitle must include its number prefix and omit the extension, the same form
            // getAllDownloadedSongInCatalogFolder returns as the name.
            String songPath = SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + File.separator + catalogFolder + File.separator + songTitle + ".mp3";
            result = FileManager.deleteFile(songPath);
        }
        return result;
    }

    /**
     * Accepts names ending in ".mp3" or ".MP3" only; mixed-case endings such as ".Mp3" are
     * rejected.
     */
    static class FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }
}
