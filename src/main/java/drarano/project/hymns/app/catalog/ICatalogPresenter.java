package drarano.project.hymns.app.catalog;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Called by the home screen once its layout is inflated.
 */
public interface ICatalogPresenter {

    void onCreateView(LayoutInflater inflater, View rootView);
}
