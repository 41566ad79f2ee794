package drarano.project.hymns.app.download;

import android.content.Context;
import android.view.View;

import drarano.project.hymns.datamodel.MyCatalog;

import java.util.ArrayList;

/**
 * Contracts between the downloaded folder view, its presenter and its model.
 */
public class MVP_DownloadFolder {

    /**
     * Calls the view makes into the presenter. Positions index the folder list the view shows.
     */
    interface ProvidedPresenterOps {

        void onCreateView(View rootView);

        void onClickFolderItem(int position);

        void onContextSelectRemoveFolder(int position);

        void onSubmitRemoveFolder(String folderName, int position);
    }

    /**
     * Storage access the presenter uses.
     */
    interface ProvidedModelOps {

        ArrayList<MyCatalog> getAllFolderFromStorage();

        boolean deleteFolder(String folderName);
    }

    public interface RequiredViewOps {

        Context getAppContext();

        Context getActivityContext();

        void initFolderListViewWithData(View rootView, ArrayList<MyCatalog> folderArray);

        void showRemoveFolderItemAlert(int position);

        void navigateToFolderDetails(int position);

        void removeFolderItemInListview(int position);
    }

    /**
     * Lets the model obtain contexts without holding the view type directly.
     */
    interface RequiredPresenterOps {

        Context getAppContext();

        Context getActivityContext();
    }
}
