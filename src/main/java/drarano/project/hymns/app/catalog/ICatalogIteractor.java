package drarano.project.hymns.app.catalog;

import drarano.project.hymns.datamodel.MyCatalogNavigation;

import java.util.ArrayList;

/**
 * Supplies the entries of the home screen lists, read from resources.
 */
public interface ICatalogIteractor {

    ArrayList<MyCatalogNavigation> getDataForCatalogList();

    ArrayList<MyCatalogNavigation> getDataForNavigateList();

    ArrayList<MyCatalogNavigation> getDataForHeaderNavigateList();

    ArrayList<MyCatalogNavigation> getDataForFooterNavigateList();
}
