package drarano.project.hymns.setting;

/**
 * How a song list plays its songs: sung or beat audio from the server, a downloaded file, a
 * playlist entry, lyrics only, or nothing.
 */
public enum AudioType {
    ONLINE_SINGER,
    ONLINE_BEAT,
    DOWNLOAD,
    PLAYLIST,
    LYRIC,
    NONE
}
