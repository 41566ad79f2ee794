/*
 * Supplies the downloads screen with folders and deletes them. It keeps only the subfolders of the
 * download root whose trimmed names match entries in the catalog_item_name array, each paired with
 * its file count. deleteFolder removes one such folder and reports success, and the presenter uses
 * that result to decide whether to drop the row.
 */
package drarano.project.hymns.app.download;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.MyCatalog;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.SongManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Model
 */

public class DownloadFolderModel implements MVP_DownloadFolder.ProvidedModelOps{

    //// Properties
    // A reference to our presenter, to which we will send results.
    private MVP_DownloadFolder.RequiredPresenterOps mPresenter;
    //////////////////////////////////////////////

    public DownloadFolderModel(MVP_DownloadFolder.RequiredPresenterOps mPresenter){
        // Set presenter
        this.mPresenter = mPresenter;
    }

    // Get all downloaded catalog in storage
    @Override
    public ArrayList<MyCatalog> getAllFolderFromStorage() {
        ArrayList<MyCatalog> arrFolder = new ArrayList<>();
        String[] downloadedFolderArray = FileManager.getAllSubFolderInRootFolderFromExternalStorage();
        String[] arrayCatalogName = mPresenter.getActivityContext().getResources().getStringArray(R.array.catalog_item_name);
        ArrayList<String> downloadCatalogArray = new ArrayList<String>();
        // The outer loop over resource names sets the result order: names [A, B] with folders [B,
        // A, X] give [A, B], and X is dropped. Both sides are trimmed, but the folder's own
        // untrimmed name is kept, and a folder matching two array entries is added once per entry.
        for(String catalogName: arrayCatalogName){
            for(int i = 0; i < downloadedFolderArray.length; i++){
                if(downloadedFolderArray[i].trim().equals(catalogName.trim())){
                    downloadCatalogArray.add(downloadedFolderArray[i]);
                }
            }
        }
        if(downloadCatalogArray.size() > 0){
            SongManager songManager = new SongManager();
            for(int i = 0; i < downloadCatalogArray.size(); i++){
                MyCatalog catalogNavigation = new MyCatalog();
                catalogNavigation.setCatalogName(downloadCatalogArray.get(i));
                // The song count is the number of files SongManager finds in the folder, stored as
                // a string.
                catalogNavigation.setSongNumber(String.valueOf(songManager.getFileNumberInFolder(downloadCatalogArray.get(i))));
                arrFolder.add(catalogNavigation);
            }

        }
        return arrFolder;
    }

    // Delete folder in external storage
    @Override
    public boolean deleteFolder(String folderName) {
        // The folder path is the download root plus "/" plus the name taken from the list row.
        File dir = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER+"/"+folderName);

        return FileManager.deleteDir(dir);
    }
}
