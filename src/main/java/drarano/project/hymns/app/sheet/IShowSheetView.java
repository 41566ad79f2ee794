package drarano.project.hymns.app.sheet;

import android.view.View;

/**
 * The sheet screen as its presenter sees it.
 */
public interface IShowSheetView {

    void loadImageOnWebView(View rootView, String imagePath);
}
