/*
 * Links a song to a catalog by integer ids. The fields are public and also reachable through
 * getters and setters, and each one defaults to 0.
 */
package drarano.project.hymns.datamodel;

public class CatalogSong {

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    // PROPERTIES
    public int _id;
    public int catalogId;
    public int songId;

    public CatalogSong(){
    }
}
