/*
 * Matches downloaded .mp3 files on external storage to songs in the song and catalog repositories,
 * building lists of titles and paths. A file's title is its name minus the last four characters,
 * which the filter ensures are the extension. Files with no matching database song are left out.
 * Lookups that find a match also mark that song as downloaded in the repository, so listing
 * folders writes to the database.
 */
package drarano.project.hymns.utils;

import android.text.TextUtils;

import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.datamodel.Song;
import drarano.project.hymns.repository.CatalogRepository;
import drarano.project.hymns.repository.SongRepository;
import drarano.project.hymns.setting.SystemSetting;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SongManager {
    /**
     * getPlayList clears and refills this list on each call.
     */
    ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    
    /**
     * Counts .mp3 files in one catalog folder under the download root, or returns 0 when the
     * folder does not exist.
     */
    public int getFileNumberInFolder(String folderName){
    	File file = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + folderName);
    	return file.exists() ? file.listFiles(new FileExtensionFilter()).length : 0;
    }
    
    /**
     * Scans only the root download folder and compares titles exactly, without trimming; each file
     * yields at most one entry because the inner loop stops at the first matching song.
     */
    public ArrayList<HashMap<String, String>> getPlayList(){
    	File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER);
    	ArrayList<Song> allSong = SongRepository.getAllMediaSongtoArrayList();
    	songsList.clear();
    	File[] files = home.listFiles(new FileExtensionFilter());
    	if (files != null && files.length > 0) {
    	    for (File file : files) 
    	    {
    	    	// Strips the four-character extension: "Hymn 12.mp3" becomes "Hymn 12".
    	    	String songTitle = file.getName().substring(0, (file.getName().length() - 4));
    	    	
    	    	//check if a downloaded song exists in database songs, then update its download status
    	    	for (Song song : allSong){
    	    		if (song.Title.equals(songTitle)){
    	    			HashMap<String, String> downloadedSong = new HashMap<String, String>();
    	    			downloadedSong.put("songTitle", songTitle);
            	        downloadedSong.put("songPath", file.getPath());
            	        songsList.add(downloadedSong);
            	        // Only songs still flagged 0 are written, so repeated scans do not rewrite
            	        // rows already marked downloaded.
            	        if (song.IsDownload == 0)
            	        	SongRepository.updateSongDownloadStatusById(song._id, 1);
    	    			break;
    	    		}
    	    	}
    	     }
    	}
        return songsList;
    }
    
    public ArrayList<Song> getAllSongInAllDownloadedFolder(){
    	ArrayList<Song> result = new ArrayList<Song>();
    	String[] allFolder = FileManager.getAllSubFolderInRootFolderFromExternalStorage();
    	
    	ArrayList<CatalogPlaylist> allDownloadedCatalog = new ArrayList<CatalogPlaylist>();
    	ArrayList<CatalogPlaylist> catalogs = CatalogRepository.GetAllCatalogToArrayList();
    	// A catalog is kept when its trimmed name equals a subfolder's trimmed name; one that
    	// matches several folders is added once per match.
    	for (CatalogPlaylist catalog : catalogs){
    		for (int i=0; i<allFolder.length; i++){
    			if (catalog.Name.trim().equals(allFolder[i].trim()))
    				allDownloadedCatalog.add(catalog);
    		}
    	}
    	
    	if (allDownloadedCatalog != null &&  allDownloadedCatalog.size()> 0){
    		for (CatalogPlaylist catalog : allDownloadedCatalog){
    			result.addAll(getAllSongInCatalogFolder(catalog.Name));
    		}
    	}
    	return result;
    }
    
    /**
     * Unlike getPlayList, this trims both titles before comparing, and each result carries the
     * database id, the file's title and its path.
     */
    public static ArrayList<Song> getAllSongInCatalogFolder(String folderName){
    	ArrayList<Song> songList = new ArrayList<Song>();
    	File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + folderName);
    	ArrayList<Song> allSong = SongRepository.getAllMediaSongInCatalogToArraylistByCatalogName(folderName);
    	File[] files = home.listFiles(new FileExtensionFilter());
    	if (files != null && files.length > 0) {
    	    for (File file : files) 
    	    {
    	    	String songTitle = file.getName().substring(0, (file.getName().length() - 4));
    	    	
    	    	//check if a downloaded song exists in database songs, then update its download status
    	    	for (Song song : allSong){
    	    		if (!song.Title.trim().equals(songTitle.trim()))
    	    			continue;
    	    		
    	    		Song downloadedSong = new Song();
    	    		downloadedSong._id = song._id;
    	    		downloadedSong.Title = songTitle;
    	    		downloadedSong.Path = file.getPath();
    	    		songList.add(downloadedSong);
    	    		if (song.IsDownload == 0)
    	    			SongRepository.updateSongDownloadStatusById(song._id, 1);
    	    		break;
    	    	}
    	     }
    	}
    	return songList;
    }
    
    /**
     * Returns the file path of the song with this id in the given catalog folder, or an empty
     * string for a non-positive id, an empty folder name or no match; the scan also updates
     * download flags.
     */
    public String GetSongPathInDownloadCatalogFolder(int songId, String folderName){
    	String result ="";
    	if (songId <=0 || TextUtils.isEmpty(folderName) || folderName.equals(""))
    		return result;
    	ArrayList<Song> allSong = getAllSongInCatalogFolder(folderName);
    	for (Song song : allSong){
    		if (song._id == songId){
    			result = song.Path;
    			break;
    		}
    	}
    	return result;
    }

    /**
     * Lists titles of .mp3 files in the root folder only, with no path and no database lookup or
     * update.
     */
    public ArrayList<HashMap<String, String>> getAllDownloadedSong(){
    	File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER);
    	ArrayList<HashMap<String, String>> downloadedSongList = new ArrayList<HashMap<String, String>>();
    	File[] files = home.listFiles(new FileExtensionFilter());
    	if (files != null && files.length > 0) {
    	    for (File file : files) 
    	    {
    	    	String songTitle = file.getName().substring(0, (file.getName().length() - 4));
    	    	
			HashMap<String, String> downloadedSong = new HashMap<String, String>();
			downloadedSong.put("songTitle", songTitle);
			downloadedSongList.add(downloadedSong);
    	    }
    	}
    	return downloadedSongList;
    }
    
    /**
     * Class to filter files which are having .mp3 extension
     * */
    static class FileExtensionFilter implements FilenameFilter {
        /**
         * Only these two exact spellings pass, so a name such as "song.Mp3" is rejected.
         */
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }
}
