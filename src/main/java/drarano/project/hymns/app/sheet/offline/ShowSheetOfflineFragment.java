package drarano.project.hymns.app.sheet.offline;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import drarano.project.hymns.setting.SystemSetting;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF sheet, one picture per page, top to bottom in a scrolling column.
 */
public class ShowSheetOfflineFragment extends Fragment {

    public static final String KEY_SHEET_PATH = "KEY_SHEET_PATH";
    public static final String KEY_SHEET_TITLE = "KEY_SHEET_TITLE";

    private String sheetPath;
    private String sheetTitle;

    /**
     * sheetPath is the full path of the PDF file, sheetTitle the song title shown as the screen
     * title.
     */
    public static ShowSheetOfflineFragment newInstance(String sheetPath, String sheetTitle) {
        ShowSheetOfflineFragment fragment = new ShowSheetOfflineFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SHEET_PATH, sheetPath);
        args.putString(KEY_SHEET_TITLE, sheetTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sheetPath = getArguments().getString(KEY_SHEET_PATH);
        sheetTitle = getArguments().getString(KEY_SHEET_TITLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout pageLayout = new LinearLayout(getActivity());
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pageLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // PdfRenderer came with Lollipop; older devices cannot draw the sheet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                showPages(pageLayout);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Lỗi. Không thể mở sheet nhạc: " + sheetTitle, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Thiết bị không hỗ trợ xem sheet nhạc", Toast.LENGTH_SHORT).show();
        }

        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(sheetTitle);
    }

    /**
     * Each page is drawn as wide as the screen, its height kept in the page's proportions, on a
     * white background because PDF pages are transparent where nothing is printed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPages(LinearLayout pageLayout) throws IOException {
        int width = getResources().getDisplayMetrics().widthPixels;

        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(new File(sheetPath),
                ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(fileDescriptor);

        Log.d(SystemSetting.LOG_APP, "SHEET PAGES: " + renderer.getPageCount());

        for (int i = 0; i < renderer.getPageCount(); i++) {
            PdfRenderer.Page page = renderer.openPage(i);

            // For example, an A4 page of 595 x 842 points on a 1080 px wide screen gives 1080 x
            // 1528 px.
            int height = width * page.getHeight() / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();

            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            pageLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        renderer.close();
        fileDescriptor.close();
    }
}
