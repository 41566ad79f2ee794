package drarano.project.hymns.dataprovider;

import android.content.Context;
import android.util.Log;

import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.HtmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class user to manage the song details information
 */
public class SongDetailsProvider {
	
	/**
	 * Used to locate the app's files directory and to resolve catalog ids by name.
	 */
	private Context mContext;
	
	// Declare key of JSON data for song details
	private static String KEY_ID = "id";
	private static String KEY_CAT_TOP = "cat_top";
	private static String KEY_CAT_SUB = "cat_sub";
	private static String KEY_NAME = "name";
	private static String KEY_SONG_WRITER = "songwriter";
	private static String KEY_COMPOSER = "composer";
	private static String KEY_LYRIC = "lyric";
	private static String KEY_AUDIO = "audio";
	private static String KEY_BEAT = "beat";
	private static String KEY_SHEET = "sheet";
	private static String KEY_PPT = "ppt";
	
	/**
	 * Constructor
	 * @param context
	 */
	public SongDetailsProvider(Context context){
		mContext = context;
	}
	
	/**
	 * This function used to get the SongDetailsObj of the song in catalog with the song id  
	 * @param catalogId - String value. This value is get from the CatalogProvider
	 * @param songId - A number song id . You can easy get this value depends on the position of the song in a catalog
	 * @return The SongDetailsObj object if this song exist in the catalog.
	 * @throws JSONException
	 */
	public SongDetailsObj getSongDetailsInCatalogWithId(String catalogId, int songId) throws JSONException{
		// Build the path of the catalog details file
		String jsonFilePath = mContext.getFilesDir().toString() + "/THANH_CA" + File.separator + catalogId + "-Details.txt";
		// The details file lives at <filesDir>/THANH_CA/<catalogId>-Details.txt. When no content
		// is read, the method returns null without parsing. Any entry that reaches the matching
		// branch must have all ten keys, or getString throws a JSONException.
		String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
		
		// Get all song in catalog
		if(jsonString != null){
			// Get JSON Array data from the String
			JSONArray arrayAllSongJSON = new JSONArray(jsonString);
			
			// Read data of each song in the JSON Array
			for(int i=1; i <= arrayAllSongJSON.length(); i++){
				// Get JSON Object for each song in catalog
				JSONObject songObj = arrayAllSongJSON.getJSONObject(i-1);
				
				// Get the id from the JSON Object
				int id = songObj.getInt(KEY_ID);
				
				// Matches on the "id" field of the entry, not on its position in the array. The
				// first entry with that id wins.
				if(id==songId){
					//Get song details information data
					String cat_top = songObj.getString(KEY_CAT_TOP);
					String cat_sub = songObj.getString(KEY_CAT_SUB);
					String name = songObj.getString(KEY_NAME);
					String songwriter = songObj.getString(KEY_SONG_WRITER);
					String composer = songObj.getString(KEY_COMPOSER);
					String lyric = songObj.getString(KEY_LYRIC);
					String audio = songObj.getString(KEY_AUDIO);
					String beat = songObj.getString(KEY_BEAT);
					String sheet = songObj.getString(KEY_SHEET);
					String ppt = songObj.getString(KEY_PPT);
					
					// Build a SongDetailsObj object
					SongDetailsObj obj = new SongDetailsObj();
					
					// Pads the id to three digits so every title starts with a fixed-width number
					// and a space, e.g. 7 gives "007", 42 gives "042", 123 gives "123". The name
					// lookups depend on this width when they strip the prefix.
					String songTitle;
					if(songId < 10){
						songTitle = "00" + songId;
					}
					else if(songId < 100){
						songTitle = "0" + songId;
					}
					else{
						songTitle = songId + "";
					}
					
					songTitle += " " + name;
					
					obj.set_id(songId);
					obj.setCat_top(cat_top);
					obj.setCat_sub(cat_sub);
					// The HTML is stripped from the whole title after the number prefix is added.
					// The name-based lookup strips the name before building the title instead.
					obj.setName(HtmlUtil.stripHtml(songTitle));
					obj.setSongwriter(songwriter);
					obj.setComposer(composer);
					obj.setLyric(lyric);
					obj.setAudioUrl(audio);
					obj.setBeatUrl(beat);
					obj.setSheetUrl(sheet);
					obj.setPptUrl(ppt);
				
					return obj;
				}
			}
		}
		
		return null;
	}
    
	/**
	 * This function used to get the SongDetailsObj of the song in catalog with the song name  
	 * @param catalogId - String value. This value is get from the CatalogProvider
	 * @param songName - The song name without the number prefix
	 * @return The SongDetailsObj object if this song exist in the catalog.
	 * @throws JSONException
	 */
	public SongDetailsObj getSongDetailsInCatalogWithName(String catalogId, String songName) throws JSONException{
		// Build the path of the catalog details file
		String jsonFilePath = mContext.getFilesDir().toString() + "/THANH_CA" + File.separator + catalogId + "-Details.txt";
		String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
		
		// Get all song in catalog
		if(jsonString != null){
			// Get JSON Array data from the String
			JSONArray arrayAllSongJSON = new JSONArray(jsonString);
			
			// Read data of each song in the JSON Array
			for(int i=1; i <= arrayAllSongJSON.length(); i++){
				String numberStr = i + "";
				
				// Get JSON Object for each song in catalog
				JSONObject songObj = arrayAllSongJSON.getJSONObject(i-1);
				
				//Get name
				String name = songObj.getString(KEY_NAME);
				
				// Strip the HTML from the name
				String pureName = HtmlUtil.stripHtml(name);
				
				// The comparison ignores case and uses the HTML-stripped name, so "<b>Name</b>" in
				// the file matches "name". The first matching entry in array order is returned.
				if(pureName.toLowerCase().equals(songName.toLowerCase())){
					int id = songObj.getInt(KEY_ID);
					//Get song details information data
					String cat_top = songObj.getString(KEY_CAT_TOP);
					String cat_sub = songObj.getString(KEY_CAT_SUB);
					String songwriter = songObj.getString(KEY_SONG_WRITER);
					String composer = songObj.getString(KEY_COMPOSER);
					String lyric = songObj.getString(KEY_LYRIC);
					String audio = songObj.getString(KEY_AUDIO);
					String beat = songObj.getString(KEY_BEAT);
					String sheet = songObj.getString(KEY_SHEET);
					String ppt = songObj.getString(KEY_PPT);
					
					// Build a SongDetailsObj object
					SongDetailsObj obj = new SongDetailsObj();
					
					String songTitle;
					if(id < 10){
						songTitle = "00" + id;
					}
					else if(id < 100){
						songTitle = "0" + id;
					}
					else{
						songTitle = id + "";
					}
					
					songTitle += " " + pureName;
					
					obj.set_id(id);
					obj.setCat_top(cat_top);
					obj.setCat_sub(cat_sub);
					obj.setName(songTitle);
					obj.setSongwriter(songwriter);
					obj.setComposer(composer);
					obj.setLyric(lyric);
					obj.setAudioUrl(audio);
					obj.setBeatUrl(beat);
					obj.setSheetUrl(sheet);
					obj.setPptUrl(ppt);
				
					return obj;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * This function used to get the SongDetailsObj (with audio path) of the song in catalog with the song name (Got in playlist, download sonf folder) 
	 * @param catalogName - String value. This value can get from the playlist
	 * @param songName - song name (with song id = song order)
	 * @return The SongDetailsObj object if the audio file (of this song) exist in the file folder.
	 * @throws JSONException
	 */
	public SongDetailsObj getDownloadSongDetailsInCatalogWithId(String catalogName, String songName) throws JSONException{
		// Get catalog Id
		String catalogId = CatalogProvider.getCatalogIdFromCatalogName(mContext, catalogName);
		
		// Find in download folder
		File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER +"/"+catalogName);
		File[] files = home.listFiles(new FileExtensionFilter());
		if (files != null && files.length > 0) {
		    for (File file : files) {
		        // Get audio url
		        String audio = file.getPath();
		        
		        // The filter only accepts names ending in ".mp3" or ".MP3", so the name always has
		        // at least four characters and cutting the last four removes just the extension,
		        // e.g. "005 Name.mp3" becomes "005 Name".
		        String onlySongName = file.getName().substring(0, file.getName().length()-4);
		        
		        if(onlySongName.trim().equals(songName.trim()))
		        {
		        	//Get pure name
		        	String pureName = songName.substring(4);
		        	
		        	Log.d("HYMNS_LOG", "CATALOG: " + catalogId + " - SONG: " + onlySongName);
		        	
		        	// The song name is expected to carry the three-digit prefix and a space built
		        	// by the title code below, so dropping the first four characters gives the
		        	// bare name, e.g. "005 Name" becomes "Name". The catalog entry is then looked
		        	// up by that name.
		        	SongDetailsObj songDetailsObj = getSongDetailsInCatalogWithName(catalogId, pureName);
		        	if(songDetailsObj != null){
		        		// The returned object carries the path of the local mp3 file in place of
		        		// the catalog's audio value.
		        		songDetailsObj.setAudioUrl(audio);
		        	}
		        	// Returns on the first file whose name matches, even when the catalog has no
		        	// entry for it.
		        	return songDetailsObj;
		        }
		    }
		}
		
		return null;
	}
	
	/**
	 * This function used to get list SongDetailsObj of the downloaded song in all catalog downloaded
	 * @return A list of SongDetailsObj
	 */
	public ArrayList<SongDetailsObj> getAllSongDetailsInAllDownloadedFolder(){
		ArrayList<SongDetailsObj> result = new ArrayList<SongDetailsObj>();
		
		// Get all sub folder in root folder (download folder)
		String[] allFolder = FileManager.getAllSubFolderInRootFolderFromExternalStorage();
		
		// Array lists to contain all downloaded catalog
		ArrayList<CatalogPlaylist> allDownloadedCatalog = new ArrayList<CatalogPlaylist>();
		
		// Get all catalog to arraylist
		ArrayList<CatalogPlaylist> catalogs = CatalogProvider.GetAllCatalogToArrayList(mContext);
		
		for (CatalogPlaylist catalog : catalogs) {
			for (int i = 0; i < allFolder.length; i++) {
				// A catalog counts as downloaded when its trimmed name equals the trimmed name of
				// a download folder.
				if(catalog.Name.trim().equals(allFolder[i].trim())){
					allDownloadedCatalog.add(catalog);
				}
			}
		}
		
		//Get all download catalog
		if(allDownloadedCatalog != null && allDownloadedCatalog.size() > 0){
			// Get the song in above downloaded catalog
			for (CatalogPlaylist catalog : allDownloadedCatalog) {
				// The results are concatenated in the order of the catalog list, not the order of
				// the folders.
				result.addAll(getAllDownloadSongDetailsInCatalogFolder(catalog.Name));
			}
		}
		
		return result;
	}
	
	/**
	 * This function used to get list SongDetailsObj of the downloaded song in catalog downloaded
	 * @param catalogName - The name of catalog need to get song
	 * @return A list of SongDetailsObj
	 */
	public ArrayList<SongDetailsObj> getAllDownloadSongDetailsInCatalogFolder(String catalogName){	
		ArrayList<SongDetailsObj> songList = new ArrayList<SongDetailsObj>();
		
		File home = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER +"/"+catalogName);
		File[] files = home.listFiles(new FileExtensionFilter());
		if (files != null && files.length > 0) {
		    for (File file : files) {
		    	// Only the name, without its extension, and the local path are set. The other
		    	// fields keep the defaults of SongDetailsObj.
		    	String songTitle = file.getName().substring(0, file.getName().length()-4);
		    	
		    	SongDetailsObj downloadedSong = new SongDetailsObj();
		    	downloadedSong.setName(songTitle);
		    	downloadedSong.setAudioUrl(file.getPath());
		    			    	
		    	songList.add(downloadedSong);
		    }
		}
		
		return songList;
	}
	
	/**
	 * This function was used to get lyric of the song in the catalog
	 * @param catalogId - String catalog id
	 * @param songId - The id of the song in catalog (song order in the catalog)
	 * @return 
	 * 			+ String lyric - lyric of the song
	 * 			+ Empty string if have no lyric found
	 * @throws JSONException
	 */
	public String getLyricForSong(String catalogId, int songId) throws JSONException{
		SongDetailsObj songDetailsObj = getSongDetailsInCatalogWithId(catalogId, songId);
		
		if(songDetailsObj != null)
			return songDetailsObj.getLyric();
		
		// An empty string rather than null is returned when the song is not in the catalog.
		return "";
	}
	
	/**
	 * This function was used to get lyric for the downloaded song
	 * @param songPath - The path of the downloaded song
	 * @param songTitle - Title of the downloaded song
	 * @return 
	 * 			+ String lyric - lyric of the song
	 * 			+ Empty string if have no lyric found
	 * @throws JSONException
	 */
	public String getLyricForSongInPlaylist(String songPath, String songTitle) throws JSONException{
		// A null or empty path gives an empty string, the same result as an unknown song.
		if(songPath != null && !songPath.equals("")){
			// Split the Path to get catalog name
			String[] arrayPath = songPath.split("/");
			
			// Catalog name is the second element from the end
			int position = arrayPath.length - 2;
			
			// Catalog name
			String catalogName = arrayPath[position];
			
			// The catalog name is taken from the parent folder of the file, e.g. ".../CatalogA/005
			// Name.mp3" gives "CatalogA".
			Log.d("HYMNS_LOG", "CATALOG NAME: " + catalogName);
			
			// Get song name without the number prefix
			String pureName = songTitle.substring(4);
			
			// Get catalog Id from catalog name
			String catalogId = CatalogProvider.getCatalogIdFromCatalogName(mContext, catalogName);
			
			Log.d("HYMNS_LOG", "CATALOG Id: " + catalogId);
			Log.d("HYMNS_LOG", "SONG NAME: " + songTitle);
			
			// Get song details
			SongDetailsObj songDetailsObj = getSongDetailsInCatalogWithName(catalogId, pureName);
			
			if(songDetailsObj == null)
				return "";
			
			Log.d("HYMNS_LOG", "SONG LYRIC: " + songDetailsObj.getName());
			
			// Return lyric
			return songDetailsObj.getLyric();
		}
		else{
			return "";
		}
	}
	
	/**
	 * This function used to check the song name exist in the catalog
	 * @param catalogName - The name of the catalog to check
	 * @param songName - The name of the song need to check
	 * @return TRUE if the song exist in the catalog, FALSE otherwise
	 * @throws JSONException 
	 */
	public boolean checkSongInCatalogWithName(String catalogName, String songName) throws JSONException{
		// Get catalog id from name
		String catalogId = CatalogProvider.getCatalogIdFromCatalogName(mContext, catalogName);
		
		// Build the path of the catalog details file
		String jsonFilePath = mContext.getFilesDir().toString() + "/THANH_CA" + File.separator + catalogId + "-Details.txt";
		String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
		
		// Get all song in catalog
		if(jsonString != null){
			// Get JSON Array data from the String
			JSONArray arrayAllSongJSON = new JSONArray(jsonString);
			
			// Read data of each song in the JSON Array
			for(int i=1; i <= arrayAllSongJSON.length(); i++){
				String numberStr = i + "";
				
				// Get JSON Object for each song in catalog
				JSONObject songObj = arrayAllSongJSON.getJSONObject(i-1);
				
				//Get name
				String name = songObj.getString(KEY_NAME);
				
				// Strip the HTML from the name
				String pureName = HtmlUtil.stripHtml(name);
				
				// Uses the same case-insensitive, HTML-stripped match as the name lookup, so both
				// agree on which songs exist.
				if(pureName.toLowerCase().equals(songName.toLowerCase())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * This sub class help to filter in find all mp3 file in the download folder
	 *
	 */
	static class FileExtensionFilter implements FilenameFilter {
	    @Override
	    public boolean accept(File dir, String name) {
	        // Only an all-lowercase or all-uppercase extension is accepted, so a name such as
	        // "x.Mp3" is skipped.
	        return (name.endsWith(".mp3") || name.endsWith(".MP3"));
	    }
	}
}
