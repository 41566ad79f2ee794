package drarano.project.hymns.datamodel;

/**
 * A catalog or a playlist row: its id and its name. The public fields and the accessors read and
 * write the same values.
 */
public class CatalogPlaylist {

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    // PROPERTIES
    public int _id;
    public String Name;

    public CatalogPlaylist(){
    }
}
