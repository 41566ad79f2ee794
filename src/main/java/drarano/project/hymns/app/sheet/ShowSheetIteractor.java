package drarano.project.hymns.app.sheet;

import android.content.Context;
import android.widget.Toast;

import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.DownloadSingleFileTask;
import drarano.project.hymns.utils.FileDownload;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Downloads a sheet into PATH_SHEET_FOLDER/<folder>/<file name>, the same file ShowSheetFragment
 * looks for before it offers the download, and tells the user when it is saved.
 */
public class ShowSheetIteractor implements IShowSheetIteractor, DownloadSingleFileTask.SingleDownloadDelegate
{
    Context context;

    public ShowSheetIteractor(Context context)
    {
        this.context = context;
    }

    @Override
    public void downloadImageWithPath(String imageUrl, String saveFolderName, String saveFileName)
    {
        String savePath = SystemSetting.PATH_SHEET_FOLDER + File.separator + saveFolderName;
        FileDownload fileSheetDownload = new FileDownload();
        fileSheetDownload.setFileTitle(saveFileName);
        fileSheetDownload.setUrlDownload(imageUrl);
        // No extension is added, so the saved name is exactly the one the screen checks.
        fileSheetDownload.setFileExtension("");
        fileSheetDownload.setSavePathFolder(savePath);
        fileSheetDownload.setDownloadKey(saveFileName);
        fileSheetDownload.setOrder(1);

        File myDir = new File(savePath);
        if (!myDir.exists())
        {
            myDir.mkdirs();
        }

        Toast.makeText(context, "Đang tải sheet bài hát: " + saveFileName, Toast.LENGTH_SHORT).show();

        DownloadSingleFileTask downloadSingleFileTask = new DownloadSingleFileTask(context, fileSheetDownload, this);
        downloadSingleFileTask.execute();
    }

    @Override
    public void notifyFinishDownload(String message) throws JSONException, IOException
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only when the file is found on disk after the download.
     */
    @Override
    public void notifyFinishDownload(FileDownload fileDownload) throws JSONException, IOException
    {
        Toast.makeText(context, "Đã tải sheet bài hát: " + fileDownload.getFileTitle(), Toast.LENGTH_SHORT).show();
    }
}
