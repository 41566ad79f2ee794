/*
 * Fetches song lists and song details for the presenter from the song providers and the playlist
 * repository, and starts single-song downloads. The presenter is stored at construction, and both
 * providers are built from its activity context at that time. Online lists pick the singer or beat
 * source by audio type. Downloaded songs are found by catalog folder and song name, and playlist
 * songs by playlist id. downloadSong checks storage, folder, connection and an existing file
 * before it starts an asynchronous download task.
 */
package drarano.project.hymns.app.Song.List;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import drarano.project.hymns.adapter.DownloadFileTask;
import drarano.project.hymns.dataprovider.SongDetailsProvider;
import drarano.project.hymns.dataprovider.SongProvider;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.repository.ManageSongPlaylistRepository;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONException;

public class SongListModel implements MVP_SongList.ProvidedModelOps {
    private MVP_SongList.RequiredPresenterOps mPresenter;

    private SongProvider songProvider;
    private SongDetailsProvider songDetailsProvider;

    public SongListModel(MVP_SongList.RequiredPresenterOps presenter) {
        mPresenter = presenter;

        songProvider = new SongProvider(mPresenter.getActivityContext());
        songDetailsProvider = new SongDetailsProvider(mPresenter.getActivityContext());
    }

    @Override
    public ArrayList<SongObj> getAllSongInOnlineCataLogById(String id, AudioType audioType) throws JSONException {
        // Only ONLINE_SINGER reads singer songs. Every other type, not just ONLINE_BEAT, reads
        // beat songs.
        return (audioType == AudioType.ONLINE_SINGER)?
                songProvider.getAllSingerSongWithCatalogId(id) :
                songProvider.getAllBeatSongWithCatalogId(id);
    }

    @Override
    public ArrayList<SongObj> getAllSongInOfflineCatalogByName(String catalogName) throws JSONException {
        return songProvider.getAllDownloadedSongInCatalogFolder(catalogName);
    }

    @Override
    public ArrayList<SongObj> getAllSongInPlaylistById(int id) {
        return ManageSongPlaylistRepository.getAllSongObjInPlaylistByPlaylistId(id);
    }

    @Override
    public  ArrayList<SongObj> getAllSongLyricByCatalogId(String id) throws JSONException {
        return songProvider.getAllSongWithCatalogId(id);
    }

    @Override
    public SongDetailsObj getSongDetailById(String catalogId,int songId) throws JSONException {
        return songDetailsProvider.getSongDetailsInCatalogWithId(catalogId,songId);
    }

    @Override
    public SongDetailsObj getSongDetailFromPlaylistByName(int playlistId,String song_name) throws JSONException {
        SongDetailsObj songDetailsObj =
                ManageSongPlaylistRepository.getSongInPlaylistByName(playlistId,song_name);

        // The lyric is fetched only when the playlist lookup found the song: the lookup answers a
        // missing song or file with an empty object, without a path. A missing song is returned
        // as null.
        if ( songDetailsObj.getAudioUrl() != null )
            songDetailsObj.setLyric(songDetailsProvider.getLyricForSongInPlaylist(songDetailsObj.getAudioUrl(), song_name));
        else
            songDetailsObj = null;

        return songDetailsObj;
    }

    @Override
    public SongDetailsObj getDownloadSongDetailName(String catalogName_saveFolder,String song_name) throws JSONException {
        return songDetailsProvider.getDownloadSongDetailsInCatalogWithId(catalogName_saveFolder,song_name);
    }

    @Override
    public boolean removeOfflineSongByName(String catalogName_saveFolder,String songName) {
        return false;
    }

    @Override
    public boolean removeSongFromPlaylistByPlaylistSongId(int playlistSongId) {
        // The boolean comes from the repository and is handed back to the presenter unchanged.
        return ManageSongPlaylistRepository.DeleteASongFromPlaylistByPlaylistSongId(playlistSongId);
    }

    @Override
    public boolean removeSongFromStorage(String catalogName_saveFolder,String songName) {
        // Deletes the file from external storage by folder and song name, with no playlist lookup.
        return SongProvider.deleteSingleSongInSDCard(catalogName_saveFolder,songName);
    }

    /**
     * Each failed check shows its own toast or dialog and returns without downloading.
     */
    @Override
    public void downloadSong(SongDetailsObj downloadSong, AudioType audioType,String catalogName_saveFolder) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            if (FileManager.checkAndCreateFolderInExtenalDownloadRootFolder(catalogName_saveFolder) == true)
            {
                if (Utilities.hasConnection(mPresenter.getActivityContext()))
                {
                    String url;
                    String songName = downloadSong.getName();
                    // Singer downloads take the audio URL. Every other type takes the beat URL.
                    if ( audioType == AudioType.ONLINE_SINGER) {
                        url = downloadSong.getAudioUrl();
                    }
                    else {
                        url = downloadSong.getBeatUrl();
                    }

                    Log.d("HYMNS_LOG","DOWNLOAD PATH: " + url);

                    // A file with the same song name skips the download. For example, song "A" in
                    // folder "F" is skipped when F/A.mp3 already exists.
                    if (!FileManager.checkFileInRootFolderExternalStorage(catalogName_saveFolder, songName + ".mp3"))
                    {
                        Toast.makeText(mPresenter.getActivityContext(), "Đang tải bài hát: " + songName, Toast.LENGTH_SHORT).show();

                        String savePath = SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + catalogName_saveFolder;
                        Log.d("HYMNS_LOG","SAVE PATH: " + savePath);

                        DownloadFileTask downloadFileTask = new DownloadFileTask();
                        // The download runs asynchronously, so this method returns before it
                        // finishes. The arguments are the context, URL, save folder, file name and
                        // extension.
                        downloadFileTask.execute(mPresenter.getActivityContext(), url, savePath, songName, ".mp3");
                    }
                    else {
                        // The cast requires the presenter's context to be a FragmentActivity.
                        Toast.makeText((FragmentActivity) mPresenter.getActivityContext(), "Bạn đã tải bài hát: " + songName, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Utilities.showErrorInternetConnectionDialog(mPresenter.getActivityContext());
                }
            }
            else
            {
                Toast.makeText(mPresenter.getActivityContext(), "Không tạo được nơi lưu bài hát!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(mPresenter.getActivityContext(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để tải nhạc.", Toast.LENGTH_LONG).show();
        }
    }
}
