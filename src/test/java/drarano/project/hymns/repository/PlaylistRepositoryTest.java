/*
 * Checks the playlist repositories' static methods directly against the SQLite database, with no
 * activity running. Before each test, the database is copied into the application's files folder,
 * and a songs folder is made for one-byte .mp3 files whose paths the playlist links store. The
 * database assigns playlist ids, so tests find them by name through id() and build links with
 * link(). Deleting a file in that folder is how a test makes a song's audio vanish.
 */
package drarano.project.hymns.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.datamodel.PlaylistSong;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.AppStartUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist rules on the app's own database (the asset the start copies, with no playlist yet). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

    private File songs;

    @Before
    public void database() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the copy and passed to it, so the database lands in this run's files folder.
        SystemSetting.PATH_INTERNAL = context.getFilesDir().toString();
        AppStartUtils.createInternalDatabase(context, SystemSetting.PATH_INTERNAL, SystemSetting.NAME_DB_FILE);
        // song() writes audio files here, and tests delete from here to make a linked song's file
        // disappear.
        songs = new File(context.getFilesDir(), "songs");
        songs.mkdirs();
    }

    @Test
    public void namesWithQuotesAreEscaped() throws Exception {
        // One playlist goes in through the query insert and one through the plain insert, so both
        // face the apostrophe; the song title carries one into every lookup and delete that
        // follows.
        PlaylistRepository.InsertNewPlaylistByQuery("Joy's");
        PlaylistRepository.InsertNewPlaylist("B");
        int joy = id("Joy's");
        int other = id("B");
        String path = song("002 O'Neil");
        ManageSongPlaylistRepository.InsertNewSongToPlaylistByQuery(link(joy, "002 O'Neil", path));
        ManageSongPlaylistRepository.InsertNewSongToPlaylistByQuery(link(other, "002 O'Neil", path));

        assertEquals(path, ManageSongPlaylistRepository.getSongInPlaylistByName(joy, "002 O'Neil").getAudioUrl());
        // Deleting by title reaches every playlist, so both counts below drop to zero.
        assertTrue(ManageSongPlaylistRepository.DeleteAllSongFromPlaylistBySongTitle("002 O'Neil"));
        assertEquals(0, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(joy).size());
        assertEquals(0, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(other).size());
    }

    @Test
    public void emptyNamesAreRefused() {
        // The plain insert reports the refusal as false. The query insert's result is not checked,
        // so the zero count is what shows it stored nothing either.
        assertFalse(PlaylistRepository.InsertNewPlaylist(""));
        PlaylistRepository.InsertNewPlaylistByQuery("");
        assertEquals(0, PlaylistRepository.getAllPlaylistToArrayList().size());

        PlaylistRepository.InsertNewPlaylist("Chúa Nhật");
        CatalogPlaylist renamed = new CatalogPlaylist();
        renamed._id = id("Chúa Nhật");
        renamed.Name = "";
        // A rename to an empty name fails and leaves the stored name unchanged.
        assertFalse(PlaylistRepository.UpdatePlaylist(renamed));
        assertEquals("Chúa Nhật", PlaylistRepository.getPlaylistById(renamed._id).Name);
    }

    @Test
    public void aSongWhoseFileIsGoneLeavesEveryPlaylistWhenOneIsShown() throws Exception {
        PlaylistRepository.InsertNewPlaylist("A");
        PlaylistRepository.InsertNewPlaylist("B");
        int a = id("A");
        int b = id("B");
        String kept = song("001 Kept");
        String gone = song("002 Gone");
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(a, "001 Kept", kept));
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(a, "002 Gone", gone));
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(b, "002 Gone", gone));
        // After this the stored path points at nothing, while both links still name it.
        new File(gone).delete();

        // the "add songs" popup's read skips it but keeps it, the play lookup finds no file
        assertEquals(1, ManageSongPlaylistRepository.getAllSongInPlaylistByPlaylistId(a).size());
        // PlaylistSongRepository reads the raw links, so both rows for A are still present here.
        assertEquals(2, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(a).size());
        // With the file gone, the lookup gives a null audio URL rather than the stale path.
        assertNull(ManageSongPlaylistRepository.getSongInPlaylistByName(a, "002 Gone").getAudioUrl());

        // the song list drops it from every playlist
        assertEquals(Arrays.asList("001 Kept"), names(ManageSongPlaylistRepository.getAllSongObjInPlaylistByPlaylistId(a)));
        // Only after the song-list read above are the links removed, and B's too, even though only
        // A was listed.
        assertEquals(1, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(a).size());
        assertEquals(0, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(b).size());
    }

    @Test
    public void deletingAPlaylistTakesOnlyItsSongs() throws Exception {
        PlaylistRepository.InsertNewPlaylist("A");
        PlaylistRepository.InsertNewPlaylist("B");
        int a = id("A");
        int b = id("B");
        String path = song("001 Kept");
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(a, "001 Kept", path));
        ManageSongPlaylistRepository.InsertNewSongToPlaylist(link(b, "001 Kept", path));

        // No playlist has id 0 here, so the delete reports false.
        assertFalse(PlaylistRepository.DeletePlaylistById(0));
        assertTrue(PlaylistRepository.DeletePlaylistById(a));
        // A missing id gives a playlist whose _id is 0, not null.
        assertEquals(0, PlaylistRepository.getPlaylistById(a)._id);
        assertEquals(0, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(a).size());
        assertEquals(1, PlaylistSongRepository.getAllSongInPlaylistByPlaylistId(b).size());
        // Deleting a playlist removes its links, not the audio file they name.
        assertTrue(new File(path).exists());
    }

    private String song(String title) throws IOException {
        // A one-byte file is enough for the existence checks; its path is what the links store.
        File file = new File(songs, title + ".mp3");
        Files.write(file.toPath(), new byte[]{1});
        return file.getPath();
    }

    private static int id(String name) {
        // Ids come from the database, so they are looked up by name; an unknown name fails the
        // test with AssertionError.
        for (CatalogPlaylist playlist : PlaylistRepository.getAllPlaylistToArrayList()) {
            if (playlist.Name.equals(name)) {
                return playlist._id;
            }
        }
        throw new AssertionError("no playlist " + name);
    }

    private static PlaylistSong link(int playlistId, String title, String path) {
        PlaylistSong song = new PlaylistSong();
        song.playlistId = playlistId;
        song.songTitle = title;
        song.songPath = path;
        return song;
    }

    private static List<String> names(List<SongObj> list) {
        List<String> result = new ArrayList<>();
        for (SongObj song : list) {
            result.add(song.getName());
        }
        return result;
    }

    @Test
    public void settingsAreRead() {
        // The row is written with raw SQL, so only the settings readers are tested. The count of 1
        // after one insert also shows the table starts empty.
        SQLITEREADER.openDatabase();
        SQLITEREADER.executeSQL("INSERT INTO Settings VALUES (2, 'LyricTextSize', '18')");
        SQLITEREADER.closeDatabase();
        assertEquals(1, SettingsRepository.getAllSettingsToArrayList().size());
        assertEquals("18", SettingsRepository.getSettingsById(2).Value);
    }
}
