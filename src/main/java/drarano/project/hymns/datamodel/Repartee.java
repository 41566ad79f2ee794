package drarano.project.hymns.datamodel;

import java.util.ArrayList;

/**
 * One row of the Repartee table; verses stays null until the repository loads them.
 */
public class Repartee {

    // PROPERTIES
    public int _id;
    public String Title;
    public int NewNumber;
    public int OldNumber;

    public ArrayList<Verse> verses;

    public Repartee(){
    }
}
