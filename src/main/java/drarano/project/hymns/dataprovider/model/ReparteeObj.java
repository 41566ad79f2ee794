/*
 * Holds a reading's values in three private fields behind getters and setters, with no checks:
 * each setter stores what it receives, and unset fields stay 0 or null.
 */
package drarano.project.hymns.dataprovider.model;

/**
 * One responsive reading: its number, title and text.
 */
public class ReparteeObj {

    private int id;
    private String name;
    private String lyric;

    public ReparteeObj(){
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
