/*
 * Downloads one file on a background thread, showing progress in notification 1 and a toast at the
 * end. doInBackground takes five params in order: Context, URL, save folder, file title and
 * extension, and keeps all but the URL in fields for onPostExecute. Data goes to a temporary name
 * ending in "dl", renamed to the final name only after the whole body is read; the finally block
 * releases streams and connection either way. The returned text is the failure message unless
 * every step completes.
 */
package drarano.project.hymns.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import drarano.project.hymns.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<Object, String, String> {

    Context context;
    String mSavePathFolder;
    String fileTitle;
    String fileExtension;

    @Override
    protected String doInBackground(Object... params) {

        // get value
        context = (Context) params[0];
        String mUrlDownload = (String) params[1];
        mSavePathFolder = (String) params[2];
        fileTitle = (String) params[3];
        fileExtension = (String) params[4];

        // Stays the failure message unless the try block runs to its end.
        String resMessage = "Download không thành công!";

        // Title and extension are joined with no separator, so the extension carries its own dot,
        // e.g. "Song" and ".mp3" give folder/Song.mp3.
        String mSavePathFile = mSavePathFolder + "/" + fileTitle + fileExtension;

        NotificationManager mNotifyManager;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        // show notification download status
        String downloadFileTitle = fileTitle;
        // Titles over 15 characters are cut to their first 14 plus "...", e.g. a 20-character
        // title shows as 17 characters; a title of exactly 15 is kept whole.
        if (fileTitle.length() > 15)
            downloadFileTitle = downloadFileTitle.substring(0, 14) + "...";

        Intent Notifyintent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, Notifyintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentTitle(downloadFileTitle)
                .setContentText("Đang tải ...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(contentIntent);

        File fileDownload = null;
        FileOutputStream fos = null;
        InputStream input = null;
        HttpURLConnection conection = null;
        try {
            // Rejects a title that resolves outside the folder, such as one containing "../",
            // before any connection is opened.
            if (!isInsideFolder(mSavePathFolder, new File(mSavePathFile))) {
                throw new IOException("File name leaves the download folder: " + fileTitle);
            }

            URL url = new URL(mUrlDownload);
            conection = (HttpURLConnection) url
                    .openConnection();
            conection.setRequestMethod("GET");
            conection.connect();

            // getting file length
            int lengthOfFile = conection.getContentLength();

            // download into a temporary file, renamed when complete
            fileDownload = new File(mSavePathFile + "dl");

            fos = new FileOutputStream(fileDownload);
            input = conection.getInputStream();

            byte data[] = new byte[1024 * 100];
            long total = 0;
            int count;
            int control = 0;

            // The percentage is total*100/length, e.g. 51200*100/204800 = 25. It is recomputed
            // after every chunk, and stays 0 when the server sends no length.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....

                control = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;

                mBuilder.setProgress(100, control, false);
                mBuilder.setContentTitle(downloadFileTitle + " " + control + "%");
                fos.write(data, 0, count);

                // update the progress notification
                mNotifyManager.notify(1, mBuilder.build());
            }

            // The full, untruncated title is shown once the download finishes, and the progress
            // bar is removed.
            mBuilder.setContentTitle(fileTitle);
            mBuilder.setContentText("Đã tải xong")
                    .setProgress(0, 0, false);

            // show the finished notification
            mNotifyManager.notify(1, mBuilder.build());

            // close outout stream
            fos.close();

            // close input stream
            input.close();

            fileDownload.renameTo(new File(mSavePathFile));
            // Keeps the finished notification visible for three seconds before it is cancelled;
            // only the background thread waits.
            Thread.sleep(3000);
            mNotifyManager.cancel(1);

            resMessage = "Bạn đã tải bài hát: " + fileTitle;

        } catch (IllegalArgumentException e) {
            // Each caught failure is only logged, so the result stays the failure message.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // A download that stopped part way still closes its streams and connection, and its
            // partial file is removed. After a complete download the temporary name is gone.
            FileManager.closeDownload(fos, input, conection, fileDownload);
        }

        return resMessage;
    }

    /**
     * Compares canonical paths, which resolve "." and "..". The base gets a trailing separator so
     * a sibling such as /music2 does not pass as inside /music.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Shows the toast only when FileManager finds the final file name in the folder; a file
        // saved by an earlier run passes this check too.
        if (FileManager.checkFileInExternalStorage(mSavePathFolder, fileTitle + fileExtension)) {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }

}
