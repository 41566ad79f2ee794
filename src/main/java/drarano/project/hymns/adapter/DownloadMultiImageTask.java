/*
 * Fetches one image per song on a background thread, saving each through saveImage and reporting
 * progress in notification 4, which is cancelled after the loop. Each song's URL is the prefix,
 * the song id and screenType joined in that order with no separators added. Any exception on a
 * song is logged and the loop goes on with the next; countSaved, reported in the returned message,
 * counts songs that got through saveImage. onPostExecute shows that message as a toast.
 */
package drarano.project.hymns.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches sheet images for a list of songs, saves each as a PNG and passes it to
 * Utilities.encrypt. Uses notification 4. Params: Context, ArrayList<SongObj>, save folder, URL
 * prefix, catalog name, suffix appended after the id.
 */
public class DownloadMultiImageTask extends AsyncTask<Object, String, String> {

    Context context;
    String saveFolderPath;

    // URL
    String urlDownload;
    ArrayList<SongObj> downloadSongList;
    String screenType;
    String catalogName;
    /**
     * Notification id used for every progress update and for the final cancel.
     */
    final int NOTYFY_ID = 4;

    @Override
    protected String doInBackground(Object... params) {

        this.context = (Context) params[0];
        this.downloadSongList = (ArrayList<SongObj>) params[1];
        this.saveFolderPath = (String) params[2];
        this.urlDownload = (String) params[3];
        this.catalogName = (String) params[4];
        this.screenType = (String) params[5];


        NotificationManager mNotifyManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        Intent Notifyintent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                Notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentTitle(downloadSongList.size() + " bài nhạc thánh.")
                .setContentText("Đang tải ...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(contentIntent);

        int countSong = 0;
        int countSaved = 0;

        for (SongObj song : downloadSongList) {
            countSong++;
            mBuilder.setContentTitle("Đang tải " + countSong + "/" + downloadSongList.size() + " Sheet Nhạc");

            try {
                // Checked before fetching, with the same folder and name saveImage writes to, so a
                // name with "../" never reaches the network.
                if (!isInsideFolder(this.saveFolderPath,
                        new File(this.saveFolderPath, song.getName() + ".png"))) {
                    throw new IOException("File name leaves the download folder: " + song.getName());
                }

                String displayUrlDownload = this.urlDownload + song.get_id() + screenType;
                InputStream in = new URL(displayUrlDownload).openStream();
                Bitmap mIcon = BitmapFactory.decodeStream(in);
                in.close();
                // BitmapFactory.decodeStream returns null for data it cannot decode; this turns
                // that into a logged failure before any file is created.
                if (mIcon == null) {
                    throw new IOException("Not an image: " + displayUrlDownload);
                }
                saveImage(mIcon, song.getName());
                // Also counts a song whose file already existed, since saveImage returns without
                // error then.
                countSaved++;

                // Progress by number of songs, with integer division, e.g. song 3 of 8 gives 300/8
                // = 37. A failed song skips this update, so the bar moves only on the next
                // success.
                int control = countSong * 100 / downloadSongList.size();
                mBuilder.setProgress(100, control, false);
                mBuilder.setContentText(control + "%");
                mNotifyManager.notify(NOTYFY_ID, mBuilder.build());

            } catch (Exception e) {
                // Catches every exception, so one failing song never stops the batch.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
        mNotifyManager.cancel(NOTYFY_ID);
        return "Đã tải về " + countSaved + " tất cả Sheet Nhạc trong danh mục \'" + catalogName + "\'";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes the bitmap as title.png in the save folder, creating the folder if needed. An
     * existing file is left untouched, and encrypt is not run on it again. A failed write or
     * encrypt removes the file, so a later download writes it again.
     */
    private void saveImage(Bitmap finalBitmap, String saveFileName) throws IOException {
        File myDir = new File(this.saveFolderPath);
        if (!myDir.exists()) {
            // Creates missing parent folders as well.
            myDir.mkdirs();
        }
        File file = new File(myDir, saveFileName + ".png");

        if (!file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 90 has no effect.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
                out.close();
                // encrypt image
                Utilities.encrypt(saveFolderPath, saveFileName);

            } catch (Exception e) {
                file.delete();
                throw new IOException("Sheet not saved: " + saveFileName, e);
            }
        }
    }
}
