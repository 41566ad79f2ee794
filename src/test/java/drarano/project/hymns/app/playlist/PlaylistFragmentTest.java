/*
 * Exercises the playlist screens through the helpers of StepsTestCase. The footer's first row
 * opens the playlist list, and options and context items create, rename and delete playlists. The
 * add-songs dialog offers songs placed as downloaded files. Some setup goes straight through the
 * repositories, such as a playlist link to a path that does not exist. Assertions read toasts, the
 * lists' texts, the shared media player's data source and repository contents.
 */
package drarano.project.hymns.app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.repository.ManageSongPlaylistRepository;
import drarano.project.hymns.repository.PlaylistRepository;
import drarano.project.hymns.repository.PlaylistSongRepository;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlaylistFragmentTest extends StepsTestCase {

    @Test
    public void managesAPlaylistOfDownloadedSongs() throws Exception {
        // Both songs exist as files under the Thánh Ca download folder before start, so the add
        // dialog can offer them.
        File song1 = placeSong(TC, SONG1);
        placeSong(TC, SONG2);
        MainActivity activity = startWithDatabase();
        tapRow(activity.findViewById(R.id.lvFooterNavigate), 0);
        ListView playlists = activity.findViewById(R.id.lvPlaylistList);
        // The count before creating is the index the new playlist must take at the end of the
        // list.
        int row = playlists.getAdapter().getCount();

        optionsItem(activity, "Tạo Playlist");
        type("Joy's songs");
        yes();
        assertEquals("Đã tạo Playlist 'Joy's songs'.", ShadowToast.getTextOfLatestToast());
        assertEquals("Joy's songs", texts(playlists).get(row));

        tapRow(playlists, row);
        assertEquals("Joy's songs", activity.getTitle().toString());
        ListView songs = activity.findViewById(R.id.lvCatalogSong);
        assertEquals(0, songs.getAdapter().getCount());

        optionsItem(activity, "Thêm bài hát");
        ListView offered = dialog().findViewById(R.id.lvSongForPlaylist);
        List<String> titles = texts(offered);
        // The index is taken in the dialog's own order, before sorting, so the tap hits the right
        // row.
        tapRow(offered, titles.indexOf(SONG1));
        // Sorted only for the comparison, since the order of the offered songs is not asserted.
        Collections.sort(titles);
        assertEquals(Arrays.asList(SONG1, SONG2), titles);
        yes();
        assertEquals("Đã thêm 1 bài hát mới vào Playlist 'Joy's songs'.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(SONG1), texts(songs));

        // only the downloaded songs not yet in it are offered
        optionsItem(activity, "Thêm bài hát");
        assertEquals(Arrays.asList(SONG2), texts(dialog().findViewById(R.id.lvSongForPlaylist)));
        press(DialogInterface.BUTTON_NEGATIVE);

        tapRow(songs, 0);
        String lyric = playsWithLyric(activity, song1);
        // texts returns a list, so the title part reads "[001 Ơn Chúa Lạ Lùng]" ahead of the lyric
        // HTML.
        assertTrue(lyric, lyric.startsWith("[" + SONG1 + "]") && lyric.contains("Ơn Chúa lạ lùng như suối tuôn tràn"));

        contextItem(songs, 0, "Xóa bài hát");
        assertEquals("Bạn thật sự muốn xóa bài hát '" + SONG1 + "' khỏi Playlist 'Joy's songs'?",
                shadowOf(dialog()).getMessage());
        yes();
        assertEquals(0, songs.getAdapter().getCount());
        // Removing the song from the playlist leaves the downloaded file on disk.
        assertTrue(song1.exists());
    }

    @Test
    public void refusesEmptyNamesAndDeletesAPlaylistWithItsSongs() throws Exception {
        MainActivity activity = startWithDatabase();
        tapRow(activity.findViewById(R.id.lvFooterNavigate), 0);
        ListView playlists = activity.findViewById(R.id.lvPlaylistList);
        List<String> shown = texts(playlists);

        optionsItem(activity, "Tạo Playlist");
        // A name made only of spaces counts as empty.
        type("  ");
        yes();
        assertEquals("Tên Playlist không được để trống.", ShadowToast.getTextOfLatestToast());
        // No row was added.
        assertEquals(shown, texts(playlists));

        optionsItem(activity, "Tạo Playlist");
        type("Sáng Chủ Nhật");
        yes();
        int row = shown.size();
        int id = playlistId("Sáng Chủ Nhật");
        // Linked through the repository to a path that need not exist, so the deletion check below
        // looks at stored rows, not files.
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(id, SONG1, "/gone.mp3"));

        contextItem(playlists, row, "Đổi tên");
        type(" ");
        yes();
        // A blank new name is refused and the old name stays.
        assertEquals("Tên Playlist không được để trống.", ShadowToast.getTextOfLatestToast());
        assertEquals("Sáng Chủ Nhật", texts(playlists).get(row));
        contextItem(playlists, row, "Đổi tên");
        type("Tối Chủ Nhật");
        yes();
        assertEquals("Tối Chủ Nhật", texts(playlists).get(row));

        contextItem(playlists, row, "Xóa Playlist");
        assertEquals("Bạn thật sự muốn xóa Playlist 'Tối Chủ Nhật'?", shadowOf(dialog()).getMessage());
        yes();
        assertEquals(shown, texts(playlists));
        // Deleting the playlist must also remove its song links, looked up by the id kept from
        // before.
        assertEquals(0, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(id).size());
    }

    @Test
    public void aSongWhoseFileWentAwayWhileShownIsNotPlayed() throws Exception {
        File song = placeSong(TC, SONG2);
        MainActivity activity = startWithDatabase();
        // The playlist and its link go straight into the repository after start, with the real
        // path of the placed file.
        PlaylistRepository.InsertNewPlaylist("Tối");
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(playlistId("Tối"), SONG2, song.getPath()));

        tapRow(activity.findViewById(R.id.lvFooterNavigate), 0);
        ListView playlists = activity.findViewById(R.id.lvPlaylistList);
        tapRow(playlists, texts(playlists).indexOf("Tối"));
        ListView songs = activity.findViewById(R.id.lvCatalogSong);
        assertEquals(Arrays.asList(SONG2), texts(songs));

        // The file goes only after the list shows the song, so only the play step can notice.
        song.delete();
        tapRow(songs, 0);
        assertEquals("Lỗi. Không phát được bài hát", ShadowToast.getTextOfLatestToast());
        MediaPlayer player = ((GlobalVals) activity.getApplication()).getAudioController().getMediaPlayer();
        // The player never got a data source.
        assertEquals(null, shadowOf(player).getDataSource());
    }

    /**
     * Returns the id of the first playlist with exactly that name; fails the test if there is
     * none.
     */
    static int playlistId(String name) {
        for (CatalogPlaylist playlist : PlaylistRepository.getAllPlaylistToArrayList()) {
            if (playlist.Name.equals(name)) {
                return playlist._id;
            }
        }
        throw new AssertionError("no playlist " + name);
    }

    /**
     * Builds an unsaved PlaylistSong with only the three fields these tests set.
     */
    static PlaylistSong link(int playlistId, String title, String path) {
        PlaylistSong song = new PlaylistSong();
        song.playlistId = playlistId;
        song.songTitle = title;
        song.songPath = path;
        return song;
    }
}
