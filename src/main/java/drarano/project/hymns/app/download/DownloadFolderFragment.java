/*
 * Lists downloaded catalog folders from external storage and lets the user open or delete them.
 * setUpMVP wires a DownloadFolderPresenter to a DownloadFolderModel, and onCreateView passes the
 * root view to the presenter, which loads the folders and calls initFolderListViewWithData. A tap
 * calls back navigateToFolderDetails to open the songs in DOWNLOAD mode. The context menu's delete
 * item shows a confirmation dialog that records the folder's name and position. On confirm the
 * presenter deletes the folder and removes the row only if the deletion succeeded.
 */
package drarano.project.hymns.app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.MyCatalogAdapter;
import drarano.project.hymns.app.Song.SongContainerFragment;
import drarano.project.hymns.datamodel.MyCatalog;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

public class DownloadFolderFragment extends Fragment implements MVP_DownloadFolder.RequiredViewOps, AdapterView.OnItemClickListener, DialogInterface.OnClickListener{

    ////properties
    // Declare our Presenter
    private MVP_DownloadFolder.ProvidedPresenterOps mPresenter;
    //Listview
    private ListView folderListView;
    // Adapter for folder listview
    private MyCatalogAdapter myCatalogAdapter;
    // ArrayList holds all downloaded folders
    private ArrayList<MyCatalog> arrFolderList;
    //Store folder's position when you select this folder in context menu
    private int removeFolderPosition = -1;
    /**
     * Set together with removeFolderPosition in showRemoveFolderItemAlert and read back when the
     * positive button fires; -1 and empty until a dialog has been shown.
     */
    private String removeFolderName = "";
    ///////////////////////////////

    //Constructor
    public DownloadFolderFragment(){

    }
    //Create Fragment
    public static DownloadFolderFragment newInstance(){
        DownloadFolderFragment downloadFolderFragment = new DownloadFolderFragment();
        return downloadFolderFragment;
    }

    /////////////////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView hands it the root view.
        setUpMVP();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_downloaded_catalog,container,false);
        // The presenter fills the list synchronously through initFolderListViewWithData before the
        // view is returned.
        mPresenter.onCreateView(rootView);
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.menu_context_dowloaded_catalog, menu);
        menu.setHeaderTitle("Tùy chọn");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the adapter position of the long-pressed row; the menu exists because
        // initFolderListViewWithData registered the list for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()){
            case R.id.mnDeleteDownloadedCatalogItem:
                mPresenter.onContextSelectRemoveFolder(info.position);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    ////// View's methods
    @Override
    public void initFolderListViewWithData(View rootView,ArrayList<MyCatalog> folderArray) {
        // Keeps the model's list instance, which the adapter also wraps, so removals here show up
        // after notifyDataSetChanged.
        arrFolderList = folderArray;
        folderListView = (ListView)rootView.findViewById(R.id.lvDownloadedCatalog);
        myCatalogAdapter = new MyCatalogAdapter(getActivity(), R.layout.list_item_downloaded_catalog, arrFolderList);
        folderListView.setAdapter(myCatalogAdapter);
        folderListView.setOnItemClickListener(this);
        registerForContextMenu(folderListView);
    }

    /////Get selected folder
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPresenter.onClickFolderItem(position);
    }

    // User confirms folder removal
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button uses this listener, since the negative button has its own, so
        // which needs no check.
        mPresenter.onSubmitRemoveFolder(removeFolderName,removeFolderPosition);
    }

    @Override
    public void showRemoveFolderItemAlert(int position) {
        // The position indexes arrFolderList, the adapter's backing list, and is stored so onClick
        // can pass it back after confirmation.
        MyCatalog folder = arrFolderList.get(position);
        removeFolderPosition = position;
        removeFolderName = folder.getCatalogName();
        new AlertDialog.Builder(getActivity())
                .setTitle("Xác Nhận Xóa")
                .setMessage("Tất cả bài hát trong danh mục này sẽ bị xóa khỏi thiết bị.\nBạn thật sự muốn xóa Danh mục: '" + removeFolderName + "'?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, this)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Canceled
                        dialog.cancel();
                    }
                })
                .show();
    }
    @Override
    public void navigateToFolderDetails(int position) {
        // Only the catalog name is set, and it is the folder name from storage.
        MyCatalogNavigation catalog = new MyCatalogNavigation();
        catalog.setName(arrFolderList.get(position).getCatalogName());
        Bundle args = new Bundle();
        args.putParcelable("KEY_CATALOG", catalog);
        // DOWNLOAD tells the song container to work from the downloaded folder rather than an
        // online catalog.
        args.putSerializable("KEY_AUDIO_TYPE", AudioType.DOWNLOAD);
        SongContainerFragment songContainerFragment = new SongContainerFragment();
        songContainerFragment.setArguments(args);

        Utilities.replaceFragment(songContainerFragment, getActivity());
    }
    @Override
    public void removeFolderItemInListview(int position) {
        // The row is removed from the backing list and the adapter redraws; the position is the
        // one recorded when the dialog opened.
        arrFolderList.remove(position);
        myCatalogAdapter.notifyDataSetChanged();
    }
    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }
    @Override
    public Context getActivityContext() {
        return getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Downloads");
        // Rebuilds the options menu for this screen when it comes back to the front.
        getActivity().invalidateOptionsMenu();
    }

    ////////////////////////////////////////////////////
    void setUpMVP(){
        // Set up the MVP pattern connections (Model to Presenter, Presenter
        // to Model, and View to Presenter).
        // Create the Presenter instance.
        DownloadFolderPresenter presenter = new DownloadFolderPresenter(this);
        // Create the Model instance.
        DownloadFolderModel model = new DownloadFolderModel(presenter);
        // Place the Model inside the Presenter.
        presenter.setModel(model);
        // Store the Presenter in the ProvidedPresenterOps reference.
        mPresenter = presenter;
    }

} //End class
