/*
 * Stores each value exactly as its setter receives it, with no checks; strings left unset stay
 * null and _id stays 0, which a caller must allow for.
 */
package drarano.project.hymns.dataprovider.model;

/**
 * What every song read from the book data has: its number, title, lyric, categories and authors.
 */
public class SongGeneric {

    /**
     * The song's number; get_id and set_id keep the underscore of the field name.
     */
    private int _id;
    private String name;
    private String lyric;
    private String cat_top;
    private String cat_sub;
    private String songwriter;
    private String composer;

    public SongGeneric(){
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * Each of the category and author setters overwrites the stored string, and null is accepted.
     */
    public void setCat_top(String cat_top) {
        this.cat_top = cat_top;
    }

    public void setCat_sub(String cat_sub) {
        this.cat_sub = cat_sub;
    }

    public void setSongwriter(String songwriter) {
        this.songwriter = songwriter;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }
}
