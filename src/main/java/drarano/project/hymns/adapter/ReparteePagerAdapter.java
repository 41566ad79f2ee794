package drarano.project.hymns.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import drarano.project.hymns.app.repartee.ReparteeListFragment;
import drarano.project.hymns.app.repartee.ReparteeVerseFragment;

/**
 * Two pages: 0 is the list of repartees, 1 the text of the chosen one. The list finds the text
 * page through getRegisteredFragment(1).
 */
public class ReparteePagerAdapter extends FragmentStatePagerAdapter {

    private Bundle args;
    // The fragments that are alive in the pager right now, by page.
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    /**
     * args must carry VIEW_PAGER_ID; they go to the list page.
     */
    public ReparteePagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        this.args = args;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ReparteeListFragment.newInstance(args);
        }
        return ReparteeVerseFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null when the page is not alive.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
