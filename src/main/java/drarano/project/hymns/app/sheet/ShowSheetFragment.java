/*
 * Shows a song's sheet image in a WebView and offers a download menu item only when no saved copy
 * exists in the sheet folder. The catalog folder, the song title used as the file name, and the
 * image path all come from the fragment arguments. The presenter passes onCreateView straight back
 * to loadImageOnWebView and sends download clicks to its interactor. onDestroy deletes a temporary
 * PNG named after the song from the app's internal files folder.
 */
package drarano.project.hymns.app.sheet;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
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
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.io.File;

public class ShowSheetFragment extends Fragment implements IShowSheetView
{
    public static final String KEY_SONG_TITLE = "KEY_SONG_TITLE";
    public static final String KEY_IMAGE_PATH = "KEY_IMAGE_PATH";
    public static final String KEY_CATALOG_FOLDER = "KEY_CATALOG_FOLDER";
    private String imagePath;
    private String catalogName;
    private String fileName;
    private IShowSheetPresenter iShowSheetPresenter;
    private IAudioController iAudioController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        catalogName = getArguments().getString(KEY_CATALOG_FOLDER);
        fileName = getArguments().getString(KEY_SONG_TITLE);
        imagePath =  getArguments().getString(KEY_IMAGE_PATH);

        iShowSheetPresenter = new ShowSheetPresenter(this, getActivity());
        // The cast needs the application object to be GlobalVals, and the audio controller it
        // returns is used later in loadImageOnWebView.
        iAudioController = ((GlobalVals)getActivity().getApplicationContext()).getAudioController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_show_sheet, container, false);
        iShowSheetPresenter.onCreateView(rootView, imagePath);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The saved copy is looked for at PATH_SHEET_FOLDER/catalogName/fileName. The download
        // item is added only when that file is missing, so it no longer appears once a copy exists
        // and the menu is built again.
        File file = new File(SystemSetting.PATH_SHEET_FOLDER + "/"+ catalogName, fileName);
        if(!file.exists())
        {
            inflater.inflate(R.menu.option_show_sheet, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.ic_download_sheet:
                // The checks run in order: storage mounted, then the sheet folder, then the
                // network. A toast explains a storage or network failure, but a folder failure
                // returns with no message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    if (checkFolderEnable("/Sheet"))
                    {
                        if(  Utilities.hasConnection(getActivity()) )
                        {
                            iShowSheetPresenter.onClickDownloadSheet(imagePath, catalogName, fileName);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Không tìm thấy kết nối Interner. Vui lòng bật kết nối Internet để tải Sheet nhạc", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "Bộ nhớ chưa sẵn sàng", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the download root exists and the sheet folder either already exists
     * or is created now. mkdir makes a single level, so if the root is missing the result is false
     * without any attempt to create it.
     */
    boolean checkFolderEnable(String FolderName)
    {
        boolean success = false;
        String PATH = SystemSetting.PATH_DOWNLOAD_ROOT_FOLER;

        File folder = new File(PATH);
        if (folder.exists())
        {
            File catalogfolder = new File(SystemSetting.PATH_SHEET_FOLDER);

            Log.d("android", PATH+"/"+FolderName);
            if (!catalogfolder.exists())
            {
                // if folder don't exist then
                success = catalogfolder.mkdir();
            }
            else success = true;
        }
        return success;
    }

    @Override
    public void loadImageOnWebView(View rootView, String imagePath)
    {
        // The audio controller view, if showing, is hidden before the sheet is displayed.
        if( iAudioController.checkVisibleControllerView() )
        {
            iAudioController.hideControllerView();
        }
        HelpWebView webView = (HelpWebView)rootView.findViewById(R.id.webShowSheet);
        // The dialog is dismissed by onPageFinished or by either onReceivedError overload below.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle("Đang tải hình ảnh");
        progress.setMessage("Vui lòng chờ trong giây lát...");
        progress.show();


        // The screen width in pixels is put into the viewport meta tag of the generated page.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        Log.d("HYMNS_LOG", "width: "+width);
        // Scale 1 together with overview mode and a wide viewport lets the page, with its image at
        // 100% width, open fitted to the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // File access is enabled so that imagePath may also point to a local file.
        webView.getSettings().setAllowFileAccess(true);
        String data = "<html><head><title>Example</title><meta name=\"viewport\"\"content=\"width="+ width +", initial-scale=1.0," +
                "target-densityDpi=device-dpi \" /></head>";
        data+="<body style=\"margin: 0; padding: 0\"><img width=\"100%\" src=\"" + imagePath + "\" /></body></html>";
        // With an empty base URL, imagePath has to be absolute for the image to resolve.
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                progress.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progress.dismiss();

                Toast.makeText(getActivity(), "Lỗi. Không thể tải hình ảnh từ máy chủ", Toast.LENGTH_SHORT).show();
            }

            // This overload is used from API 23 on, and the one above on older versions; both
            // dismiss the dialog and show the same toast.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                progress.dismiss();

                Toast.makeText(getActivity(), "Lỗi. Không thể tải hình ảnh từ máy chủ", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        File outputFile;
        final File dir = getActivity().getFilesDir();
        // The temporary file name is the song title plus ".png" in getFilesDir(); a failed delete
        // is only skipped in the log.
        outputFile = new File(dir, fileName + ".png");
        if(outputFile.exists())
        {
            Log.d("android", "tìm thấy file");
           boolean result =  outputFile.delete();
            if(result)
            {
                Log.d("android", "Đã xóa file tạm");
            }
        }

    }
}
