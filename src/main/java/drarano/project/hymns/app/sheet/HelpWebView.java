package drarano.project.hymns.app.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the sheet layouts declare; it is inflated from XML and otherwise behaves as a
 * plain WebView.
 */
public class HelpWebView extends WebView {

    public HelpWebView(Context context) {
        super(context);
    }

    public HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
