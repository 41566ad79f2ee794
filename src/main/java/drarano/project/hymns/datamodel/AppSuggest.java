/*
 * Holds a display name and an app package name as a mutable bean, and the no-argument constructor
 * leaves both null until the setters run.
 */
package drarano.project.hymns.datamodel;

public class AppSuggest {

    public String getName() {
        return Name;
    }

    public String getAppPackageName() {
        return AppPackageName;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setAppPackageName(String appPackageName) {
        AppPackageName = appPackageName;
    }

    private String Name;
    private String AppPackageName;

    public AppSuggest(){}

}
