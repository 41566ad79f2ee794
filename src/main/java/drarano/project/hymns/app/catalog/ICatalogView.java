package drarano.project.hymns.app.catalog;

import android.view.LayoutInflater;
import android.view.View;

import drarano.project.hymns.datamodel.MyCatalogNavigation;

import java.util.ArrayList;

/**
 * The home screen as its presenter sees it: it builds the catalog list and the navigation lists
 * from the data handed over.
 */
public interface ICatalogView {

    void createCatalogListView(View rootView, LayoutInflater inflater,
                               ArrayList<MyCatalogNavigation> catalogList,
                               ArrayList<MyCatalogNavigation> headerNavigationList,
                               ArrayList<MyCatalogNavigation> footerNavigationList);
}
