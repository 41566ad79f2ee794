/*
 * Reacts to a broadcast by checking connectivity through Utilities.hasConnection and, when there
 * is none, showing an alert whose Close button finishes the activity behind the context.
 */
package drarano.project.hymns.broadcastreceiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import drarano.project.hymns.utils.Utilities;

public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {

    public NetworkConnectionBroadcastReceiver(){
        super();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Nothing happens while a connection is present, and the dialog appears only on the
        // no-connection branch.
        if( ! Utilities.hasConnection(context)){

            new AlertDialog.Builder(context)
                    .setTitle("Lỗi kết nối Internet")
                    .setMessage("Vui lòng kiểm tra kết nối Internet để sử dụng được tính năng này")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        // The context given to onReceive must be a FragmentActivity, because this
                        // handler casts it in order to finish it; any other context type throws
                        // ClassCastException on click.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((FragmentActivity)context).finish();
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
}
