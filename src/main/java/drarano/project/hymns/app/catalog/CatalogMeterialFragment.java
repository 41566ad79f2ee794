/*
 * Shows the main catalog screen, a list of catalogs with a second list of fixed navigation entries
 * attached as its footer. onCreate builds a CatalogPresenter, and onCreateView hands it the
 * inflated root. The presenter calls back createCatalogListView with the data, and that method
 * wires both adapters and their click listeners. A catalog row opens the song container in
 * ONLINE_BEAT mode after a connection check. Footer rows open lyrics, conversation, prayer
 * articles, sheets, the playlist or downloads, and the last three need mounted external storage.
 */
package drarano.project.hymns.app.catalog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.CatalogNavigateAdapter;
import drarano.project.hymns.app.Song.SongContainerFragment;
import drarano.project.hymns.app.download.DownloadFolderFragment;
import drarano.project.hymns.app.introduce.IntroduceFragment;
import drarano.project.hymns.app.playlist.PlaylistFragment;
import drarano.project.hymns.app.repartee.ReparteeContainerFragment;
import drarano.project.hymns.app.sheet.List.ListSheetCatalogFragment;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.setting.ArticleType;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

public class CatalogMeterialFragment extends Fragment implements ICatalogView, AdapterView.OnItemClickListener {

	public static final String ARG_CATALOG_ID = "catalog_id";
	public static final String ARG_CATALOG_NAME = "catalog_name";

	ListView lvCatalog;
	ListView lvNavigation;
	/**
	 * Replaced by the presenter's list in createCatalogListView; navigateToSongList indexes it by
	 * click position, so its order must match the catalog adapter's rows.
	 */
	ArrayList<MyCatalogNavigation> catalogList;
	ArrayList<MyCatalogNavigation> navigationList;
	FragmentManager fragmentManager;
	ImageView ivBanner;
	ICatalogPresenter iCatalogPresenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		catalogList = new ArrayList<MyCatalogNavigation>();
		navigationList = new ArrayList<MyCatalogNavigation>();
		fragmentManager = getActivity().getSupportFragmentManager();

		// Created here so it exists before onCreateView calls into it.
		iCatalogPresenter = new CatalogPresenter(getActivity(), this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ViewGroup rootview = (ViewGroup) inflater.inflate(
		        R.layout.fragment_catalog_meterial, container, false);
		// The presenter fetches the lists and calls createCatalogListView directly, so both list
		// views are built before rootview is returned.
		iCatalogPresenter.onCreateView(inflater, rootview);
	    return rootview;
	}
	@Override
	public void createCatalogListView(View rootView, LayoutInflater inflater, ArrayList<MyCatalogNavigation> catalogList, ArrayList<MyCatalogNavigation> navigationList, ArrayList<MyCatalogNavigation> footerNavigationLis){
	     //Create listview
	     lvCatalog = (ListView) rootView.findViewById(R.id.lvCatalog);
	
	     this.catalogList = catalogList;
	     // The adapter wraps the same list instance that navigateToSongList reads from.
	     CatalogNavigateAdapter catalogAdapter = new CatalogNavigateAdapter(getActivity(), R.layout.list_item_navigate, this.catalogList);
	     ////Set data for navigation listview.
	     createNavigateListView(inflater,navigationList);
	     //Set adapter for listview
	     lvCatalog.setAdapter(catalogAdapter);
	     //Click on 1 item in catalog listview
	     lvCatalog.setOnItemClickListener(this);
	}
	
	/**
	 * Must run after lvCatalog is looked up, because the footer is inflated against it and then
	 * attached to it.
	 */
	private void createNavigateListView(LayoutInflater inflater, ArrayList<MyCatalogNavigation> navigationList){
		this.navigationList = navigationList;
		// Inflating with lvCatalog as parent but not attaching gives the footer layout params that
		// getLayoutParams can return and adjust below.
		View footerView = inflater.inflate(R.layout.footer_catalog_navigation_only, lvCatalog, false);
		ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// Converts 380 dp to pixels with rounding, e.g. density 2.0 gives 380 * 2.0 + 0.5 = 760.5,
		// truncated to 760 px.
		int height = (int) (380 * scale + 0.5f);
		// Gives the nested footer list a fixed height, whatever the number of navigation entries.
		layoutParams.height = height;
		lvNavigation = (ListView)footerView.findViewById(R.id.lvFooterNavigate);

		CatalogNavigateAdapter navigateAdapter = new CatalogNavigateAdapter(getActivity(),R.layout.list_item_navigate, this.navigationList);
		lvNavigation.setAdapter(navigateAdapter);

		//Add navigation list as footer of catalog listview
		lvCatalog.addFooterView(footerView);

		// The listener can only be set here, since lvNavigation exists only once the footer has
		// been inflated.
		setNavigateListListener();

	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The click position indexes catalogList directly, and this online mode goes through the
		// connection check.
		navigateToSongList(position, AudioType.ONLINE_BEAT);
	}

	void setNavigateListListener(){
		lvNavigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Placeholder that each opening case overwrites before it is shown.
				Fragment fragment = new Fragment();

				switch (position) {
				//////////loi bai hat
				case 0:
					// Footer positions 0 and 1 open catalogList entries 0 and 1 in LYRIC mode,
					// which skips the internet check in navigateToSongList.
					navigateToSongList(0, AudioType.LYRIC);					
					break;
				case 1:
					navigateToSongList(1, AudioType.LYRIC);
					break;
					////////En loi bai hat

					////Tro chuyen
				case 2:
					fragment = new ReparteeContainerFragment();
					Utilities.replaceFragment(fragment, getActivity());
					break;
					//////////En tro chuyen

					///////Kinh chung
				case 3:
					fragment = IntroduceFragment.newInStance(ArticleType.COMMON_PRAYER);
					Utilities.replaceFragment(fragment, getActivity());
					break;
					/////En Kinh chung

				case 4:
					fragment = IntroduceFragment.newInStance(ArticleType.APOSTLES_SCREED);
					Utilities.replaceFragment(fragment, getActivity());
					break;

					///////5: soan hop xuong
				case 5:
					/////After  check to make sure usb is on and external storage is on, then next to the next screen
					String transitionState = Environment.getExternalStorageState();
					// Any state other than MEDIA_MOUNTED, including read-only, falls to the toast
					// and the screen stays put.
					if(transitionState.equals(Environment.MEDIA_MOUNTED)){
						fragment = new ListSheetCatalogFragment();
						Utilities.replaceFragment(fragment,getActivity());
					}else{
						Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
					}
					break;
					////////End soan hop xuong
					/////6: Playlist
				case 6:
					String transitionState2 = Environment.getExternalStorageState();
					if(transitionState2.equals(Environment.MEDIA_MOUNTED)){
						fragment = PlaylistFragment.newInstance();
						// The title is set here; onResume of the catalog screen resets it to the
						// app name on return.
						getActivity().setTitle("My Playlist");
						Utilities.replaceFragment(fragment, getActivity());
					}else{
						Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
					}
					break;
					/////End 6: Playlist
					/////////////////////////////7: Downloaded Catalog
				case 7:
					String transitionState3 = Environment.getExternalStorageState();
					if(transitionState3.equals(Environment.MEDIA_MOUNTED)){
						fragment = DownloadFolderFragment.newInstance();
						Utilities.replaceFragment(fragment, getActivity());
					}else{
						Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
					}
					break;
				// Positions beyond 7 do nothing.
				default:
					break;
				}
			}
		});
	}


	private void navigateToSongList(int position, AudioType audioType){
		// Only the two online audio types need a connection; LYRIC and other types go straight to
		// the song list.
		if ((audioType==AudioType.ONLINE_SINGER || audioType==AudioType.ONLINE_BEAT) && !Utilities.hasConnection(getActivity())){
			Utilities.showErrorInternetConnectionDialog(getActivity());
		}else{
			MyCatalogNavigation catalog = catalogList.get(position);
			Bundle args = new Bundle();
			// The catalog and audio type reach SongContainerFragment under these keys, the same
			// ones the downloads screen uses.
			args.putParcelable("KEY_CATALOG", catalog);
			args.putSerializable("KEY_AUDIO_TYPE", audioType);
			SongContainerFragment songContainerFragment = SongContainerFragment.newInstance(args);
			Utilities.replaceFragment(songContainerFragment, getActivity());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the app name as title, since screens opened from here such as the playlist set
		// their own.
		getActivity().setTitle(getResources().getString(R.string.app_name));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying this fragment also finishes the host activity and clears the notification
		// with NOTIFICATION_RESUME_ID.
		getActivity().finish();
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(SystemSetting.NOTIFICATION_RESUME_ID);
	}


}
