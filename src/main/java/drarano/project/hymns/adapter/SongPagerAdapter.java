package drarano.project.hymns.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import drarano.project.hymns.app.Song.List.SongListFragment;
import drarano.project.hymns.app.lyric.LyricFragment;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.setting.AudioType;

/**
 * Two pages: 0 is the song list, 1 the lyric of the chosen song. The list finds the lyric page
 * through getRegisteredFragment(1).
 */
public class SongPagerAdapter extends FragmentStatePagerAdapter {

    private Bundle args;
    // The fragments that are alive in the pager right now, by page.
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    /**
     * args must carry KEY_CATALOG, KEY_AUDIO_TYPE and VIEW_PAGER_ID; they go to the song list as
     * they are.
     */
    public SongPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        this.args = args;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SongListFragment.newInstance(args);
        }

        MyCatalogNavigation catalog = (MyCatalogNavigation) args.getParcelable(SongListFragment.KEY_CATALOG);
        AudioType audioType = (AudioType) args.getSerializable(SongListFragment.KEY_AUDIO_TYPE);
        // The lyric page uses the catalog name as the folder of its sheets.
        return LyricFragment.newInStance(audioType, catalog.getName());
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
