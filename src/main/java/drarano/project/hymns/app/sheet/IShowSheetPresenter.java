package drarano.project.hymns.app.sheet;

import android.view.View;

/**
 * Calls the sheet screen makes into its presenter.
 */
public interface IShowSheetPresenter {

    void onCreateView(View rootView, String imagePath);

    void onClickDownloadSheet(String imageUrl, String saveFolderName, String saveFileName);
}
