package drarano.project.hymns.app.sheet.online;

import android.content.Context;
import android.view.View;

import drarano.project.hymns.utils.DownloadSingleFileTask;

/**
 * Contracts between the online sheet view, its presenter and its model.
 */
public class MVP_ShowSheetOnline {

    /**
     * Calls the view makes into the presenter.
     */
    interface ProvidedPresenterOps {

        void onCreateView(View rootView, String sheetPath);

        void onClickDownloadSheet(String imageUrl, String saveFolderName, String saveFileName);
    }

    /**
     * The download the presenter asks for; the delegate hears when the file is saved.
     */
    interface ProvidedModelOps {

        void downloadImageWithPath(String sheetUrl, String saveFolderName, String saveFileName,
                                   DownloadSingleFileTask.SingleDownloadDelegate singleDownloadDelegate);
    }

    public interface RequiredViewOps {

        Context getAppContext();

        Context getActivityContext();

        void loadImageOnWebView(View rootView, String sheetPath);

        void notifyFinishDownloadSheet(String sheetName);
    }

    /**
     * Lets the model obtain contexts without holding the view type directly.
     */
    interface RequiredPresenterOps {

        Context getActivityContext();

        Context getAppContext();
    }
}
