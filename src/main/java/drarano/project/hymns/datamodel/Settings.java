package drarano.project.hymns.datamodel;

/**
 * One row of the Settings table: a named value.
 */
public class Settings {

    // PROPERTIES
    public int _id;
    public String Name;
    public String Value;

    public Settings(){
    }
}
