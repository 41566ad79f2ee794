/*
 * Defines the contracts that link a song-list screen, its presenter and its model. The view passes
 * its root view plus a catalog id, catalog name or playlist id to the presenter. The presenter
 * loads SongObj lists or SongDetailsObj entries through the model and hands the results back
 * through the view interface. Many of these calls declare JSONException, so callers must handle
 * it.
 */
package drarano.project.hymns.app.Song.List;

import android.content.Context;
import android.view.View;

import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;

import java.util.ArrayList;

import org.json.JSONException;

public class MVP_SongList {

    /**
     * These are the actions the view forwards to the presenter. They build one of four list kinds
     * (online, offline, lyric or playlist) and handle taps, downloads and deletions.
     */
    interface ProvidedPresenterOps{

        void onCreateOnlineView(View rootView, String catalogId, AudioType type) throws JSONException;

        void onCreateOfflineView(View rootView, String catalogName) throws JSONException;

        void onCreateLyricView(View rootView, String catalogId) throws JSONException;

        void onCreatePlaylistView(View rootView, int playlistId);

        void onClickDownloadAtItem(int position, AudioType type, String catalogName) throws JSONException;

        void onClickDeleteContextItem(int position);

        void onClickSongItem(int position) throws JSONException;

        /**
         * Both submit methods return a boolean. One is keyed by song name in the download folder
         * and the other by playlist song id.
         */
        boolean onSubmitAlertToDeleteSongInDownloadFolder(String songName);

        boolean onSubmitAlertToDeleteSongInPlaylist(int playlistSongId);
        
    }

    /**
     * Each list getter reads one source and returns an ArrayList of SongObj, while the remove
     * methods report their outcome as a boolean.
     */
    interface ProvidedModelOps {

        SongDetailsObj getDownloadSongDetailName(String catalogName, String songName) throws JSONException;

        ArrayList<SongObj> getAllSongInOnlineCataLogById(String catalogId, AudioType type) throws JSONException;

        ArrayList<SongObj> getAllSongInOfflineCatalogByName(String catalogName) throws JSONException;

        ArrayList<SongObj> getAllSongLyricByCatalogId(String catalogId) throws JSONException;

        ArrayList<SongObj> getAllSongInPlaylistById(int playlistId);

        SongDetailsObj getSongDetailById(String catalogId, int songId) throws JSONException;

        boolean removeOfflineSongByName(String songId, String foldername);

        boolean removeSongFromPlaylistByPlaylistSongId(int playlistSongId);

        SongDetailsObj getSongDetailFromPlaylistByName(int playlistId, String songName) throws JSONException;

        boolean removeSongFromStorage(String foldername, String songName);

        void downloadSong(SongDetailsObj obj, AudioType audioType, String catalogName);
    }


    /**
     * Only this contract is public, so code outside the package can implement or hold the view.
     * refreshPlaylistAfterAddSong also takes the number of songs just added.
     */
    public interface RequiredViewOps {

        Context getAppContext();

        Context getActivityContext();

        void loadOnlineSongListData(View rootView, ArrayList<SongObj> list);

        void loadOfflineSongListData(View rootView, ArrayList<SongObj> list);

        void playSong(SongDetailsObj song,int position) throws JSONException;

        void refreshPlaylistAfterDeleteSong(ArrayList<SongObj> songList);

        void refreshPlaylistAfterAddSong(ArrayList<SongObj> songList, int countNewSongAddToPlaylist);

        void showToastWithMessage(String msg);

        void showAlertRemoveSongInPlaylist(int playlistSongId);
    }

    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getAppContext();
    }
}
