package drarano.project.hymns.app.repartee;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drarano.project.hymns.adapter.ReparteePagerAdapter;

/**
 * Holds the list of repartees (page 0) and the text of the chosen one (page 1) in a ViewPager.
 */
public class ReparteeContainerFragment extends Fragment {

    private static final String KEY_VIEW_PAGER_ID = "VIEW_PAGER_ID";

    private Bundle args;
    private int viewPagerId;

    public ReparteeContainerFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is made once, so a view rebuilt from the back stack gets a pager with the same id
        // and the pages the child fragment manager still holds. A recreated fragment keeps its old
        // id, because its restored pages look for that container.
        if (savedInstanceState != null)
            viewPagerId = savedInstanceState.getInt(KEY_VIEW_PAGER_ID);
        else
            viewPagerId = ViewCompat.generateViewId();

        // The list looks the pager up in the activity by this id.
        args = new Bundle();
        args.putInt(ReparteeListFragment.VIEW_PAGER_ID, viewPagerId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(getActivity());
        viewPager.setId(viewPagerId);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A new adapter for each view: it takes the held pages back and shows the current one's menu
        viewPager.setAdapter(new ReparteePagerAdapter(getChildFragmentManager(), args));

        return viewPager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_VIEW_PAGER_ID, viewPagerId);
    }
}
