/*
 * Shows the songs of one catalog in a list and sends user actions to a presenter. onCreate reads
 * the catalog, audio type and view pager id from the arguments, takes the shared audio controller
 * from the application object and wires the presenter and model in setUpMVP. onCreateView then
 * asks the presenter to load the list for the audio type, and the presenter answers through
 * loadOnlineSongListData or loadOfflineSongListData, which store songList and build the adapter. A
 * tap registers this fragment once as the audio controller's list controller and goes to the
 * presenter, whose playSong answer turns the pager to its lyric page and plays audio. The menus
 * differ by audio type: search and bulk downloads for online lists, adding songs for playlists,
 * and deleting for playlists and downloads.
 */
package drarano.project.hymns.app.Song.List;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.SongCatalogAdapter;
import drarano.project.hymns.adapter.SongPagerAdapter;
import drarano.project.hymns.app.Song.IAudioController;
import drarano.project.hymns.app.Song.IAudioListController;
import drarano.project.hymns.app.lyric.LyricFragment;
import drarano.project.hymns.app.multiDownload.MultiDownloadDialog;
import drarano.project.hymns.app.multiDownload.MultiDownloadSongFragment;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class SongListFragment extends Fragment implements MVP_SongList.RequiredViewOps,
        IAudioListController,
        AdapterView.OnItemClickListener,
        MenuItem.OnMenuItemClickListener,
        SongCatalogAdapter.ISongItemDelegate
{
    /**
     * Argument keys read in onCreate. The view pager id names a view in the host activity, not in
     * this fragment's layout.
     */
    public static final String KEY_AUDIO_CONTROLLER = "KEY_AUDIO_CONTROLLER";
    public static final String KEY_CATALOG = "KEY_CATALOG";
    public static final String KEY_AUDIO_TYPE = "KEY_AUDIO_TYPE";
    public static final String KEY_VIEW_PAGER_ID = "VIEW_PAGER_ID";

    private ListView songlistView;
    private SongCatalogAdapter adapter;

    private ViewPager viewPager;
    private IAudioController audioController;

    /**
     * Makes onItemClick call setAudioListController only on the first tap for this fragment
     * instance. Lyric lists never register.
     */
    private boolean isAddedSongList = false;

    /**
     * Set by the load callbacks and handed to the adapter as the same object. Deletions remove
     * from this list and then notify the adapter, and its row positions are the indexes used by
     * the presenter and the audio controller.
     */
    private ArrayList<SongObj> songList;
    private MyCatalogNavigation catalog;
    private AudioType audioType;
    private int viewPagerId;

    /**
     * Page 1 of the pager's adapter. It stays null when the pager or that page is not available
     * yet, and then playSong skips showing the lyric.
     */
    private LyricFragment lyricFragment;

    private Menu menu;

    /**
     * Assigned only by setUpMVP. Every view callback and menu action goes through it.
     */
    private MVP_SongList.ProvidedPresenterOps mPresenter;

    /**
     * The bundle must carry KEY_CATALOG and KEY_AUDIO_TYPE, because onCreate reads them without
     * defaults. A missing view pager id reads as 0.
     */
    public static SongListFragment newInstance(Bundle args) {
        SongListFragment songListFrament = new SongListFragment();

        songListFrament.setArguments(args);
        return songListFrament;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        this.catalog = (MyCatalogNavigation) getArguments().getParcelable(KEY_CATALOG);
        this.audioType = (AudioType) getArguments().get(KEY_AUDIO_TYPE);

        // The application object must be a GlobalVals, so every list fragment shares one audio
        // controller.
        this.audioController = ((GlobalVals) getActivity().getApplicationContext()).getAudioController();
        this.viewPagerId = getArguments().getInt(KEY_VIEW_PAGER_ID);

        // Must run before onCreateView, which calls mPresenter right away. A JSONException here is
        // only printed.
        try {
            setUpMVP();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager is looked up in the activity on each view creation, so this fragment can also
        // be hosted without one.
        this.viewPager = (ViewPager) getActivity().findViewById(this.viewPagerId);
        SongPagerAdapter songPagerAdapter ;

        if ( this.viewPager != null ) {
            songPagerAdapter = (SongPagerAdapter) this.viewPager.getAdapter();
            this.lyricFragment = (LyricFragment) songPagerAdapter.getRegisteredFragment(1);
        }

        View rootView = inflater.inflate(R.layout.fragment_catalog_details,container,false);
        songlistView = (ListView) rootView.findViewById(R.id.lvCatalogSong);

        // Online and lyric lists are keyed by the catalog's string id, playlists by its int _id,
        // and downloads by its name, which is the name of the save folder. The presenter loads the
        // songs and then calls one of the load callbacks below.
        switch (audioType) {
            case ONLINE_BEAT:
                try {
                    mPresenter.onCreateOnlineView(rootView,this.catalog.getId(), AudioType.ONLINE_BEAT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ONLINE_SINGER:
                try {
                    mPresenter.onCreateOnlineView(rootView,this.catalog.getId(), AudioType.ONLINE_SINGER);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DOWNLOAD:
                try {
                    mPresenter.onCreateOfflineView(rootView, this.catalog.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PLAYLIST:
                mPresenter.onCreatePlaylistView(rootView, this.catalog.get_id());
                break;
            case LYRIC:
                try {
                    mPresenter.onCreateLyricView(rootView, this.catalog.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again here because the lyric page may be created after this fragment's view,
        // so the lookup in onCreateView can return null.
        if ( this.viewPager != null ) {
            SongPagerAdapter songPagerAdapter = (SongPagerAdapter) this.viewPager.getAdapter();
            this.lyricFragment = (LyricFragment) songPagerAdapter.getRegisteredFragment(1);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        // This menu supplies mnAddSongItem, which is handled in onOptionsItemSelected.
        if (audioType == AudioType.PLAYLIST) {
            inflater.inflate(R.menu.menu_playlist_manager_song, menu);
        }

        // Search is added only for online and lyric lists. Text is filtered both while typing and
        // on submit. It filters the adapter, which exists only after a load callback has run, so
        // text typed before then filters nothing.
        if (audioType == AudioType.ONLINE_SINGER || audioType == AudioType.ONLINE_BEAT || audioType == AudioType.LYRIC) {
            inflater.inflate(R.menu.menu_catalog_details, menu);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

            MenuItem searchItem = menu.findItem(R.id.mnSearch);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            // getActionView returns null when the item has no SearchView action view. In that case
            // searching is unavailable and only a log line is written.
            if (null != searchView ) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setIconifiedByDefault(false);
            }else {
                Log.d("hymns","SEARCHVIEW NULL...");
            }

            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter != null) {
                        adapter.getFilter().filter(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (adapter != null) {
                        adapter.getFilter().filter(query);
                    }
                    return true;
                }
            };
            if (null != searchView) {
                searchView.setOnQueryTextListener(queryTextListener);
            }

            // Item ids 10 and 15 must match the cases in onOptionsItemSelected. Id 10 opens the
            // multi-download screen and id 15 downloads all sheets.
            if ( audioType == AudioType.ONLINE_SINGER || audioType == AudioType.ONLINE_BEAT ) {
                SubMenu subMenu = menu.addSubMenu(0,1,0,"Menu");
                subMenu.setIcon(R.mipmap.ic_action_overflow);
                subMenu.add(0,10,0,"Download nhiều bài hát");
                subMenu.add(0,15,0,"Download tất cả sheet");
                subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();

        // The context menu exists only after registerForContextMenu in loadOfflineSongListData.
        // Playlists and downloads inflate the same resource, so both offer deletePlaylistItem.
        if ( audioType == AudioType.PLAYLIST) {
            inflater.inflate(R.menu.menu_context_playlist , menu);
        }
        else if (audioType == AudioType.DOWNLOAD) {
            inflater.inflate(R.menu.menu_context_playlist , menu);
        }

        menu.setHeaderTitle("Tùy chọn");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position is the tapped row's index in songList, and the presenter is given that
        // index for the delete.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if ( audioType == AudioType.PLAYLIST) {
            switch (item.getItemId()) {
                case R.id.deletePlaylistItem:
                    mPresenter.onClickDeleteContextItem(menuInfo.position);
                    break;
            }
        }
        else if (audioType == AudioType.DOWNLOAD) {
            switch (item.getItemId()) {
                case R.id.deletePlaylistItem:
                    mPresenter.onClickDeleteContextItem(menuInfo.position);
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (audioType == AudioType.ONLINE_SINGER || audioType == AudioType.ONLINE_BEAT) {
            switch (item.getItemId())
            {
                // Passes the catalog's int _id and name to the multi-download screen, which
                // replaces this fragment.
                case 10:
                    Bundle args = new Bundle();
                    args.putInt("catalog_id",this.catalog.get_id());
                    args.putString("catalog_name",this.catalog.getName());

                    MultiDownloadSongFragment multiDownloadSongFragment = MultiDownloadSongFragment.newInstance(args);
                    Utilities.replaceFragment(multiDownloadSongFragment,getActivity());
                    break;

                case 15:
                    long length = 0;
                    // An empty or not yet loaded catalog has no sheet to probe
                    if (this.songList != null && !this.songList.isEmpty()) {
                        String fileUrl = Utilities.getImagePath(getActivity(),this.songList.get(0).get_id());
                        // Only the first song's sheet is probed. For example, if that sheet
                        // reports length 0, the toast is shown even when later songs have sheets.
                        // If it is positive, every song's sheet is queued.
                        length = FileManager.getLengthOfFileFromURL(fileUrl);
                    }

                    if ( length > 0)
                        downloadAllSheet(this.songList);
                    else
                        Toast.makeText(getActivity(),"Dạnh mục này hiện chưa có sheet nhạc",Toast.LENGTH_SHORT).show();
                    break;


                default:
                    break;
            }

        }

        if ( audioType == AudioType.PLAYLIST) {
            switch (item.getItemId()) {
                case R.id.mnAddSongItem:
                    // The popup gets the playlist id and this fragment. It lists songs that can be
                    // added to the playlist.
                    PopupSongListForPlaylist popupSongListForPlaylist = new PopupSongListForPlaylist(getActivity(), this, this.catalog.get_id());
                    popupSongListForPlaylist.showDialog();
                    break;

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (audioType == AudioType.PLAYLIST) {
            // Same popup as mnAddSongItem. Returning false leaves the click unconsumed, so normal
            // menu handling still runs.
            PopupSongListForPlaylist popupSongListForPlaylist = new PopupSongListForPlaylist(getActivity(), this, this.catalog.get_id());
            popupSongListForPlaylist.showDialog();
        }
        else if (audioType == AudioType.ONLINE_SINGER || audioType == AudioType.ONLINE_BEAT) {

        }

        return false;
    }

    @Override
    public Context getAppContext() {
        // Valid only while the fragment is attached, because getActivity() returns null otherwise.
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    /**
     * Online lists use the catalog row layout and register no context menu, so their rows cannot
     * be deleted.
     */
    @Override
    public void loadOnlineSongListData(View rootView, ArrayList<SongObj> songList) {
        this.songList = songList;
        this.adapter = new SongCatalogAdapter(getActivity(), R.layout.list_item_song_catalog, this.songList, this.audioType,this);
        this.songlistView.setAdapter(this.adapter);

        this.songlistView.setOnItemClickListener(this);
    }

    @Override
    public void loadOfflineSongListData(View rootView,ArrayList<SongObj> songList) {
        this.songList = songList;

        this.adapter = new SongCatalogAdapter(getActivity(), R.layout.list_item_song, this.songList, this.audioType,this);
        this.songlistView.setAdapter(this.adapter);

        this.songlistView.setOnItemClickListener(this);
        // Every type but LYRIC gets the delete context menu.
        if ( audioType != AudioType.LYRIC)
            registerForContextMenu(this.songlistView);
    }

    @Override
    public void playSong(SongDetailsObj songDetails,int position) throws JSONException {
        // The lyric page is shown only when both the pager and its lyric page exist. Audio is
        // played for every type except LYRIC, so lyric lists only display text.
        if ( this.lyricFragment != null && this.viewPager != null )
        {
            this.viewPager.setCurrentItem(1);

            this.lyricFragment.showLyric(songDetails.getName(), songDetails.getLyric(),songDetails.getSheetUrl());
        }

        if ( this.audioType != AudioType.LYRIC)
        {
            audioController.PlayAudio(songDetails,position);
        }
    }


    @Override
    public void refreshPlaylistAfterAddSong(ArrayList<SongObj> songArrayList,int insertSongNumber) {
        // Requires a loaded adapter. The toast reports the inserted count and the playlist name.
        adapter.refresAdapter(songArrayList);

        Toast.makeText(getActivity(), "Đã thêm " + insertSongNumber + " bài hát mới vào Playlist '" + catalog.getName() + "'.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshPlaylistAfterDeleteSong(ArrayList<SongObj> songArrayList) {

    }


    /**
     * Called by the audio controller with an index into the list registered in onItemClick. Both
     * this method and the completion callback take the same path as a tap.
     */
    @Override
    public void playAudioInListController(int index) throws JSONException {
        Log.d("HYMNS_LOG","IAUDIOLIST: PLAY AUDIO ---");
        mPresenter.onClickSongItem(index);
    }

    @Override
    public void OnAudioCompleteInListController(int index) throws JSONException {
        mPresenter.onClickSongItem(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isAddedSongList && this.audioType != AudioType.LYRIC) {
            // Hands the controller this fragment together with the current list, catalog and type,
            // so the controller can ask for other songs by index.
            audioController.setAudioListController(this, this.songList, this.catalog, this.audioType);
            isAddedSongList = true;
        }

        try {
            mPresenter.onClickSongItem(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Checks, in this order, that external storage is mounted, that the sheet folder can be
     * created and that a connection exists. Each failed check shows its own message. Only after
     * all three pass does the multi-download dialog open, with the list, the folder, the sheet URL
     * prefix and the catalog name.
     */
    public void downloadAllSheet(ArrayList<SongObj> songList) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // For a catalog named "Hymns1" this gives PATH_SHEET_FOLDER + "/Hymns1".
            String saveFolderPath = (SystemSetting.PATH_SHEET_FOLDER + "/" + catalog.getName());

            if ( FileManager.checkAndCreateFolderInExtenalDownloadRootFolder(saveFolderPath) == true)
            {
                if (Utilities.hasConnection(getActivity())) {
                    try
                    {
                        String screenType = Utilities.getTypeScreen(getActivity());
                        MultiDownloadDialog multiDownloadDialog = new MultiDownloadDialog(getActivity(),
                                songList,
                                saveFolderPath,
                                "http://songs.example/Download/FileImage?songId=",
                                catalog.getName(),
                                "");
                        // AudioType.NONE is passed because sheets are images, not audio.
                        multiDownloadDialog.show(AudioType.NONE,screenType);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Utilities.showErrorInternetConnectionDialog(getActivity());
                }
            }
            else {
                Toast.makeText(getActivity(),"Không tạo được nơi lưu trữ Sheet !", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để tải Sheet.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showAlertRemoveSongInPlaylist(final int position) {
        // The question is filled in only for playlists and downloads, which are the only types
        // that have a delete menu. position must be a valid index into songList.
        String question = "";

        if (this.audioType == AudioType.PLAYLIST) {
            question = "Bạn thật sự muốn xóa bài hát '" + songList.get(position).getName() +  "' khỏi Playlist '" + this.catalog.getName() + "'?";
        }
        else if (this.audioType == AudioType.DOWNLOAD) {
            question = "Bạn thật sự muốn xóa bài hát '" + songList.get(position).getName() +  "' khỏi thiết bị?";
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("Xác Nhận Xóa")
                .setMessage(question)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean result = false;

                        // A playlist row's _id is sent as the playlist-song link id. A downloaded
                        // song is identified by its name inside the catalog folder.
                        if (SongListFragment.this.audioType == AudioType.PLAYLIST) {
                            int playlistHasSongId = songList.get(position).get_id();
                            result = mPresenter.onSubmitAlertToDeleteSongInPlaylist(playlistHasSongId);
                        }
                        else if (SongListFragment.this.audioType == AudioType.DOWNLOAD) {
                            String songTitle = songList.get(position).getName();
                            result = mPresenter.onSubmitAlertToDeleteSongInDownloadFolder(songTitle);
                        }

                        // The row is removed only when the presenter reports success, and it is
                        // removed before the notify call so that the redraw drops it.
                        if ( result ) {
                            songList.remove(position);
                            adapter.notifyDataSetChanged();
                        }

                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void showToastWithMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The model constructor asks the presenter for the activity context right away, so this has to
     * run while the fragment is attached, as it does in onCreate. The presenter receives its model
     * before it is published to mPresenter.
     */
    void setUpMVP() throws JSONException {
        SongListPresenter presenter = new SongListPresenter(this);

        SongListModel model = new SongListModel(presenter);

        presenter.setModel(model);

        mPresenter = presenter;
    }

    @Override
    public void onTouchDownloadItemAtPosition(int position) throws JSONException {
        // The catalog name is the download folder. The audio type picks the singer or the beat
        // file in SongListModel.downloadSong.
        mPresenter.onClickDownloadAtItem(position,audioType,this.catalog.getName());
    }
}
