/*
 * Shows one repartee's padded number, title and HTML lyric in a scrollable view. Its text size is
 * read from a stored setting that a PopupSettings dialog, opened from the options menu, lets the
 * user change. Content arrives only through getDataForVerseList, which the list fragment calls
 * after switching the pager, so the views must already exist. The popup's delegate is set in
 * onResume and cleared in onPause, so size callbacks only reach this fragment while it is resumed.
 */
package drarano.project.hymns.app.repartee;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.VerseReparteeAdapter;
import drarano.project.hymns.app.main.PopupSettings;
import drarano.project.hymns.dataprovider.ReparteeProvider;
import drarano.project.hymns.dataprovider.model.ReparteeObj;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.HtmlUtil;
import drarano.project.hymns.utils.Utilities;

import org.json.JSONException;

public class ReparteeVerseFragment extends Fragment implements PopupSettings.PopupSettingsDelegate
{

    VerseReparteeAdapter adapter;
    ReparteeProvider reparteeProvider;
    public ListView lvVerseOfRepartee;
    public static ReparteeVerseFragment newInstance()
    {
        ReparteeVerseFragment reparteeVerseFragment = new ReparteeVerseFragment();
        return reparteeVerseFragment;
    }


    private PopupSettings popupSettings;

    public TextView tvReparteeTitle;
    public TextView tvReparteeContent;
    private ScrollView scrollView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The same setting key is read in getDataForVerseList and written in onStopTrackingTouch,
        // so all three must stay identical.
        popupSettings = new PopupSettings(getActivity(), "KEY_REFERENCE_REPARTEE_TEXT_SIZE", SystemSetting.DEFAULT_TEXT_SIZE);

        reparteeProvider = new ReparteeProvider(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            View rootView =  inflater.inflate(R.layout.fragment_repartee_content, container, false);


            tvReparteeTitle = (TextView) rootView.findViewById(R.id.txtReparteeTitle);
            tvReparteeContent = (TextView) rootView.findViewById(R.id.txtReparteeContent);
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollRepartee);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_repartee_option, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
                case R.id.ic_setting_repartee_text:
                    popupSettings.show();
                    break;
        }

        // Every item, handled or not, is passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires onCreateView to have run, because it writes straight into tvReparteeTitle,
     * tvReparteeContent and scrollView. Throws JSONException from the provider instead of catching
     * it, and the caller catches it.
     */
    public void getDataForVerseList(int reparteeId) throws JSONException
    {

        ReparteeObj repartee = reparteeProvider.getReparteeDetailsWithId(reparteeId);

        // Pad the number to three digits
        String Id = "";
        // Adds zeros so the number always takes at least three digits: id 7 gives "007 ", id 42
        // gives "042 " and id 123 gives "123 ".
        if (repartee.getId() < 10)
            Id = "00";
        else if(repartee.getId() < 100)
            Id = "0";
        Id += repartee.getId()+ " ";
        tvReparteeTitle.setText(Id+repartee.getName());
        tvReparteeContent.setText(HtmlUtil.fromHtml(repartee.getLyric()));
        // The size is read again on every load, so a size saved from the popup also applies to
        // later repartees.
        tvReparteeContent.setTextSize(Utilities.getDefaultSettingValue(getActivity(), "KEY_REFERENCE_REPARTEE_TEXT_SIZE", SystemSetting.DEFAULT_TEXT_SIZE));
        // Scrolls back to the top so that a new lyric does not open at the scroll position of the
        // previous one.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onStopTrackingTouch(int changeSize)
    {
        // The value is saved before it is applied, so the next getDataForVerseList reads the same
        // size back.
        Utilities.saveDefaultSettingValue(getActivity(), "KEY_REFERENCE_REPARTEE_TEXT_SIZE", changeSize);
        tvReparteeContent.setTextSize(changeSize);

    }

    /**
     * Left empty, so the size changes only when the user lets go of the control, not while
     * dragging.
     */
    @Override
    public void onProgressChanged(int changeSize)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        popupSettings.setDelegate(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        popupSettings.setDelegate(null);
    }
}
