/*
 * Sits between ShowSheetOnlineFragment and ShowSheetOnlineModel. It forwards view requests either
 * to the model or straight back to the view, and turns a finished download into a view
 * notification. The view is fixed at construction and the model is set afterwards through
 * setModel, so a download click before that would find no model.
 */
package drarano.project.hymns.app.sheet.online;

import android.content.Context;
import android.view.View;

import drarano.project.hymns.utils.DownloadSingleFileTask;
import drarano.project.hymns.utils.FileDownload;

import java.io.IOException;

import org.json.JSONException;

public class ShowSheetOnlinePresenter implements MVP_ShowSheetOnline.RequiredPresenterOps,MVP_ShowSheetOnline.ProvidedPresenterOps, DownloadSingleFileTask.SingleDownloadDelegate {

    private MVP_ShowSheetOnline.RequiredViewOps mView;
    private MVP_ShowSheetOnline.ProvidedModelOps mModel;

    public ShowSheetOnlinePresenter(MVP_ShowSheetOnline.RequiredViewOps view) {
        this.mView = view;
    }

    public void setModel(MVP_ShowSheetOnline.ProvidedModelOps model){
        mModel = model;
    }

    // the methods allow the View to access Presenter
    @Override
    public void onCreateView(View rootView, String sheetPath) {
        mView.loadImageOnWebView(rootView, sheetPath);
    }

    @Override
    public void onClickDownloadSheet(String imageUrl, String saveFolderName, String saveFileName) {
        // Passes itself as the download delegate, so the model's task reports completion to
        // notifyFinishDownload.
        mModel.downloadImageWithPath(imageUrl, saveFolderName, saveFileName, this);
    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public Context getActivityContext() {
        return null;
    }
    
    //the methods allow the Model to access Presenter
    @Override
    public void notifyFinishDownload(String urlDownloadKey) throws JSONException, IOException {

    }

    @Override
    public void notifyFinishDownload(FileDownload fileDownload) throws JSONException, IOException {
        // Forwards only the file title, which is the save name the model received.
        mView.notifyFinishDownloadSheet(fileDownload.getFileTitle());
    }
}
