/*
 * Turns HTML text into a styled Spanned or a plain String. On API 24 and later it uses the flagged
 * Html.fromHtml, and before that the one-argument form. Legacy mode keeps the output of the older
 * call.
 */
package drarano.project.hymns.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtil {

    public static Spanned fromHtml(String source) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }

        return result;
    }

    public static String stripHtml(String source) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // toString drops every span, leaving only the text with the tags removed.
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            result = Html.fromHtml(source).toString();
        }

        return result;
    }

}
