/*
 * Downloads one file on a background thread into the folder named by FileDownload, using its title
 * and extension as the file name. It writes to a temporary path ending in "dl" and renames it to
 * the final name once the stream ends. doInBackground returns a message for the user.
 * onPostExecute runs on the UI thread and calls the delegate only if the final file exists, so
 * success is judged by the file being present, not by the message. The execute parameters are
 * ignored.
 */
package drarano.project.hymns.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drarano.project.hymns.setting.SystemSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class DownloadSingleFileTask extends AsyncTask<Object, String, String> {
    FileDownload mFileDownload;
    SingleDownloadDelegate mDownloadDelegate;
    Context mContext;

    public DownloadSingleFileTask (Context _context, FileDownload fileDownload, SingleDownloadDelegate delegate) {
        this.mContext = _context;
        this.mFileDownload = fileDownload;
        this.mDownloadDelegate = delegate;
    }
    @Override
    protected String doInBackground(Object... params) {
        // Failure text by default. It is replaced only after the loop finishes and the rename is
        // attempted.
        String message = "Download không thành công!";
        // Example: folder "/m", title "Hymn1" and extension ".mp3" give "/m/Hymn1.mp3", and the
        // temporary file is "/m/Hymn1.mp3dl".
        String mSavePathFile = mFileDownload.getSavePathFolder()+"/"+mFileDownload.getFileTitle()+mFileDownload.getFileExtension();
        Log.d(SystemSetting.LOG_APP, "SAVE PATH: " + mSavePathFile);
        File outputFile = null;
        FileOutputStream fos = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            Log.d(SystemSetting.LOG_APP, "URL: " + mFileDownload.getUrlDownload());
            URL url = new URL(mFileDownload.getUrlDownload());
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            Log.d(SystemSetting.LOG_APP, "URL DOWNLOAD: " + mFileDownload.getUrlDownload());

            connection.getContentLength();

            // download the file
            outputFile = new File(mSavePathFile + "dl");
            if (outputFile.exists() == false) {
                outputFile.createNewFile();
            }
            // FileOutputStream truncates the temporary file, so a leftover from an earlier attempt
            // is overwritten rather than appended to.
            fos = new FileOutputStream(outputFile);
            input = connection.getInputStream();

            Log.d(SystemSetting.LOG_APP, "URL DOWNLOAD AFTER: " + mFileDownload.getUrlDownload());

            int bufferSize = 100 * 1024;
            byte[] data = new byte[bufferSize];
            int count = -1;
            // The loop reads in 100 KB chunks until read returns -1 at end of stream. Each chunk
            // writes only count bytes, since the last read is usually short.
            while ((count = input.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            //flushing output
            fos.close();
            input.close();
            // The final name appears only after the whole body has been written, so a transfer
            // that breaks off never carries it.
            outputFile.renameTo(new File(mSavePathFile));
            message = "Bạn đã tải file: " + mFileDownload.getFileTitle();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failed download leaves no open stream or connection, and no partial file.
            FileManager.closeDownload(fos, input, connection, outputFile);
        }
        Log.d(SystemSetting.LOG_APP, "MESSAGE: " + message);
        return message;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //check file after download.
        if (FileManager.checkFileExisted(mFileDownload.getSavePathFolder(), mFileDownload.getFileTitle()+mFileDownload.getFileExtension()) == true) {
            // Reached only when the final file exists. The message string from doInBackground
            // isn't passed on.
            try {
                // Only the FileDownload overload is called by this task.
                mDownloadDelegate.notifyFinishDownload(mFileDownload);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // When the file is missing, the delegate isn't told at all.
            Log.d(SystemSetting.LOG_APP, "FILE NOT EXISTED");
        }
    }

    /**
     * The two overloads differ only in what they receive: a message or the finished FileDownload.
     * Both may throw checked exceptions, which this task catches and prints.
     */
    public interface SingleDownloadDelegate {
        //This method will be called when downloading progress is done
        public void notifyFinishDownload(String message) throws JSONException, IOException;
        public void notifyFinishDownload(FileDownload fileDownload) throws JSONException, IOException;
    }
}
