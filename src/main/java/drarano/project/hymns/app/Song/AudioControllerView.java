/*
 * A RelativeLayout that inflates the audio controller layout into itself and stretches every child
 * to its full bounds. Only the play/pause button gets a listener, and a click on it just writes a
 * log line. Its MediaPlayer callbacks have empty bodies.
 */
package drarano.project.hymns.app.Song;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import drarano.project.hymns.R;

public class AudioControllerView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {


    public AudioControllerView(Context context) {
        super(context);
        initView();
    }

    public AudioControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Ignores RelativeLayout rules: every child fills the view, so bounds 0..720 by
            // 100..220 make each child 720 × 120 at the local origin.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private void initView() {
        // Passing this as the root attaches the inflated views directly as children.
        inflate(getContext(), R.layout.view_audio_controller, this);

        ImageButton ibtnPlay = (ImageButton) findViewById(R.id.btnMediaAction);
        ibtnPlay.setOnClickListener(this);
        Log.d("HYMNS_LOG", "load media button");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMediaAction:
                Log.d("HYMNS_LOG", "Click media button");
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
}
