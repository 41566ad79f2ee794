/*
 * Holds one stanza of a song's lyrics: its text, its order number and whether it is the chorus.
 * Song keeps a list of these.
 */
package drarano.project.hymns.datamodel;

public class Verse {

    public String getLyricContent() {
        return LyricContent;
    }

    public void setLyricContent(String lyricContent) {
        LyricContent = lyricContent;
    }

    public int getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        OrderNumber = orderNumber;
    }

    public boolean isChorus() {
        return isChorus;
    }

    public void setChorus(boolean chorus) {
        isChorus = chorus;
    }

    // PROPERTIES
    public String LyricContent;
    /**
     * Defaults to 0, and nothing here sorts verses by it.
     */
    public int OrderNumber;
    public boolean isChorus;

    public Verse(){

    }
}
