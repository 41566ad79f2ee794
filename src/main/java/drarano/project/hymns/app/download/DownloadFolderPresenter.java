package drarano.project.hymns.app.download;

import android.content.Context;
import android.view.View;

public class DownloadFolderPresenter implements 
		MVP_DownloadFolder.ProvidedPresenterOps,
		MVP_DownloadFolder.RequiredPresenterOps {
	
	/////////////////////////////////////////////
	//// Properties
	// A reference to the View.
	private MVP_DownloadFolder.RequiredViewOps mView;
	//Reference to Model
	private MVP_DownloadFolder.ProvidedModelOps mModel;
	///////////////////////////////////////////////

	// Constructors
	public DownloadFolderPresenter(MVP_DownloadFolder.RequiredViewOps view){
		// setModel must be called before any other method, because they use mModel.
		mView = view;
	} 
	// Set Model
	public void setModel(MVP_DownloadFolder.ProvidedModelOps mModel){
		this.mModel = mModel;
	}
	
	@Override
	public void onCreateView(View rootView) {
		// Init Listview with data
		mView.initFolderListViewWithData(rootView,mModel.getAllFolderFromStorage());
		
	}
	
	/////open folder to see list songs in it
	@Override
	public void onClickFolderItem(int position) {
		mView.navigateToFolderDetails(position);
	}
	
	//////Ask whether to delete folder and all songs in it
	@Override
	public void onContextSelectRemoveFolder(int position) {
		mView.showRemoveFolderItemAlert(position);

	}
	// User clicks OK button
	@Override
	public void onSubmitRemoveFolder(String folderName,int position) {
		//Remove folder in external storage
		if(mModel.deleteFolder(folderName)){
			//Remove Folder in listview
			mView.removeFolderItemInListview(position);
		}
	}

	@Override
	public Context getAppContext() {
		return mView.getAppContext();
	}

	@Override
	public Context getActivityContext() {
		// The model uses this context to read resources.
		return mView.getActivityContext();
	}


}
