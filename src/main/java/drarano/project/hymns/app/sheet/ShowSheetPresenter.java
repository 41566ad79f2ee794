/*
 * Links the sheet view to a ShowSheetIteractor built from the given context. View events go
 * straight back to the view, and download clicks go to the interactor; the class keeps no other
 * state.
 */
package drarano.project.hymns.app.sheet;

import android.content.Context;
import android.view.View;

public class ShowSheetPresenter implements IShowSheetPresenter
{
    IShowSheetView iShowSheetView;
    IShowSheetIteractor iShowSheetIteractor;
    public ShowSheetPresenter(IShowSheetView iShowSheetView, Context context)
    {
        this.iShowSheetView = iShowSheetView;
        iShowSheetIteractor = new ShowSheetIteractor(context);
    }

    @Override
    public void onCreateView(View rootView, String imagePath)
    {
        iShowSheetView.loadImageOnWebView(rootView, imagePath);
    }

    @Override
    public void  onClickDownloadSheet(String imageUrl, String saveFolderName, String saveFileName)
    {
        // The URL, folder and file name are passed on unchanged, and the interactor decides where
        // the file is stored.
        iShowSheetIteractor.downloadImageWithPath(imageUrl, saveFolderName, saveFileName);
    }
}
