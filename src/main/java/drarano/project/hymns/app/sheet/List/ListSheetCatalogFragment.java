/*
 * Lists each subdirectory of the sheet folder as a catalog entry and, on tap, swaps in
 * ListSheetFragment for that folder. onCreate scans the folder once into sheetCatalogList,
 * onCreateView hands that same list to a CatalogPlaylistAdapter, and onItemClick reads the tapped
 * entry back from the adapter to get the folder name. Because the scan happens only in onCreate,
 * folders added later appear only once the fragment is created again.
 */
package drarano.project.hymns.app.sheet.List;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.CatalogPlaylistAdapter;
import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

public class ListSheetCatalogFragment extends Fragment implements AdapterView.OnItemClickListener{

    CatalogPlaylistAdapter adapter;
    ArrayList<CatalogPlaylist> sheetCatalogList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCatalogListForListView();
    }

    /**
     * Only directories become entries, and plain files in the sheet folder are skipped. Each entry
     * name is the bare folder name, which ListSheetFragment later joins back onto the sheet folder
     * path. When the folder is missing, the list stays empty rather than null, so the adapter
     * still receives a list.
     */
    void getCatalogListForListView(){
        File home = new File(SystemSetting.PATH_SHEET_FOLDER);
        sheetCatalogList = new ArrayList<>();

        if(home.exists()) {
            //filter to only list the directories
            File[] files = home.listFiles();
            for(File file : files) {
                if(file.isDirectory()){
                    CatalogPlaylist catalogPlaylist = new CatalogPlaylist();
                    catalogPlaylist.setName(file.getName());
                    sheetCatalogList.add(catalogPlaylist);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        ListView sheetCatalogListView = (ListView) rootView.findViewById(R.id.lvPlaylistList);

        adapter = new CatalogPlaylistAdapter(getActivity(), R.layout.list_item_catalog, sheetCatalogList);
        sheetCatalogListView.setAdapter(adapter);
        sheetCatalogListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter, so the position maps onto sheetCatalogList in the order
        // the scan added the folders.
        CatalogPlaylist catalogSheet = (CatalogPlaylist) adapterView.getItemAtPosition(position);
        getActivity().setTitle("Sheet Nhạc");
        Log.d("HYMNS_LOG", "SHEET CATALOG: " + catalogSheet.getName());
        ListSheetFragment listSheetFragment = ListSheetFragment.newInStance(catalogSheet.getName());
        Utilities.replaceFragment(listSheetFragment, getActivity());
    }
}
