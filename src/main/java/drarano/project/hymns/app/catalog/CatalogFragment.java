/*
 * Home screen fragment showing the catalog list, with a header list and a footer list of shortcuts
 * embedded in it as rows. onCreate builds the presenter with this fragment as its view, and
 * onCreateView inflates the layout and hands it to the presenter. createCatalogListView, the view
 * callback that receives the three lists, attaches adapters, the header and footer views and the
 * click listeners. Catalog rows and the first two header items open a SongContainerFragment
 * through navigateToSongList; the other header and footer items open other screens, some only
 * while external storage is mounted. Destroying the fragment finishes the host activity and
 * cancels the resume notification.
 */
package drarano.project.hymns.app.catalog;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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

public class CatalogFragment extends Fragment implements ICatalogView, AdapterView.OnItemClickListener {
    public static final String ARG_CATALOG_ID = "catalog_id";
    public static final String ARG_CATALOG_NAME = "catalog_name";
    ListView lvCatalog;
    ListView lvHeaderNavigate;
    ListView lvFooterNavigate;

    /**
     * Replaced by the list passed to createCatalogListView; navigateToSongList indexes into it,
     * both for catalog rows and for the header's lyric shortcuts at positions 0 and 1.
     */
    ArrayList<MyCatalogNavigation> catalogList;
    ArrayList<MyCatalogNavigation> headerNavigationList;
    ArrayList<MyCatalogNavigation> footerNavigationList;

    ICatalogPresenter iCatalogPresenter;
    FragmentManager fragmentManager;

    ImageView ivBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // to notify the system this frgm needs to initialize option menu
        setHasOptionsMenu(true);
        // Empty lists keep these fields non-null until createCatalogListView swaps in the real
        // data.
        catalogList = new ArrayList<MyCatalogNavigation>();
        footerNavigationList = new ArrayList<MyCatalogNavigation>();
        headerNavigationList = new ArrayList<MyCatalogNavigation>();
        fragmentManager = getActivity().getSupportFragmentManager();

        // The presenter receives the activity as context and this fragment as the view it reports
        // back to.
        iCatalogPresenter = new CatalogPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup rootview = (ViewGroup) inflater.inflate(
                R.layout.fragment_catalog, container, false);

        iCatalogPresenter.onCreateView(inflater, rootview);

        return rootview;
    }

    @Override
    public void createCatalogListView(View rootView, LayoutInflater inflater,
                                      ArrayList<MyCatalogNavigation> catalogList,
                                      ArrayList<MyCatalogNavigation> headerNavigationList,
                                      ArrayList<MyCatalogNavigation> footerNavigationList) {
        lvCatalog = (ListView) rootView.findViewById(R.id.lvCatalog);
        this.catalogList = catalogList;

        // Header and footer are added before setAdapter because older Android versions reject
        // addHeaderView and addFooterView once a ListView has an adapter.
        createHeaderNavigateListView(inflater, headerNavigationList);
        createFooterNavigateListView(inflater, footerNavigationList);

        CatalogNavigateAdapter catalogAdapter = new CatalogNavigateAdapter(getActivity(),
                R.layout.list_item_navigate, this.catalogList);

        lvCatalog.setAdapter(catalogAdapter);
        lvCatalog.setFooterDividersEnabled(false);
        lvCatalog.setHeaderDividersEnabled(false);
        // Must come after the header and footer are built, since it sets listeners on
        // lvHeaderNavigate and lvFooterNavigate, which are null until then.
        setNavigateListListener();

        lvCatalog.setOnItemClickListener(this);
    }

    private void createHeaderNavigateListView(LayoutInflater inflater,
                                              ArrayList<MyCatalogNavigation> headerNavigationList) {
        this.headerNavigationList = headerNavigationList;

        // Passing lvCatalog as parent without attaching gives the view ListView layout params, so
        // getLayoutParams below is not null.
        View headerView = inflater.inflate(R.layout.header_catalog_navigation, lvCatalog, false);
        ViewGroup.LayoutParams headerViewParams = headerView.getLayoutParams();

        // Adjust the height of the header View to the screen density
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 288 dp to pixels, rounding to nearest: at density 2.0, 288 * 2 + 0.5 = 576.5,
        // truncated to 576.
        headerViewParams.height = (int) ((144 * 2) * scale + 0.5f);

        lvHeaderNavigate = (ListView) headerView.findViewById(R.id.lvHeaderNavigate);

        CatalogNavigateAdapter lyricCatalogAdapter = new CatalogNavigateAdapter(getActivity(),
                R.layout.list_item_navigate, this.headerNavigationList);

        lvHeaderNavigate.setAdapter(lyricCatalogAdapter);
        lvHeaderNavigate.setFooterDividersEnabled(false);
        // As a header row it scrolls with the catalog and shifts catalog row positions by one,
        // which onItemClick undoes.
        lvCatalog.addHeaderView(headerView);

    }

    private void createFooterNavigateListView(LayoutInflater inflater,
                                              ArrayList<MyCatalogNavigation> footerNavigationList) {
        this.footerNavigationList = footerNavigationList;

        View footerView = inflater.inflate(R.layout.footer_catalog_navigation, lvCatalog, false);
        ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();

        // Adjust the height of the footer View to the screen density
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // 140 dp in pixels; at density 1.5, 140 * 1.5 + 0.5 = 210.5, truncated to 210.
        layoutParams.height = (int) (140 * scale + 0.5f);

        lvFooterNavigate = (ListView) footerView.findViewById(R.id.lvFooterNavigate);

        CatalogNavigateAdapter navigateAdapter = new CatalogNavigateAdapter(getActivity(),
                R.layout.list_item_navigate, this.footerNavigationList);

        lvFooterNavigate.setAdapter(navigateAdapter);
        lvFooterNavigate.setFooterDividersEnabled(false);

        lvCatalog.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // lvCatalog positions count its header row, so with one header the first catalog row
        // arrives as 1 and becomes index 0.
        position = position - lvCatalog.getHeaderViewsCount();
        Log.d("HYMNS_LOG", "CATALOG POSITION: " + position);

        // The first two catalog rows open as ONLINE_SINGER and the rest as ONLINE_BEAT; position
        // 3, for example, opens with ONLINE_BEAT.
        if (position < 2) {
            navigateToSongList(position, AudioType.ONLINE_SINGER);
        } else {
            navigateToSongList(position, AudioType.ONLINE_BEAT);
        }
    }

    void setNavigateListListener() {
        lvHeaderNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment = new Fragment();
                switch (position) {
                    // Header rows 0 to 5 each have an action; a position without a case does
                    // nothing.
                    case 0:
                        // Show Catalog 1 with Lyric List
                        navigateToSongList(0, AudioType.LYRIC);
                        break;

                    case 1:
                        // Show Catalog 2 with Lyric List
                        navigateToSongList(1, AudioType.LYRIC);
                        break;

                    case 2:
                        // Show Repartee View
                        fragment = new ReparteeContainerFragment();
                        Utilities.replaceFragment(fragment, getActivity());
                        break;

                    case 3:
                        // Show COMMON Prayer
                        fragment = IntroduceFragment.newInStance(ArticleType.COMMON_PRAYER);
                        Utilities.replaceFragment(fragment, getActivity());

                        break;
                    case 4:
                        // Show APOSTLES Prayer
                        fragment = IntroduceFragment.newInStance(ArticleType.APOSTLES_SCREED);
                        Utilities.replaceFragment(fragment, getActivity());
                        break;

                    case 5:
                        // List Catalog Sheet
                        String sdState = android.os.Environment.getExternalStorageState();
                        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                            fragment = new ListSheetCatalogFragment();
                            Utilities.replaceFragment(fragment, getActivity());
                        } else {
                            Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
                        }

                        break;
                }
            }
        });

        lvFooterNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment = new Fragment();

                switch (position) {
                    case 0:
                        String sdState = android.os.Environment.getExternalStorageState();
                        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                            // Show the playlists
                            fragment = PlaylistFragment.newInstance();
                            // Sets the title before swapping fragments; onResume restores the app
                            // name when this fragment returns.
                            getActivity().setTitle("My Playlist");

                            Utilities.replaceFragment(fragment, getActivity());

                        } else {
                            Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 1:
                        String sdState1 = android.os.Environment.getExternalStorageState();
                        if (sdState1.equals(android.os.Environment.MEDIA_MOUNTED)) {
                            fragment = DownloadFolderFragment.newInstance();
                            Utilities.replaceFragment(fragment, getActivity());
                        } else {
                            Toast.makeText(getActivity(), "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng! Vui lòng kiểm tra để sử dụng tính năng này.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Opens the song list of the catalog at the given position; online types need a connection.
     */
    private void navigateToSongList(int position, AudioType audioType) {
        // Only the two online types need a network; without one, an error dialog is shown and
        // navigation stops here.
        if (audioType == AudioType.ONLINE_SINGER || audioType == AudioType.ONLINE_BEAT) {
            if (!Utilities.hasConnection(getActivity())) {
                Utilities.showErrorInternetConnectionDialog(getActivity());
                return;
            }
        }

        // position must lie within catalogList, or get throws IndexOutOfBoundsException.
        MyCatalogNavigation catalog = catalogList.get(position);

        // send data into SongContainerFragment
        Bundle args = new Bundle();
        args.putParcelable("KEY_CATALOG", catalog);
        // putSerializable works for AudioType because every Java enum is Serializable.
        args.putSerializable("KEY_AUDIO_TYPE", audioType);

        SongContainerFragment songContainerFragment = SongContainerFragment.newInstance(args);
        Utilities.replaceFragment(songContainerFragment, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the app name as title, since footer actions such as the playlist screen replace
        // it.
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
        // Destroying this fragment closes the whole host activity.
        getActivity().finish();
        // clear notification messages
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under NOTIFICATION_RESUME_ID, so none remains after the
        // activity is gone.
        notificationManager.cancel(SystemSetting.NOTIFICATION_RESUME_ID);
    }

}
