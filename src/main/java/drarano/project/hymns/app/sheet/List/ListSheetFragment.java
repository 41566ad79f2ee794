/*
 * Shows the PDF sheets in one catalog folder, opens a tapped sheet in ShowSheetOfflineFragment,
 * and deletes a sheet from a long-press menu after confirmation. The folder name arrives through
 * the argument bundle that newInStance builds and is read in onCreate, which also scans the folder
 * into sheetNameList. onCreateView then wraps that list in an adapter. Each entry holds the file
 * name without its four-character extension, so showSheet and removeSheet rebuild the path by
 * appending .pdf and falling back to .PDF. After a delete the folder is rescanned and the adapter
 * gets the new list.
 */
package drarano.project.hymns.app.sheet.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.CatalogPlaylistAdapter;
import drarano.project.hymns.app.Song.IAudioController;
import drarano.project.hymns.app.sheet.offline.ShowSheetOfflineFragment;
import drarano.project.hymns.datamodel.CatalogPlaylist;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ListSheetFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Bundle key for the catalog folder name. onCreate expects it to be present, and newInStance
     * always puts it.
     */
    public static final String KEY_CATALOG_NAME = "KEY_CATALOG_NAME";
    private String catalogFolder;
    private CatalogPlaylistAdapter adapter;
    private ArrayList<CatalogPlaylist> sheetNameList;

    private IAudioController iAudioController;

    /**
     * Create the fragment through this factory rather than the constructor, because onCreate reads
     * the folder name from the arguments and getArguments() would otherwise return null.
     */
    public static ListSheetFragment newInStance(String catalogName){
        ListSheetFragment listSheetFragment = new ListSheetFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATALOG_NAME, catalogName);
        listSheetFragment.setArguments(args);
        return listSheetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        catalogFolder = getArguments().getString(KEY_CATALOG_NAME);

        // The cast requires the application object to be a GlobalVals. The controller it returns
        // is used in onResume to bring back the audio controls.
        iAudioController = ((GlobalVals)getActivity().getApplicationContext()).getAudioController();

        getActivity().setTitle(catalogFolder);
        getDataForListview();
    }

    /**
     * Accepts names ending in exactly .pdf or .PDF, so mixed case such as .Pdf is left out. It
     * does not check whether the entry is a file.
     */
    static class FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".pdf") || name.endsWith(".PDF"));
        }
    }

    /**
     * Rebuilds sheetNameList from scratch on each call, which removeSheet relies on after a
     * delete. Titles drop the last four characters, so "Hymn 12.pdf" (11 characters) becomes "Hymn
     * 12". This is correct only because the filter admits just those two four-character suffixes.
     */
    void getDataForListview(){
        File home = new File(SystemSetting.PATH_SHEET_FOLDER + "/" + catalogFolder);
        sheetNameList = new ArrayList<>();

        if(home.exists()) {
            File[] listFile = home.listFiles(new FileExtensionFilter());
            for(File file: listFile){
                String sheetTitle = file.getName().substring(0, file.getName().length()-4);
                CatalogPlaylist catalogPlaylist = new CatalogPlaylist();
                catalogPlaylist.setName(sheetTitle);
                sheetNameList.add(catalogPlaylist);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        ListView sheetListView = (ListView) rootView.findViewById(R.id.lvPlaylistList);

        adapter = new CatalogPlaylistAdapter(getActivity(), R.layout.list_item_catalog, sheetNameList);
        sheetListView.setAdapter(adapter);
        sheetListView.setOnItemClickListener(this);

        // Registering the list lets a long press open the menu built in onCreateContextMenu, whose
        // delete item is handled in onContextItemSelected.
        registerForContextMenu(sheetListView);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CatalogPlaylist catalogPlaylist = (CatalogPlaylist) adapterView.getItemAtPosition(position);
        showSheet(catalogPlaylist.getName());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_list_sheet_context, menu);
        menu.setHeaderTitle("Tùy Chọn");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info carries the long-pressed row's position. That position indexes
        // sheetNameList directly because the adapter was built over that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.mnDeleteSheetItem:
                removeSheet(info.position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Only the confirm button acts. It looks for the .pdf file first and the .PDF file second, the
     * same order showSheet uses. The name is captured before the dialog opens, so the file removed
     * is the one that was long-pressed. If the file is gone or delete() returns false, the list
     * and adapter are left as they were.
     */
    void removeSheet(int position){
        final String fileName = sheetNameList.get(position).Name;
        new AlertDialog.Builder(getActivity())
                .setTitle("Xác Nhận Xóa")
                .setMessage("Bạn thật sự muốn xóa Sheet bài hát: '" + fileName + "'?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        File file = new File(SystemSetting.PATH_SHEET_FOLDER + "/" + catalogFolder, fileName + ".pdf");
                        if (!file.exists()) {
                            file = new File(SystemSetting.PATH_SHEET_FOLDER + "/" + catalogFolder, fileName + ".PDF");
                        }
                        if(file.exists()) {
                            boolean result = file.delete();
                            if (result) {
                                Log.d("android", "đã xóa sheet: " + fileName);
                                // Rescan first, then hand the new list to the adapter and notify
                                // it, so the removed row disappears and positions match the list
                                // again.
                                getDataForListview();
                                adapter.refresAdapter(sheetNameList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ShowSheetOnlineFragment hides the audio controls when it loads a sheet. This brings them
        // back whenever this screen resumes with a track active and the controls hidden.
        if(iAudioController.checkActivedAudio()) {
            if (!iAudioController.checkVisibleControllerView()) {
                iAudioController.showControllerView();
            }
        }
    }

    private void showSheet(String sheetTitle){
        // Builds the path as folder/catalog/title.pdf, or title.PDF when only that is there, the
        // same layout removeSheet deletes from.
        String sheetPath = SystemSetting.PATH_SHEET_FOLDER + File.separator + catalogFolder + File.separator + sheetTitle + ".pdf";
        if (!new File(sheetPath).exists()) {
            sheetPath = SystemSetting.PATH_SHEET_FOLDER + File.separator + catalogFolder + File.separator + sheetTitle + ".PDF";
        }
        ShowSheetOfflineFragment showSheetOfflineFragment = ShowSheetOfflineFragment.newInstance(sheetPath, sheetTitle);
        Utilities.replaceFragment(showSheetOfflineFragment, getActivity());
    }
}
