package drarano.project.hymns.app.multiDownload;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.MultiDownloadSongAdapter;
import drarano.project.hymns.dataprovider.CatalogProvider;
import drarano.project.hymns.dataprovider.SongProvider;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;
import drarano.project.hymns.viewholder.MultiDownloadSongViewHolder;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists the sung songs of one book with checkboxes. While songs are checked an action mode shows
 * how many and their total size, and its button downloads them into
 * PATH_DOWNLOAD_ROOT_FOLER/<catalog name>.
 */
public class MultiDownloadSongFragment extends Fragment implements IActionMode,
        AdapterView.OnItemClickListener, ActionMode.Callback {

    public static final String KEY_CATALOG_NAME = "catalog_name";

    private static final int MENU_DOWNLOAD_ID = 1;

    private String catalogName;

    // The adapter's own list; the search filter changes what it holds.
    private ArrayList<SongObj> songList;
    // Every song of the book, whatever the filter shows.
    private ArrayList<SongObj> allSongList;

    private ListView songListView;
    private MultiDownloadSongAdapter adapter;
    private ActionMode actionMode;

    /**
     * args carry "catalog_id" and "catalog_name".
     */
    public static MultiDownloadSongFragment newInstance(Bundle args) {
        MultiDownloadSongFragment multiDownloadSongFragment = new MultiDownloadSongFragment();
        multiDownloadSongFragment.setArguments(args);
        return multiDownloadSongFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        catalogName = getArguments().getString(KEY_CATALOG_NAME);

        // "catalog_id" is 0 for a book, so the book's id is found through its name.
        String catalogId = CatalogProvider.getCatalogIdFromCatalogName(getActivity(), catalogName);

        songList = new ArrayList<>();
        try {
            ArrayList<SongObj> songs = new SongProvider(getActivity()).getAllSingerSongWithCatalogId(catalogId);
            // The provider gives null when the book's file cannot be read.
            if (songs != null)
                songList.addAll(songs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        allSongList = new ArrayList<>(songList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_catalog_details, container, false);

        songListView = (ListView) rootView.findViewById(R.id.lvCatalogSong);
        adapter = new MultiDownloadSongAdapter(getActivity(), this, R.layout.list_item_select_song, songList);
        songListView.setAdapter(adapter);
        songListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(catalogName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_catalog_details, menu);

        MenuItem searchItem = menu.findItem(R.id.mnSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }
        });
    }

    /**
     * A tap on the row does what a tap on its checkbox does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SongObj song = adapter.getItem(position);
        song.toggleChecked();

        MultiDownloadSongViewHolder holder = (MultiDownloadSongViewHolder) view.getTag();
        holder.setValueCbSelectSong(song.isSelected());

        if (song.isSelected()) {
            startActionMode();
            adapter.addTotalFileSize(song.get_id());
        } else {
            adapter.removeTotalFileSize(song.get_id());
            stopActionMode(adapter.hasItemChecked());
        }
    }

    /**
     * A new action mode starts its total at zero; the check that starts it adds its size next.
     */
    @Override
    public void startActionMode() {
        if (actionMode == null) {
            adapter.resetTotalFileSize();
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        refreshActionModeTitle();
    }

    @Override
    public void stopActionMode(boolean hasItemChecked) {
        if (!hasItemChecked) {
            if (actionMode != null)
                actionMode.finish();
        } else {
            refreshActionModeTitle();
        }
    }

    /**
     * The adapter changes its total only after it has called startActionMode or stopActionMode,
     * so the title is written once the click has been handled; when the looked-up size arrives
     * the adapter calls stopActionMode(true) to write it again.
     */
    private void refreshActionModeTitle() {
        songListView.post(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.setTitle(getCheckedSongList().size() + " bài hát - "
                            + Formatter.formatFileSize(songListView.getContext(), adapter.getTotalFileSize()));
                }
            }
        });
    }

    private ArrayList<SongObj> getCheckedSongList() {
        ArrayList<SongObj> checkedSongList = new ArrayList<>();
        for (SongObj song : allSongList) {
            if (song.isSelected())
                checkedSongList.add(song);
        }
        return checkedSongList;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem downloadItem = menu.add(0, MENU_DOWNLOAD_ID, 0, "Tải về");
        downloadItem.setIcon(android.R.drawable.stat_sys_download);
        downloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == MENU_DOWNLOAD_ID) {
            downloadCheckedSongs();
            mode.finish();
            return true;
        }
        return false;
    }

    /**
     * Unchecks every song, so the list starts over the next time a song is checked. The total is
     * reset when the next mode starts: the adapter takes off the last unchecked size after this.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        for (SongObj song : allSongList) {
            song.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        actionMode = null;
    }

    /**
     * Checks run in this order: storage mounted, song folder created, connection available. Each
     * failure shows its own message and stops. Songs are saved under
     * PATH_DOWNLOAD_ROOT_FOLER/<catalog name>, where the single song download saves them too.
     */
    private void downloadCheckedSongs() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (FileManager.checkAndCreateFolderInExtenalDownloadRootFolder(catalogName)) {
                if (Utilities.hasConnection(getActivity())) {
                    try {
                        MultiDownloadDialog multiDownloadDialog = new MultiDownloadDialog(getActivity(),
                                getCheckedSongList(),
                                SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + catalogName,
                                SystemSetting.URL_AUDIO_ONLINE,
                                catalogName,
                                Formatter.formatFileSize(getActivity(), adapter.getTotalFileSize()));
                        // The screen type is used only for sheets.
                        multiDownloadDialog.show(AudioType.ONLINE_SINGER, "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utilities.showErrorInternetConnectionDialog(getActivity());
                }
            } else {
                Toast.makeText(getActivity(), "Không tạo được nơi lưu bài hát!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để tải nhạc.", Toast.LENGTH_LONG).show();
        }
    }
}
