/*
 * Builds the navigation data for the catalog screen from Android array resources: the catalog list
 * plus general, header and footer navigation lists. Each getter reads parallel string arrays
 * (names, and for catalogs also ids and counts) together with an icon TypedArray, pairs their
 * entries by index into new MyCatalogNavigation objects, and recycles the TypedArray afterwards.
 * Only the Context passed to the constructor is stored, and each call returns a freshly built
 * list.
 */
package drarano.project.hymns.app.catalog;

import android.content.Context;
import android.content.res.TypedArray;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.MyCatalogNavigation;

import java.util.ArrayList;

public class CatalogIteractor implements ICatalogIteractor {

    // FIELDS
    Context context;

    public CatalogIteractor(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<MyCatalogNavigation> getDataForCatalogList() {

        ArrayList<MyCatalogNavigation> catalogList = new ArrayList<MyCatalogNavigation>();

        TypedArray array = context.getResources().obtainTypedArray(R.array.catalog_item_icons);

        String[] arrayCatalogId = context.getResources().getStringArray(R.array.catalog_item_id);
        String[] arrayCatalogName = context.getResources().getStringArray(R.array.catalog_item_name);
        String[] allCatalogNumber = context.getResources().getStringArray(R.array.catalog_item_number);

        // The icon array's length sets the count here, so the id, name and count arrays need at
        // least that many entries or indexing throws; any extra string entries are ignored.
        for (int i = 0; i < array.length(); i++) {
            MyCatalogNavigation myCatalogNavigation = new MyCatalogNavigation();

            myCatalogNavigation.setId(arrayCatalogId[i]);
            myCatalogNavigation.setName(arrayCatalogName[i]);
            myCatalogNavigation.setIcon(array.getDrawable(i));
            myCatalogNavigation.setCount(allCatalogNumber[i]);

            catalogList.add(myCatalogNavigation);
        }
        // Recycled only after the loop, because every getDrawable call needs it open; it must not
        // be read after this.
        array.recycle();

        return catalogList;
    }

    @Override
    public ArrayList<MyCatalogNavigation> getDataForNavigateList() {

        ArrayList<MyCatalogNavigation> navigationList = new ArrayList<MyCatalogNavigation>();

        String[] navigationNames =
                context.getResources().getStringArray(R.array.catalog_navigate_array);

        TypedArray array = context.getResources().obtainTypedArray(R.array.catalog_navigation_icons);

        // Here the name array sets the count, so the icon array needs an entry for every name.
        for (int i = 0; i < navigationNames.length; i++) {
            MyCatalogNavigation myCatalogNavigation = new MyCatalogNavigation();

            // Navigation entries get only a name and icon; id and count stay unset, unlike catalog
            // entries.
            myCatalogNavigation.setName(navigationNames[i]);
            myCatalogNavigation.setIcon(array.getDrawable(i));
            navigationList.add(myCatalogNavigation);
        }
        array.recycle();

        return navigationList;
    }

    @Override
    public ArrayList<MyCatalogNavigation> getDataForHeaderNavigateList() {
        ArrayList<MyCatalogNavigation> headerNavigationList = new ArrayList<MyCatalogNavigation>();

        String[] headerNavigationNames =
                context.getResources().getStringArray(R.array.header_navigate_array);

        TypedArray array = context.getResources().obtainTypedArray(R.array.header_navigate_icons);

        // Same name-driven pairing as the general list, read from the header resources.
        for (int i = 0; i < headerNavigationNames.length; i++) {
            MyCatalogNavigation myCatalogNavigation = new MyCatalogNavigation();

            myCatalogNavigation.setName(headerNavigationNames[i]);
            myCatalogNavigation.setIcon(array.getDrawable(i));
            headerNavigationList.add(myCatalogNavigation);
        }
        // Released after all icons are read; the array is not touched after recycle.
        array.recycle();

        return headerNavigationList;
    }

    @Override
    public ArrayList<MyCatalogNavigation> getDataForFooterNavigateList() {
        ArrayList<MyCatalogNavigation> footerNavigationList = new ArrayList<MyCatalogNavigation>();

        String[] footerNavigationNames =
                context.getResources().getStringArray(R.array.footer_navigate_array);

        TypedArray array = context.getResources().obtainTypedArray(R.array.footer_navigate_icons);

        // Same pairing again, read from the footer resources; each name needs a matching icon
        // entry.
        for (int i = 0; i < footerNavigationNames.length; i++) {
            MyCatalogNavigation myCatalogNavigation = new MyCatalogNavigation();

            myCatalogNavigation.setName(footerNavigationNames[i]);
            myCatalogNavigation.setIcon(array.getDrawable(i));
            footerNavigationList.add(myCatalogNavigation);
        }
        array.recycle();

        return footerNavigationList;
    }

}
