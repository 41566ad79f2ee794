/*
 * Shows the playlists from PlaylistRepository in a list whose adapter is built over the fragment's
 * playlists field. The options menu adds a create item. The context menu registered on the list
 * deletes or renames the pressed row, and a tap opens the playlist in SongContainerFragment with
 * the PLAYLIST audio type. Each create, rename or delete goes through the repository, and
 * refreshPlaylist reloads the rows only when the repository returns true.
 */
package drarano.project.hymns.app.playlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.CatalogPlaylistAdapter;
import drarano.project.hymns.app.Song.SongContainerFragment;
import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.repository.PlaylistRepository;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

/**
 * Lists the playlists. The menu creates one, a long press renames or deletes one, and a tap opens
 * its songs.
 */
public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * These menu ids are added in code, and onContextItemSelected switches on them together with
     * R.id values, so they must not collide with those ids.
     */
    private static final int MENU_CREATE_PLAYLIST_ID = 20;
    private static final int MENU_RENAME_PLAYLIST_ID = 21;

    private ListView playlistListView;
    private CatalogPlaylistAdapter adapter;
    // The adapter's own list, refilled in place by refreshPlaylist.
    private ArrayList<CatalogPlaylist> playlists;

    /**
     * Empty public constructor that the framework uses to recreate the fragment; no arguments are
     * read.
     */
    public PlaylistFragment() {

    }

    public static PlaylistFragment newInstance() {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        return playlistFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Loaded once per fragment instance; each new view's adapter reuses this same list.
        playlists = PlaylistRepository.getAllPlaylistToArrayList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        playlistListView = (ListView) rootView.findViewById(R.id.lvPlaylistList);
        adapter = new CatalogPlaylistAdapter(getActivity(), R.layout.list_item_catalog, playlists);
        playlistListView.setAdapter(adapter);
        playlistListView.setOnItemClickListener(this);

        // The context menu holds rename and delete. The row it acts on comes from
        // AdapterContextMenuInfo.
        registerForContextMenu(playlistListView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so coming back from a playlist's songs restores this title over the
        // catalog name shown there.
        getActivity().setTitle("My Playlist");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Group 0 and order 0 with SHOW_AS_ACTION_ALWAYS keep the create item visible in the
        // action bar with its title.
        MenuItem createItem = menu.add(0, MENU_CREATE_PLAYLIST_ID, 0, "Tạo Playlist");
        createItem.setIcon(android.R.drawable.ic_menu_add);
        createItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; any other item goes to super.
        if (item.getItemId() == MENU_CREATE_PLAYLIST_ID) {
            showCreatePlaylistDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.menu_context_playlist, menu);
        // The context menu is shared with the song lists, where it deletes a song, so here its
        // item is named for the playlist and rename is added.
        menu.findItem(R.id.deletePlaylistItem).setTitle("Xóa Playlist");
        menu.add(0, MENU_RENAME_PLAYLIST_ID, 0, "Đổi tên");
        menu.setHeaderTitle("Tùy chọn");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The list has no header rows, so info.position indexes playlists.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.deletePlaylistItem:
                // The dialogs look the playlist up by this position as soon as they open, so a
                // later reload does not change which playlist they act on.
                showDeletePlaylistAlert(info.position);
                return true;
            case MENU_RENAME_PLAYLIST_ID:
                showRenamePlaylistDialog(info.position);
                return true;
            default:
                break;
        }
        // Items not handled here go to super, which returns false and lets other handlers receive
        // the item.
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the playlist's songs. The song list reads the playlist id through get_id() and shows
     * the name as the catalog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes playlists directly because the adapter was built over that same
        // list.
        CatalogPlaylist playlist = playlists.get(position);

        MyCatalogNavigation catalog = new MyCatalogNavigation();
        catalog.set_id(playlist._id);
        catalog.setName(playlist.Name);

        Bundle args = new Bundle();
        // SongContainerFragment reads these keys through SongListFragment.KEY_CATALOG and
        // KEY_AUDIO_TYPE, so these literals must stay equal to those constants.
        args.putParcelable("KEY_CATALOG", catalog);
        args.putSerializable("KEY_AUDIO_TYPE", AudioType.PLAYLIST);

        SongContainerFragment songContainerFragment = SongContainerFragment.newInstance(args);
        Utilities.replaceFragment(songContainerFragment, getActivity());
    }

    /**
     * The repository refuses an empty name, and then the user is told so.
     */
    private void showCreatePlaylistDialog() {
        // Built in code as the dialog's only content; setSingleLine keeps the name on one line.
        final EditText edtPlaylistName = new EditText(getActivity());
        edtPlaylistName.setSingleLine(true);

        new AlertDialog.Builder(getActivity())
                .setTitle("Tạo Playlist")
                .setMessage("Nhập tên Playlist:")
                .setView(edtPlaylistName)
                .setPositiveButton("Tạo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name made only of spaces becomes empty after trim and is refused like
                        // an empty one.
                        String playlistName = edtPlaylistName.getText().toString().trim();

                        // On success the list is reloaded before the toast, so the new playlist is
                        // already shown. Any false result is reported as an empty name.
                        if (PlaylistRepository.InsertNewPlaylist(playlistName)) {
                            refreshPlaylist();
                            Toast.makeText(getActivity(), "Đã tạo Playlist '" + playlistName + "'.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Tên Playlist không được để trống.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Only the name changes; the playlist keeps its id and its songs.
     */
    private void showRenamePlaylistDialog(int position) {
        // Final so that the listener acts on the playlist chosen when the dialog opened, even if
        // the list is reloaded in the meantime.
        final CatalogPlaylist playlist = playlists.get(position);
        final EditText edtPlaylistName = new EditText(getActivity());
        edtPlaylistName.setSingleLine(true);
        // Prefilled with the current name, so saving without edits keeps it.
        edtPlaylistName.setText(playlist.Name);

        new AlertDialog.Builder(getActivity())
                .setTitle("Đổi tên Playlist")
                .setMessage("Nhập tên mới cho Playlist '" + playlist.Name + "':")
                .setView(edtPlaylistName)
                .setPositiveButton("Lưu", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new object carries the old id and the new name, so the listed object
                        // stays unchanged until refreshPlaylist reloads the rows.
                        CatalogPlaylist renamedPlaylist = new CatalogPlaylist();
                        renamedPlaylist._id = playlist._id;
                        renamedPlaylist.Name = edtPlaylistName.getText().toString().trim();

                        // As with create, a false result is reported as an empty name, and the
                        // list is reloaded only on success.
                        if (PlaylistRepository.UpdatePlaylist(renamedPlaylist)) {
                            refreshPlaylist();
                        } else {
                            Toast.makeText(getActivity(), "Tên Playlist không được để trống.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Deleting a playlist also removes its song links; the downloaded files stay.
     */
    private void showDeletePlaylistAlert(int position) {
        final CatalogPlaylist playlist = playlists.get(position);

        new AlertDialog.Builder(getActivity())
                .setTitle("Xác Nhận Xóa")
                .setMessage("Bạn thật sự muốn xóa Playlist '" + playlist.Name + "'?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed delete leaves the rows as they are and shows no message.
                        if (PlaylistRepository.DeletePlaylistById(playlist._id)) {
                            refreshPlaylist();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Reads the playlists again, so the list matches the database.
     */
    private void refreshPlaylist() {
        // Called only after a repository change returned true, so a failed operation leaves the
        // rows and their positions untouched.
        adapter.refresAdapter(PlaylistRepository.getAllPlaylistToArrayList());
    }
}
