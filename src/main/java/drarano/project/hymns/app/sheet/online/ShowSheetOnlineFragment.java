/*
 * Displays a remote sheet in a WebView through the Google Docs viewer and offers a menu action to
 * save that sheet as a PDF in the local catalog folder. It is the view part of a
 * view-presenter-model trio wired in setUpMVP. onCreateView asks the presenter, which calls back
 * loadImageOnWebView. The download action goes from the presenter to ShowSheetOnlineModel, which
 * starts a DownloadSingleFileTask with the presenter as delegate, and the presenter reports
 * completion through notifyFinishDownloadSheet. The three argument keys carry the catalog folder,
 * file title and remote address, which decide both what is shown and where a download is saved.
 */
package drarano.project.hymns.app.sheet.online;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.app.Song.IAudioController;
import drarano.project.hymns.app.sheet.HelpWebView;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.io.File;

public class ShowSheetOnlineFragment extends Fragment implements MVP_ShowSheetOnline.RequiredViewOps {

    public static final String KEY_CATALOG_FOLDER = "KEY_CATALOG_FOLDER";
    public static final String KEY_SONG_TITLE = "KEY_SONG_TITLE";
    /**
     * Holds the remote sheet address, which is both embedded in the viewer URL and passed on as
     * the download source.
     */
    public static final String KEY_IMAGE_PATH = "KEY_IMAGE_PATH";

    private HelpWebView webView;

    private String sheetPath;
    private String catalogName;
    private String fileName;

    private IAudioController iAudioController;

    private MVP_ShowSheetOnline.ProvidedPresenterOps mPresenter;

    public static ShowSheetOnlineFragment newInstance(String catalogName, String songTitle, String imagePath){
        Bundle args = new Bundle();
        ShowSheetOnlineFragment fragment = new ShowSheetOnlineFragment();
        args.putString(KEY_CATALOG_FOLDER, catalogName);
        args.putString(KEY_SONG_TITLE, songTitle);
        args.putString(KEY_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the download action would
        // never appear.
        setHasOptionsMenu(true);
        catalogName = getArguments().getString(KEY_CATALOG_FOLDER);
        fileName = getArguments().getString(KEY_SONG_TITLE);
        sheetPath = getArguments().getString(KEY_IMAGE_PATH);
        iAudioController = ((GlobalVals) getActivity().getApplicationContext()).getAudioController();
        // Must run before onCreateView, which calls into mPresenter.
        setUpMVP();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_sheet_online, container, false);
        mPresenter.onCreateView(rootView, sheetPath);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The saved-file check uses only the lowercase .pdf name, which matches the extension the
        // model assigns to downloads. When the file is present the download item is not inflated,
        // so it cannot be pressed a second time. The toast shows each time the menu is built.
        File file = new File(SystemSetting.PATH_SHEET_FOLDER + "/" + catalogName, fileName + ".pdf");
        if(file.exists()) {
            // nếu đã tải về rồi thì thông báo
            Toast.makeText(getActivity(), "Sheet nhạc đã được tải về", Toast.LENGTH_SHORT).show();
        } else {
            // nếu chưa tải về thì tạo nút download
            inflater.inflate(R.menu.option_show_sheet, menu);
            Toast.makeText(getActivity(), "Sheet nhạc chưa được tải về", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.ic_download_sheet:
                // The checks run in order: external storage mounted, sheet folder available, then
                // network connection. The download starts only when all three pass.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (checkFolderEnable("/Sheet")) {
                        if(Utilities.hasConnection(getActivity())){
                            Toast.makeText(getActivity(), "Đang tải sheet bài hát: " + fileName, Toast.LENGTH_SHORT).show();
                            mPresenter.onClickDownloadSheet(sheetPath, catalogName, fileName);
                        }
                        else {
                            Toast.makeText(getActivity(), "Không tìm thấy kết nối Interner. Vui lòng bật kết nối Internet để tải Sheet nhạc", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Bộ nhớ chưa sẵn sàng", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void loadImageOnWebView(View rootView, String sheetPath) {
        if(iAudioController.checkVisibleControllerView()) {
            iAudioController.hideControllerView();
        }

        webView = (HelpWebView) rootView.findViewById(R.id.webShowSheetOnline);

        // An initial scale of 1, combined with overview mode and a wide viewport, starts the page
        // zoomed out to fit its width. Built-in zoom lets the user enlarge it, and JavaScript is
        // needed by the viewer page.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + this.sheetPath);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(getActivity(), "Lỗi. Không thể tải hình ảnh từ máy chủ", Toast.LENGTH_SHORT).show();
            }

            // This request-based overload is available from API 23 and is reported for
            // sub-resources as well as the main page. Both overloads show the same toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Toast.makeText(getActivity(), "Lỗi. Không thể tải hình ảnh từ máy chủ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void notifyFinishDownloadSheet(String sheetName) {
        Toast.makeText(getActivity(), "Đã tải sheet bài hát: " + sheetName, Toast.LENGTH_SHORT).show();
    }

    /**
     * The presenter is built first because the model's constructor needs it, and only then is it
     * handed the model. setModel must happen before any download click reaches
     * onClickDownloadSheet.
     */
    void setUpMVP(){
        ShowSheetOnlinePresenter presenter = new ShowSheetOnlinePresenter(this);
        ShowSheetOnlineModel model = new ShowSheetOnlineModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;

    }

    /**
     * Returns true only when the download root exists and the sheet folder either exists or is
     * created here. mkdir makes a single level, so the root has to exist already, which the outer
     * check ensures. The argument is used only in the log line.
     */
    boolean checkFolderEnable(String folderName){
        boolean result = false;
        String rootPath = SystemSetting.PATH_DOWNLOAD_ROOT_FOLER;
        File f = new File(rootPath);
        if(f.exists()){
            File catalogfolder = new File(SystemSetting.PATH_SHEET_FOLDER);
            Log.d("android", rootPath + "/" + folderName);
            result=true;
            if (!catalogfolder.exists()) {
                result = catalogfolder.mkdir();
            }
        }

        return result;
    }
}
