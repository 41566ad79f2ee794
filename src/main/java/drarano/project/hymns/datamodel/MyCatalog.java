package drarano.project.hymns.datamodel;

/**
 * A downloaded catalog folder: its name and the number of songs in it, kept as text.
 */
public class MyCatalog {

    private String catalogName;
    private String songNumber;

    public MyCatalog(){
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSongNumber() {
        return songNumber;
    }

    public void setSongNumber(String songNumber) {
        this.songNumber = songNumber;
    }
}
