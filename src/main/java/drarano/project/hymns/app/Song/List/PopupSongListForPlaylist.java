/*
 * Shows a modal dialog for adding downloaded songs to one playlist. showDialog gathers song
 * details from every download folder and drops any song whose name matches a title already in the
 * playlist. The remaining songs appear as a checkbox list. Tapping a row toggles its selection.
 * Pressing the positive button inserts each selected song through ManageSongPlaylistRepository. If
 * at least one insert succeeds, it reloads the playlist and passes the new list and the count to
 * the view.
 */
package drarano.project.hymns.app.Song.List;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.SongInPlaylistAdapter;
import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.dataprovider.SongDetailsProvider;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.repository.ManageSongPlaylistRepository;
import drarano.project.hymns.viewholder.MultiDownloadSongViewHolder;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PopupSongListForPlaylist {

    private int playlistId;
    private Context context;
    /**
     * This view receives the reloaded playlist after songs are added.
     */
    private MVP_SongList.RequiredViewOps iSongListView;
    private SongDetailsProvider songDetailsProvider;

    public PopupSongListForPlaylist(Context context, MVP_SongList.RequiredViewOps view, int playlistId){
        this.playlistId = playlistId;
        this.context = context;
        iSongListView = view;
        songDetailsProvider = new SongDetailsProvider(context);
    }

    protected void showDialog(){
        //all song in all download folder
        ArrayList<SongDetailsObj> songsForSelectList = new ArrayList<>();
        ArrayList<SongDetailsObj> downloadedSongList = songDetailsProvider.getAllSongDetailsInAllDownloadedFolder();

        // song in current playlist
        ArrayList<PlaylistSong> playlistSongs = ManageSongPlaylistRepository.getAllSongInPlaylistByPlaylistId(playlistId);

        // When nothing has been downloaded, the list stays empty, so the dialog opens with nothing
        // to pick and the positive button inserts nothing.
        if(downloadedSongList!=null && downloadedSongList.size()>0) {
            //only song not existed in current playlist
            for(SongDetailsObj song : downloadedSongList){
                // A song is excluded when its name equals the title of any playlist entry. For
                // example, downloaded songs A, B and C with B already in the playlist leave A and
                // C.
                boolean isExisted = false;
                for (int k = 0; k < playlistSongs.size(); k++) {
                    if (song.getName().equals(playlistSongs.get(k).getSongTitle())) {
                        isExisted = true;
                    }
                }
                if(!isExisted) {
                    songsForSelectList.add(song);
                }
            }
        }


        LayoutInflater vi = LayoutInflater.from(context);
        View promptsView = vi.inflate(R.layout.popup_select_song_for_playlist, null);
        ListView lvSongForPlaylist = (ListView) promptsView.findViewById(R.id.lvSongForPlaylist);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle("Chọn Bài Hát");

        final SongInPlaylistAdapter songPlaylistAdapter = new SongInPlaylistAdapter(context, R.layout.list_item_select_song, songsForSelectList);
        lvSongForPlaylist.setAdapter(songPlaylistAdapter);
        lvSongForPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection state lives on the adapter item, so the checkbox is set from
                // isSelected() after the toggle rather than flipped on its own. The row's tag must
                // hold a MultiDownloadSongViewHolder.
                songPlaylistAdapter.getItem(position).toggleChecked();
                MultiDownloadSongViewHolder playlistViewHolder = (MultiDownloadSongViewHolder) view.getTag();
                playlistViewHolder.getCbSelectSongToPlaylist().setChecked(songPlaylistAdapter.getItem(position).isSelected());
            }
        });

        // Because the dialog cannot be cancelled, it closes only through one of its two buttons.
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Thêm", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                        // count tallies only the inserts that the repository reports as
                        // successful. If A and C are checked and both inserts return true, the
                        // view receives the reloaded list with a count of 2.
                        int count = 0;
                        for(SongDetailsObj song : songsForSelectList){
                            if(song.isSelected()) {
                                PlaylistSong playlistSong = new PlaylistSong();
                                playlistSong.playlistId = playlistId;
                                // The new entry takes the song's name as its title, which is the
                                // same value the duplicate check compares against.
                                playlistSong.songTitle = song.getName();
                                playlistSong.songPath = song.getAudioUrl();

                                boolean result = ManageSongPlaylistRepository.InsertNewSongToPlaylist(playlistSong);
                                if(result){
                                    count++;
                                }

                            }
                        }
                        // When no insert succeeded, the playlist is not reloaded and the view is
                        // not told.
                        if(count>0){
                            ArrayList<SongObj> playlistSongList = ManageSongPlaylistRepository.getAllSongObjInPlaylistByPlaylistId(playlistId);
                            iSongListView.refreshPlaylistAfterAddSong(playlistSongList, count);
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
