/*
 * Builds catalog entries from two string-array resources, catalog_item_name and catalog_item_id,
 * which are matched by index: the name at position i belongs to the id at position i.
 */
package drarano.project.hymns.dataprovider;

import android.content.Context;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.CatalogPlaylist;

import java.util.ArrayList;

public class CatalogProvider {

    public static ArrayList<CatalogPlaylist> GetAllCatalogToArrayList(Context context){

        ArrayList<CatalogPlaylist> catalogs = new ArrayList<>();
        String[] arrayCatalogName = context.getResources().getStringArray(R.array.catalog_item_name);

        // One CatalogPlaylist per resource string, kept in resource order, with only the name set.
        for(String catalogName : arrayCatalogName){
            CatalogPlaylist catalog = new CatalogPlaylist();
            catalog.setName(catalogName);
            catalogs.add(catalog);
        }

        return catalogs;
    }

    public static String getCatalogIdFromCatalogName(Context context,String catalogName){

        String catalogId = null;
        String[] arrayCatalogId = context.getResources().getStringArray(R.array.catalog_item_id);
        String[] arrayCatalogName = context.getResources().getStringArray(R.array.catalog_item_name);

        // Linear search where the first equal name wins. Null comes back when nothing matches,
        // including for a null catalogName.
        for(int i =0; i<arrayCatalogName.length;i++){

            if(arrayCatalogName[i].equals(catalogName)){
                catalogId = arrayCatalogId[i];
                break;
            }
        }
        return  catalogId;
    }
}
