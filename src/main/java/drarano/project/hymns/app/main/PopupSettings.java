/*
 * Bottom-anchored dialog that picks a text size between 10 and 50 with a SeekBar and reports every
 * change to a PopupSettingsDelegate. onCreate reads the saved size for keyReferenceTextSize,
 * falling back to defaultSize, and shows it. It then maps that size onto the bar by subtracting
 * 10. The two seek callbacks add 10 back, update the label and call the delegate. setDelegate has
 * to be called before the dialog is shown, since the initial setProgress can already trigger
 * onProgressChanged.
 */
package drarano.project.hymns.app.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.utils.Utilities;

public class PopupSettings extends Dialog implements SeekBar.OnSeekBarChangeListener {
    public void setDelegate(PopupSettingsDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Receives sizes already offset back to the 10..50 range: live values while dragging and one
     * more when the drag ends.
     */
    public interface PopupSettingsDelegate {
        void onProgressChanged(int progress);

        void onStopTrackingTouch(int progress);
    }

    private Context context;
    private TextView txtTextSize;
    private SeekBar sbTextSize;
    private String keyReferenceTextSize;
    private int defaultSize;
    private PopupSettingsDelegate mDelegate;
    public PopupSettings(Context context, String keyReferenceTextSize, int defaultSize) {
        super(context);
        this.context = context;
        this.keyReferenceTextSize = keyReferenceTextSize;
        this.defaultSize = defaultSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defalt_textSize = Utilities.getDefaultSettingValue(context, keyReferenceTextSize, defaultSize);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_show_settings);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // With BOTTOM gravity, y is an offset up from the bottom edge, lifting the dialog 140
        // pixels off it.
        params.y = 140;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed, so the size change can be
        // watched while dragging.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
        txtTextSize = (TextView) findViewById(R.id.txtTextSize);
        txtTextSize.setText(defalt_textSize + "");
        sbTextSize = (SeekBar) findViewById(R.id.sbTextSize);
        sbTextSize.setOnSeekBarChangeListener(this);
        final int limit = 50;
        final int fix_number = 10;
        // The bar runs from 0 to 40, standing for sizes 10 to 50.
        sbTextSize.setMax(limit - fix_number);
        // fix min
        sbTextSize.setProgress(defalt_textSize - fix_number);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value,
                                  boolean fromUser) {
        // Reads the bar's progress rather than using value; both hold the same number. Adding 10
        // turns progress 8 back into size 18.
        txtTextSize.setText(seekBar.getProgress() + 10 + "");
        mDelegate.onProgressChanged(seekBar.getProgress() + 10);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final size once more when the finger lifts, after any values sent by
        // onProgressChanged.
        txtTextSize.setText(seekBar.getProgress() + 10 + "");
        mDelegate.onStopTrackingTouch(seekBar.getProgress() + 10);
    }
}
