/*
 * Shows a dialog that lists suggested apps and lets the user turn a stored "show suggestions" flag
 * on or off. show inflates the given layout and fills its ListView with an AppSuggestAdapter over
 * appList. Tapping a row opens the rating page for that row's package when a connection exists.
 * Ticking the checkbox writes 1 or 0 under KEY_REFERENCE_APP_SUGGEST_SHOW. show must run before
 * any checkbox click, because the checkbox field is only assigned there.
 */
package drarano.project.hymns.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.AppSuggestAdapter;
import drarano.project.hymns.datamodel.AppSuggest;
import drarano.project.hymns.utils.AppStartUtils;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

public class PopupAppListSuggestion implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Shared by the adapter and onItemClick, which indexes it by the tapped row position, so the
     * two must keep the same order.
     */
    private ArrayList<AppSuggest> appList;
    private Context context;
    private int layoutId;
    /**
     * Assigned in show; onClick reads its checked state, so it stays null until show has run.
     */
    private CheckBox cbShowAppSuggest;

    public PopupAppListSuggestion(Context context, int layoutId, ArrayList<AppSuggest> applist) {
        super();
        this.context = context;
        this.layoutId = layoutId;
        this.appList = applist;
    }

    /**
     * showOption only decides whether the checkbox is visible; the rest of the dialog is the same
     * either way.
     */
    public void show(boolean showOption) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(layoutId, null);
        ListView lvAppSuggest = (ListView) promptsView.findViewById(R.id.lvAppSuggestion);
        AppSuggestAdapter appSuggestAdapter = new AppSuggestAdapter(context, R.layout.list_item_app_suggest, appList);
        lvAppSuggest.setAdapter(appSuggestAdapter);
        lvAppSuggest.setOnItemClickListener(this);
        cbShowAppSuggest = (CheckBox) promptsView.findViewById(R.id.cbShowSuggestionApp);
        cbShowAppSuggest.setOnClickListener(this);
        if(showOption) {
            cbShowAppSuggest.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the checkbox's space in the layout, so the list does not shift when
            // it is hidden.
            cbShowAppSuggest.setVisibility(View.INVISIBLE);
        }

        // create alert dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog
                .setView(promptsView)
                .setTitle("Giới thiệu App")
                .setNegativeButton("Đóng",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The connection is checked first, so without a network no rating page is opened and only
        // the error dialog appears.
        if (Utilities.hasConnection(context)) {
            // open and rating
            AppSuggest appSuggest = appList.get(position);
            Utilities.openAppRating(context, appSuggest.getAppPackageName());
        }else{
            Utilities.showErrorInternetConnectionDialog(context);
        }
    }

    @Override
    public void onClick(View v) {
       // Only the checkbox is registered with this listener, so the default branch is a no-op.
       switch (v.getId()){
           case R.id.cbShowSuggestionApp:
               if(cbShowAppSuggest.isChecked()){
                   // Checked stores 1 and unchecked stores 0, so the stored value always mirrors
                   // the checkbox after each click.
                   AppStartUtils.saveShowDialogFlag(context, "KEY_REFERENCE_APP_SUGGEST_SHOW", 1);
               }else{
                   AppStartUtils.saveShowDialogFlag(context, "KEY_REFERENCE_APP_SUGGEST_SHOW", 0);
               }
               break;
           default:
               break;
       }
    }
}
