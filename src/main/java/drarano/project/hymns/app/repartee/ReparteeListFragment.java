/*
 * Lists every repartee from ReparteeProvider and, on a tap, turns the host activity's ViewPager to
 * page 1 and asks the ReparteeVerseFragment registered there to show the tapped item. The pager is
 * found by an id passed in the arguments under VIEW_PAGER_ID, so the fragment must be built
 * through newInstance with that key set. The list is loaded once in onCreate and is shared by the
 * adapter and the click handler, which both index it by the same position.
 */
package drarano.project.hymns.app.repartee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.ReparteeAdapter;
import drarano.project.hymns.adapter.ReparteePagerAdapter;
import drarano.project.hymns.dataprovider.ReparteeProvider;
import drarano.project.hymns.dataprovider.model.ReparteeObj;

import java.util.ArrayList;

import org.json.JSONException;

public class ReparteeListFragment extends Fragment
{
    ReparteeVerseFragment reparteeVerseFragment;
    ReparteeListActivity activity;
    ListView lvReparteeList;


    /**
     * Stays null when getAllRepartee throws a JSONException, because the catch only prints the
     * trace.
     */
    ArrayList<ReparteeObj> repartees;
    ReparteeAdapter adapter;
    public static String VIEW_PAGER_ID = "VIEW_PAGER_ID";
    /**
     * Resource id of a ViewPager that lives in the host activity's layout, not in this fragment's
     * own view.
     */
    int viewPagerId;

    /**
     * The bundle should carry VIEW_PAGER_ID, since onCreate reads the pager id from the arguments.
     */
    public static ReparteeListFragment newInstance(Bundle args)
    {
        ReparteeListFragment reparteeListFragment = new ReparteeListFragment();
        reparteeListFragment.setArguments(args);

        return  reparteeListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ReparteeProvider reparteeProvider = new ReparteeProvider(getActivity());
        // getArguments() is null for a fragment made without setArguments, so this line relies on
        // newInstance having been used.
        viewPagerId = getArguments().getInt(VIEW_PAGER_ID);

        try
        {
            repartees = reparteeProvider.getAllRepartee();
        }
        catch (JSONException e) {e.printStackTrace();}


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_repartee_list, container, false);
        // The pager is searched in the activity because it sits outside this fragment's view; when
        // it is absent, taps on the list do nothing.
        final ViewPager viewPager = (ViewPager) getActivity().findViewById(viewPagerId);

        if(viewPager != null)
        {
            ReparteePagerAdapter adapter = (ReparteePagerAdapter) viewPager.getAdapter();
            // Page 1 must hold a ReparteeVerseFragment or the cast fails. It is null while that
            // page is not registered yet (a restored pager registers its pages after this view is
            // made), so the click handler looks it up again.
            reparteeVerseFragment = (ReparteeVerseFragment) adapter.getRegisteredFragment(1);
        }

        lvReparteeList = (ListView)rootView.findViewById(R.id.lvReparteeList);
        adapter = new ReparteeAdapter( getActivity(), R.layout.list_item_repartee_title,  repartees);


        lvReparteeList.setAdapter(adapter);
        lvReparteeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With no pager there is no verse page to show, so the tap does nothing.
                if(viewPager == null)
                {
                    return;
                }
                // Switching to page 1 comes before the lookup, so the verse page is shown even if
                // its fragment is not registered yet.
                viewPager.setCurrentItem(1);
                reparteeVerseFragment = (ReparteeVerseFragment) ((ReparteePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(1);
                if(reparteeVerseFragment != null)
                {
                    try
                    {
                        // The position maps straight into repartees because the adapter was built
                        // from this same list.
                        reparteeVerseFragment.getDataForVerseList(repartees.get(position).getId());
                        Log.d("HYMNS_LOG", "Repartee_ID: " + repartees.get(position).getId() );
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


    }
}
