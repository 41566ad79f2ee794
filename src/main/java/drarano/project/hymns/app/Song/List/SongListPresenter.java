/*
 * Presenter between a song-list view and its model. One of four create methods picks a source
 * (online catalog, downloaded catalog, playlist or lyric catalog), records which one in audioType
 * along with that source's key, fetches the songs from the model and hands them to the view. Later
 * item clicks and downloads index into the same stored songList and reuse the stored key, so
 * setModel and then a create method must run before any click handler. The delete callbacks pass
 * straight through to the model and return its boolean result.
 */
package drarano.project.hymns.app.Song.List;

import android.content.Context;
import android.util.Log;
import android.view.View;

import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;

import java.util.ArrayList;

import org.json.JSONException;

public class SongListPresenter implements MVP_SongList.ProvidedPresenterOps,
        MVP_SongList.RequiredPresenterOps {
    //View reference
    private MVP_SongList.RequiredViewOps mView;
    //Model reference
    private MVP_SongList.ProvidedModelOps mModel;
    /**
     * Key for the online and lyric sources; onClickDownloadAtItem also looks songs up by it.
     */
    private String catalogId;
    /**
     * Records which create method ran last; onClickSongItem branches on it to choose the detail
     * lookup.
     */
    private AudioType audioType;
    /**
     * Folder name of a downloaded catalog, used by DOWNLOAD clicks and by the storage delete.
     */
    private String catalogName;
    private int playlistId;
    /**
     * Last loaded list; click positions from the view index straight into it, so they must follow
     * its order.
     */
    private ArrayList<SongObj> songList;

    //Constructor
    public SongListPresenter(MVP_SongList.RequiredViewOps mView) {
        this.mView = mView;
    }

    /**
     * Set the Model instance
     */
    public void setModel(MVP_SongList.ProvidedModelOps model) throws JSONException {
        this.mModel = model;
    }

    @Override
    public void onCreateOnlineView(View rootView, String catalogId, AudioType audioType) throws JSONException {
        this.audioType = audioType;
        this.catalogId = catalogId;

        // audioType is kept as given (for example ONLINE_SINGER), so clicks fall through to the
        // id-based branch of onClickSongItem.
        songList = mModel.getAllSongInOnlineCataLogById(catalogId, audioType);
        Log.d("HYMNS_LOG", "SELECTED CATALOG: " + catalogId);

        mView.loadOnlineSongListData(rootView, songList);
    }

    @Override
    public void onCreateOfflineView(View rootView, String catalogName) throws JSONException {
        this.audioType = AudioType.DOWNLOAD;
        this.catalogName = catalogName;

        songList = mModel.getAllSongInOfflineCatalogByName(catalogName);

        // The offline loader on the view is shared by the downloaded, playlist and lyric sources.
        mView.loadOfflineSongListData(rootView, songList);
    }

    @Override
    public void onCreatePlaylistView(View rootView, int playlistId) {
        this.audioType = AudioType.PLAYLIST;
        this.playlistId = playlistId;

        songList = mModel.getAllSongInPlaylistById(playlistId);
        mView.loadOfflineSongListData(rootView, songList);
    }

    @Override
    public void onCreateLyricView(View rootView, String catalogId) throws JSONException {
        // LYRIC is neither DOWNLOAD nor PLAYLIST, so its clicks resolve by catalog id and song
        // _id, as online ones do.
        audioType = AudioType.LYRIC;
        this.catalogId = catalogId;
        songList = mModel.getAllSongLyricByCatalogId(catalogId);

        mView.loadOfflineSongListData(rootView, songList);
    }

    @Override
    public void onClickSongItem(int position) throws JSONException {
        SongDetailsObj songDetailsObj;

        // Downloaded and playlist songs are found by name inside their folder or playlist; every
        // other type by catalogId plus the song's _id.
        if (audioType == AudioType.DOWNLOAD) {
            Log.d("HYMNS_LOG", "SELECT DOWNLOAD ---");
            songDetailsObj = mModel.getDownloadSongDetailName(catalogName, songList.get(position).getName());
        } else if (audioType == AudioType.PLAYLIST) {
            songDetailsObj = mModel.getSongDetailFromPlaylistByName(playlistId, songList.get(position).getName());
        } else {
            songDetailsObj = mModel.getSongDetailById(catalogId, songList.get(position).get_id());
        }
        // A null result means the lookup failed, and the user gets a toast instead of playback.
        if (songDetailsObj != null) {
            Log.d("HYMNS_LOG", "CATALOG: " + catalogId);
            Log.d("HYMNS_LOG", "SELECTED SONG: " + songDetailsObj.getName());
            mView.playSong(songDetailsObj, position);
        } else {
            String message = "Lỗi. Không phát được bài hát";
            mView.showToastWithMessage(message);
        }
    }

    @Override
    public void onClickDeleteContextItem(int position) {
        // Only asks the view to confirm; the removal itself happens when the view calls
        // onSubmitAlertToDeleteSongInPlaylist.
        mView.showAlertRemoveSongInPlaylist(position);
    }

    @Override
    public void onClickDownloadAtItem(int position, AudioType audioType, String folderPath) throws JSONException {
        // Always resolves through catalogId, so it depends on an online or lyric create call
        // having set that field.
        SongDetailsObj songDetails = mModel.getSongDetailById(catalogId, songList.get(position).get_id());
        mModel.downloadSong(songDetails, audioType, folderPath);
    }

    @Override
    public boolean onSubmitAlertToDeleteSongInPlaylist(int playlistSongId) {
        return mModel.removeSongFromPlaylistByPlaylistSongId(playlistSongId);
    }

    @Override
    public boolean onSubmitAlertToDeleteSongInDownloadFolder(String songTitle) {
        // catalogName comes from onCreateOfflineView, so this only has a folder to work in after
        // that call.
        return mModel.removeSongFromStorage(catalogName, songTitle);
    }

    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }
}
