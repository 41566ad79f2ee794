/*
 * Builds a share prompt dialog with a styled custom title, a Share button that calls
 * Utilities.shareMyApp and a button that cancels. show inflates the given layout and wires its
 * checkbox to this listener. Whether the checkbox is shown depends on showOption. Each click on
 * the checkbox stores 1 or 0 under KEY_REFERENCE_APP_SHARE_FLAG. show must run first, since
 * onClick reads the checkbox field it assigns.
 */
package drarano.project.hymns.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.utils.AppStartUtils;
import drarano.project.hymns.utils.Utilities;

public class PopupShareApp implements View.OnClickListener {
    private Context context;
    /**
     * The 0 default is always replaced by the constructor argument before show inflates it.
     */
    private int layoutId = 0;
    private CheckBox cbShowShareDialog;

    public PopupShareApp(Context context, int layoutId) {
        super();
        this.context = context;
        this.layoutId = layoutId;
    }

    public void show(boolean showOption) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(layoutId, null);
        cbShowShareDialog = (CheckBox) promptsView.findViewById(R.id.cbShowShareDialog);
        cbShowShareDialog.setOnClickListener(this);
        if (showOption) {
            cbShowShareDialog.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the checkbox from the layout entirely, so the dialog shrinks when the
            // option is hidden.
            cbShowShareDialog.setVisibility(View.GONE);
        }
        // A TextView title is used instead of setTitle so the title can carry a background
        // drawable, bold type, centering and padding.
        TextView title = new TextView(context);
        title.setText("Chia sẻ");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setBackgroundResource(R.drawable.gradient_bg_hover);
        // Padding is in pixels, while setTextSize(22) is read as scaled pixels (sp).
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(22);
        AlertDialog.Builder shareDialog = new AlertDialog.Builder(context);

        shareDialog.setCustomTitle(title)
                .setView(promptsView)
                .setNegativeButton("Không",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("Chia sẻ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sharing runs only from the positive button; the negative button just
                        // cancels the dialog.
                        Utilities.shareMyApp(context);
                    }
                })
                .show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cbShowShareDialog:
                // Checked stores 1 and unchecked stores 0 each time, so repeated clicks just
                // overwrite the same key.
                if(cbShowShareDialog.isChecked()){
                    AppStartUtils.saveShowDialogFlag(context, "KEY_REFERENCE_APP_SHARE_FLAG", 1);
                }else{
                    AppStartUtils.saveShowDialogFlag(context, "KEY_REFERENCE_APP_SHARE_FLAG", 0);
                }
                break;
            default:
                break;
        }
    }
}
