package drarano.project.hymns.app.Song;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drarano.project.hymns.adapter.SongPagerAdapter;
import drarano.project.hymns.app.Song.List.SongListFragment;
import drarano.project.hymns.datamodel.MyCatalogNavigation;

/**
 * Holds the song list (page 0) and the lyric (page 1) of one catalog in a ViewPager. The
 * arguments must carry KEY_CATALOG and KEY_AUDIO_TYPE.
 */
public class SongContainerFragment extends Fragment {

    private static final String KEY_VIEW_PAGER_ID = "VIEW_PAGER_ID";

    private MyCatalogNavigation catalog;
    private Bundle songListArgs;
    private int viewPagerId;

    public SongContainerFragment() {

    }

    public static SongContainerFragment newInstance(Bundle args) {
        SongContainerFragment songContainerFragment = new SongContainerFragment();
        songContainerFragment.setArguments(args);
        return songContainerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        catalog = (MyCatalogNavigation) getArguments().getParcelable(SongListFragment.KEY_CATALOG);

        // The id is made once, so a view rebuilt from the back stack gets a pager with the same id
        // and the pages the child fragment manager still holds. A recreated fragment keeps its old
        // id, because its restored pages look for that container.
        if (savedInstanceState != null)
            viewPagerId = savedInstanceState.getInt(KEY_VIEW_PAGER_ID);
        else
            viewPagerId = ViewCompat.generateViewId();

        // The song list looks the pager up in the activity by this id.
        songListArgs = new Bundle(getArguments());
        songListArgs.putInt(SongListFragment.KEY_VIEW_PAGER_ID, viewPagerId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(getActivity());
        viewPager.setId(viewPagerId);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A new adapter for each view: it takes the held pages back and shows the current one's menu
        viewPager.setAdapter(new SongPagerAdapter(getChildFragmentManager(), songListArgs));

        return viewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(catalog.getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_VIEW_PAGER_ID, viewPagerId);
    }
}
