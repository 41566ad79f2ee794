/*
 * Loads songs from the Song table, combines them with catalog, playlist and verse data from other
 * repositories, and keeps the download flag in step with mp3 files on external storage. Reads go
 * through SQLITEREADER, which opens the shared database for each query. Every reader here closes
 * its cursor and the database before returning, so the next call starts with a fresh handle.
 * Lookups by id or title load a whole list and filter it in memory. The update methods open the
 * database themselves, because SQLITEREADER's write helpers use the handle without opening it.
 */
package drarano.project.hymns.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import drarano.project.hymns.datamodel.CatalogSong;
import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.datamodel.Song;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.SongManager;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class SongRepository {

    public static final String SongIdCol = "Song._id";
    public static final String SongTitleCol = "Song.Title";
    public static final String SongArtistCol = "Song.Artist";
    public static final String SongIsDowloadedCol = "Song.IsDownloaded";
    public static final String SongIsLyricCol = "Song.IsLyric";
    public static final String SongIsMediaCol = "Song.IsMedia";

    /**
     * Queries one row by _id. An id of zero or below returns a new empty Song with no database
     * work, and an id with no row returns the same kind of empty Song after the query.
     */
    public static Song getSongById(int songId){
        Song result = new Song();

        if(songId > 0){
            String setTableQuery = "Song";
            String[] cols = new String[]{SongIdCol, SongTitleCol, SongArtistCol, SongIsDowloadedCol, SongIsLyricCol, SongIsMediaCol};
            // Produces text such as "_id = 42", which SQLiteQueryBuilder appends as the query's
            // WHERE.
            String inWhere =  "_id" + " = " + songId;

            Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);

            if(cursor.moveToFirst()){
                result._id = cursor.getInt(cursor.getColumnIndex("_id"));
                result.Title = cursor.getString(cursor.getColumnIndex("Title"));
                result.Artist = cursor.getString(cursor.getColumnIndex("Artist"));
                result.IsMedia = (cursor.getInt(cursor.getColumnIndex("IsMedia")) == 1 ? true : false);
                result.IsLyric = (cursor.getInt(cursor.getColumnIndex("IsLyric")) == 1 ? true : false);
                // The stored IsDownloaded value is read but then replaced just below, so callers
                // see whether the file exists, not the column value.
                result.IsDownload = cursor.getInt(cursor.getColumnIndex("IsDownloaded"));
                // Download state follows the file on external storage
                boolean res = FileManager.checkFileInRootFolderExternalStorage("/THANH_CA/music", result.Title + ".mp3");
                result.IsDownload = (res == false ? 0 : 1);
            }

            cursor.close();
            SQLITEREADER.closeDatabase();
        }
        return result;
    }

    public static ArrayList<Song> getAllMediaSongtoArrayList(){
        ArrayList<Song> result = new ArrayList<Song>();

        String setTableQuery = "Song";
        // IsMedia is not in the projection, so each returned Song keeps the IsMedia value that a
        // newly built Song holds.
        String[] cols = new String[]{SongIdCol, SongTitleCol, SongArtistCol, SongIsDowloadedCol, SongIsLyricCol};
        String inWhere = "IsMedia = 1";
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);
        if(cursor.moveToFirst()){
            do{
                Song song = new Song();
                song._id = cursor.getInt(cursor.getColumnIndex("_id"));
                song.Title = cursor.getString(cursor.getColumnIndex("Title"));
                song.Artist = cursor.getString(cursor.getColumnIndex("Artist"));
                song.IsLyric = (cursor.getInt(cursor.getColumnIndex("IsLyric")) == 1 ? true : false);
                song.IsDownload = cursor.getInt(cursor.getColumnIndex("IsDownloaded"));
                // Looks in /THANH_CA/music for the title plus .mp3, so a title of Hymn 1 maps to
                // Hymn 1.mp3. A missing file gives IsDownload 0.
                boolean res = FileManager.checkFileInRootFolderExternalStorage("/THANH_CA/music", song.Title + ".mp3");
                song.IsDownload = (res == false ? 0 : 1);

                result.add(song);
            }while(cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();
        return result;
    }

    public static ArrayList<Song> getAllLyricSongtoArrayList(){
        ArrayList<Song> result = new ArrayList<Song>();

        String setTableQuery = "Song";
        // Mirrors the media list: IsLyric is left out of the projection and IsMedia is read
        // instead.
        String[] cols = new String[]{SongIdCol, SongTitleCol, SongArtistCol, SongIsDowloadedCol, SongIsMediaCol};
        String inWhere = "IsLyric = 1";
        Cursor cursor = SQLITEREADER.getAllObjectToCursorByQuery(setTableQuery, cols, inWhere);
        if(cursor.moveToFirst()){
            do{
                Song song = new Song();
                song._id = cursor.getInt(cursor.getColumnIndex("_id"));
                song.Title = cursor.getString(cursor.getColumnIndex("Title"));
                song.Artist = cursor.getString(cursor.getColumnIndex("Artist"));
                song.IsMedia = (cursor.getInt(cursor.getColumnIndex("IsMedia")) == 1 ? true : false);
                song.IsDownload = cursor.getInt(cursor.getColumnIndex("IsDownloaded"));
                boolean res = FileManager.checkFileInRootFolderExternalStorage("/THANH_CA/music", song.Title + ".mp3");
                song.IsDownload = (res == false ? 0 : 1);

                result.add(song);
            }while(cursor.moveToNext());
        }

        cursor.close();
        SQLITEREADER.closeDatabase();
        return result;
    }

    /**
     * Reads all media songs and closes the database first, then loads verses only for the matching
     * song. A non-positive id, or an id not flagged IsMedia, returns an empty Song.
     */
    public static Song getMediaSongById(int songId){
        Song result = new Song();
        if(songId > 0){
            ArrayList<Song> allSong = getAllMediaSongtoArrayList();

            if(allSong != null && allSong.size() > 0){
                for(Song song : allSong){
                    if(song._id == songId){
                        song.Lyrics = VerseRepository.getAllVerseOfSong(songId);
                        result = song;
                    }
                }
            }
        }
        return result;
    }

    public static Song getLyricSongById(int songId){
        Song result = new Song();
        if(songId > 0){
            ArrayList<Song> allSong = getAllLyricSongtoArrayList();

            if(allSong != null && allSong.size() > 0){
                for(Song song : allSong){
                    if(song._id == songId){
                        song.Lyrics = VerseRepository.getAllVerseOfSong(songId);
                        result = song;
                    }
                }
            }

            // If the id is not a lyric song, only Title is filled, from getSongById, and Lyrics
            // and the other fields keep their defaults. TextUtils.isEmpty also treats a null title
            // as empty.
            if(TextUtils.isEmpty(result.Title) || result.Title.equals("")){
                result.Title = SongRepository.getSongById(songId).Title;
                Log.d("android",  "get lyric: " + result.Title);
            }
        }
        return result;
    }
    /**
     * Searches only the lyric songs linked to the named catalog and compares titles trimmed on
     * both sides, so " Amen" matches "Amen ". Both arguments must be non-empty, or an empty Song
     * is returned.
     */
    public static Song getLyricSongByTitle(String songTitle, String CatalogFolder){
        Song result = new Song();
        if(!songTitle.equals("") && !TextUtils.isEmpty(songTitle)
            && !CatalogFolder.equals("") && !TextUtils.isEmpty(CatalogFolder)){
            ArrayList<Song> allSong = getAllLyricSongInCatalogToArraylistByCatalogName(CatalogFolder);

            if(allSong != null && allSong.size() > 0){
                for(Song song : allSong){
                    if(song.Title.trim().equals(songTitle.trim())){
                        song.Lyrics = VerseRepository.getAllVerseOfSong(song._id);
                        result = song;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses an exact, case-sensitive title match among media songs only. Unlike the lyric lookups,
     * it loads no verses.
     */
    public static Song getSongByTitle(String title){
        Song result = new Song();
        if(!TextUtils.isEmpty(title) && !title.equals("")){
            ArrayList<Song> allSong = getAllMediaSongtoArrayList();
            if(allSong != null && allSong.size() > 0){
                for(Song song : allSong){
                    if(song.Title.equals(title)){
                        result = song;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Filters on the file-based flag set while the list is read, so the result follows the files
     * present in /THANH_CA/music rather than the IsDownloaded column.
     */
    public static ArrayList<Song> getAllDownloadedSong(){
        ArrayList<Song> result = new ArrayList<Song>();
        ArrayList<Song> allSong = getAllMediaSongtoArrayList();

        for(Song song : allSong){
            if(song.IsDownload == 1){
                result.add(song);
            }
        }

        return result;
    }

    /**
     * The result follows the catalog's entry order, not Song order. An entry whose song is not a
     * media song is dropped, and a song listed twice appears twice. For example, catalog songIds 5
     * then 3 with media songs 3 and 5 give [5, 3].
     */
    public static ArrayList<Song> getAllMediaSongInCatalogToArraylist(int catalogId){
        ArrayList<Song> result = new ArrayList<Song>();

        if(catalogId > 0){
            ArrayList<CatalogSong> catalogSongs = CatalogSongRepository.getAllSongInCatalog(catalogId);

            if(catalogSongs != null && catalogSongs.size() > 0){
                ArrayList<Song> allSong = getAllMediaSongtoArrayList();

                if(allSong != null && allSong.size() > 0){
                    for (CatalogSong catalogSong : catalogSongs){
                        for(Song song : allSong){
                            if(song._id == catalogSong.songId){
                                result.add(song);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Matches the same way as getAllMediaSongInCatalogToArraylist, but finds the catalog by name.
     * An empty name returns an empty list.
     */
    public static ArrayList<Song> getAllMediaSongInCatalogToArraylistByCatalogName(String catalogName){
        ArrayList<Song> result = new ArrayList<Song>();

        if(!catalogName.equals("") && !TextUtils.isEmpty(catalogName)){
            ArrayList<CatalogSong> catalogSongs = CatalogSongRepository.getAllSongInCatalogByCatalogName(catalogName);

            if(catalogSongs != null && catalogSongs.size() > 0){
                ArrayList<Song> allSong = getAllMediaSongtoArrayList();

                if(allSong != null && allSong.size() > 0){
                    for (CatalogSong catalogSong : catalogSongs){
                        for(Song song : allSong){
                            if(song._id == catalogSong.songId){
                                result.add(song);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Lyric-song version of the by-name catalog lookup. The songs carry no verses;
     * getLyricSongByTitle adds them only for its match.
     */
    public static ArrayList<Song> getAllLyricSongInCatalogToArraylistByCatalogName(String catalogName){
        ArrayList<Song> result = new ArrayList<Song>();

        if(!catalogName.equals("") && !TextUtils.isEmpty(catalogName)){
            ArrayList<CatalogSong> catalogSongs = CatalogSongRepository.getAllSongInCatalogByCatalogName(catalogName);

            if(catalogSongs != null && catalogSongs.size() > 0){
                ArrayList<Song> allSong = getAllLyricSongtoArrayList();

                if(allSong != null && allSong.size() > 0){
                    for (CatalogSong catalogSong : catalogSongs){
                        for(Song song : allSong){
                            if(song._id == catalogSong.songId){
                                result.add(song);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Lyric-song version of getAllMediaSongInCatalogToArraylist, keyed by catalog id, with the
     * same ordering and duplicate behaviour.
     */
    public static ArrayList<Song> getAllLyricSongInCatalogToArraylist(int catalogId){
        ArrayList<Song> result = new ArrayList<Song>();

        if(catalogId > 0){
            ArrayList<CatalogSong> catalogSongs = CatalogSongRepository.getAllSongInCatalog(catalogId);

            if(catalogSongs != null && catalogSongs.size() > 0){
                ArrayList<Song> allSong = getAllLyricSongtoArrayList();

                if(allSong != null && allSong.size() > 0){
                    for (CatalogSong catalogSong : catalogSongs){
                        for(Song song : allSong){
                            if(song._id == catalogSong.songId){
                                result.add(song);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Matches playlist entries to media songs in playlist order. Each matched Song gets the
     * playlist row's own _id in PlaylistSongId, which is the entry's id rather than the song's.
     */
    public static ArrayList<Song> getAllSongInPlaylistToArraylist(int playlistId){
        ArrayList<Song> result = new ArrayList<Song>();

        if(playlistId > 0){
            ArrayList<PlaylistSong> playlistSongs = PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(playlistId);

            if(playlistSongs != null && playlistSongs.size() > 0){
                ArrayList<Song> allSong = getAllMediaSongtoArrayList();

                if(allSong != null && allSong.size() > 0){
                    for (PlaylistSong playlistSong : playlistSongs){
                        for(Song song : allSong){
                            if(song._id == playlistSong.songId){
                                song.PlaylistSongId = playlistSong._id;
                                result.add(song);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Opens the database explicitly because updateObjectInWhere works on the shared handle without
     * opening it, then closes it afterwards. The update's boolean result is not used, so an
     * unknown id changes no row and reports nothing.
     */
    public static void updateSongDownloadStatusById(int songId, int downloadStatus){
        if(songId > 0){
            ContentValues values = new ContentValues();
            values.put("IsDownloaded", downloadStatus);
            SQLITEREADER.openDatabase();
            String inWhere = "_id = " + songId;
            SQLITEREADER.updateObjectInWhere("Song", inWhere, values);
            SQLITEREADER.closeDatabase();
        }
    }

    public static void updateSongDownloadStatusByTitle(String songTitle, Boolean downloadStatus){
        if(!TextUtils.isEmpty(songTitle) && !songTitle.equals("")){
            ContentValues values = new ContentValues();
            values.put("IsDownloaded", downloadStatus);
            SQLITEREADER.openDatabase();
            // sqlEscapeString wraps the title in single quotes and doubles any inner quote, so
            // Rock's becomes 'Rock''s'. No wildcards are added, so LIKE compares the whole title,
            // ignoring ASCII case under SQLite's default LIKE, while a % or _ in the title still
            // acts as a wildcard.
            String inWhere = "Title LIKE " + DatabaseUtils.sqlEscapeString(songTitle);
            SQLITEREADER.updateObjectInWhere("Song", inWhere, values);
            SQLITEREADER.closeDatabase();
        }
    }

    /**
     * Brings the database in line with storage: each song seen as downloaded whose title is not
     * under key songTitle in SongManager's list gets IsDownloaded reset to 0. It never sets a song
     * to 1, and each song scans the whole storage list.
     */
    public static void updateSongDownloadStatusWhenDataChanged(){
        ArrayList<Song> allDownloadSong = SongRepository.getAllDownloadedSong();
        SongManager songManager = new SongManager();
        ArrayList<HashMap<String, String>> allSDCardSong = songManager.getAllDownloadedSong();

        for (Song song : allDownloadSong) {
            boolean isExisted = false;

            for (HashMap<String, String> hashMapSong : allSDCardSong) {
                if (song.Title.equals(hashMapSong.get("songTitle"))) {
                    isExisted = true;
                }
            }

            if (isExisted == false) {
                SongRepository.updateSongDownloadStatusById(song._id, 0);
            }
        }
    }

    /**
     * Both path and title must be non-empty. It deletes the file, clears the download flag by
     * title and passes the title to PlaylistSongRepository.DeleteAllSongFromPlaylistBySongTitle,
     * then returns true without checking any of these outcomes.
     */
    public static boolean deleteSingleSongInSDCard(String songPath, String songTitle){
        boolean result = false;
        if(!TextUtils.isEmpty(songPath) && !songPath.equals(""))
        if(!TextUtils.isEmpty(songTitle) && !songTitle.equals("")) {
            Utilities.deleteFile(songPath);
            SongRepository.updateSongDownloadStatusByTitle(songTitle, false);
            PlaylistSongRepository.DeleteAllSongFromPlaylistBySongTitle(songTitle);
            result = true;
        }
        return result;
    }

    /**
     * Relies on each Song's Path, which the readers in this class do not set, so the caller must
     * supply it. Entries with an empty Path or Title are skipped inside deleteSingleSongInSDCard.
     */
    public static void deleteAllSongInSDCard(ArrayList<Song> allDowloadedSongList){
        if(allDowloadedSongList != null && allDowloadedSongList.size() > 0){
            for(Song song : allDowloadedSongList){
                String songPath = song.Path;
                String songTitle = song.Title;
                deleteSingleSongInSDCard(songPath, songTitle);
            }
        }
    }

}
