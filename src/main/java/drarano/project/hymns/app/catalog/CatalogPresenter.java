/*
 * Passes catalog data from a CatalogIteractor to the view: onCreateView fetches the catalog,
 * header navigation and footer navigation lists and hands them, with the root view and inflater,
 * to createCatalogListView.
 */
package drarano.project.hymns.app.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class CatalogPresenter implements ICatalogPresenter{
	
	ICatalogView iCatalogView;
	ICatalogIteractor iCatalogInteractor;
	public CatalogPresenter(Context context, ICatalogView iCatalogView){
		this.iCatalogView = iCatalogView;
		this.iCatalogInteractor = new CatalogIteractor(context);
	}

	@Override
	public void onCreateView(LayoutInflater inflater, View rootView) {
		iCatalogView.createCatalogListView(rootView, inflater, this.iCatalogInteractor.getDataForCatalogList(), 
				this.iCatalogInteractor.getDataForHeaderNavigateList(), this.iCatalogInteractor.getDataForFooterNavigateList());
	}

}
