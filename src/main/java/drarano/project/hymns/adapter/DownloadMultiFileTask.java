/*
 * Runs a batch of song downloads on one background thread, one song at a time, reporting progress
 * in notification 3 until the loop ends and it is cancelled. Each song goes through the same
 * steps: check its file name stays inside the save folder, stream the body into a name ending in
 * "dl", rename it to name.mp3 and pause three seconds. A failure on one song is logged and the
 * loop moves to the next. onPostExecute then marks the songs found on storage as downloaded in
 * SongRepository and turns mobile data on.
 */
package drarano.project.hymns.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.repository.SongRepository;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a list of songs one after another as .mp3 files, all sharing notification 3. Params:
 * Context, ArrayList<SongObj>, save folder, URL prefix the song id is appended to, catalog name.
 */
public class DownloadMultiFileTask extends AsyncTask<Object, String, String> {

    Context context;
    String savePath;
    String catalogName;

    String urlDownload;
    ArrayList<SongObj> downloadSongList;

    @Override
    protected String doInBackground(Object... params) {

        this.context = (Context) params[0];
        // Unchecked cast; params[1] must be an ArrayList of SongObj or the task fails here with a
        // ClassCastException.
        this.downloadSongList = (ArrayList<SongObj>) params[1];
        this.savePath = (String) params[2];
        this.urlDownload = (String) params[3];
        this.catalogName = (String) params[4];

        NotificationManager mNotifyManager;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        Intent Notifyintent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, Notifyintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentTitle(downloadSongList.size() + " bài nhạc thánh.")
                .setContentText("Đang tải ...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(contentIntent);

        // countSong numbers the song being tried, from 1, for the title; countDownloaded counts
        // songs that reached the end of the try block.
        int countSong = 0;
        int countDownloaded = 0;

        for (SongObj song : downloadSongList) {
            countSong++;
            // E.g. the second of five songs shows the counter 2/5.
            mBuilder.setContentTitle("Đang tải " + countSong + "/" + downloadSongList.size() + " bài hát");

            // Each song is saved under its name, so two songs with the same name write to the same
            // file.
            String mSavePath = this.savePath + "/" + song.getName() + ".mp3";

            File fileDownload = null;
            FileOutputStream fos = null;
            InputStream input = null;
            HttpURLConnection conection = null;
            try {
                if (!isInsideFolder(this.savePath, new File(mSavePath))) {
                    throw new IOException("File name leaves the download folder: " + song.getName());
                }

                // The song id is appended straight to the prefix, e.g. a prefix ending "songId="
                // and id 42 give "...songId=42".
                URL url = new URL(urlDownload + song.get_id());
                conection = (HttpURLConnection) url
                        .openConnection();

                conection.setRequestMethod("GET");
                conection.setDoOutput(false);
                conection.connect();

                int lengthOfFile = conection.getContentLength();

                fileDownload = new File(mSavePath + "dl");
                fos = new FileOutputStream(fileDownload);
                input = conection.getInputStream();

                byte data[] = new byte[1024 * 100];
                long total = 0;
                int count;
                int control;

                String downloadSongTitle = song.getName();
                if (song.getName().length() > 15)
                    downloadSongTitle = song.getName().substring(0, 14) + "...";

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage of the current song only, e.g. 300 KB of 1200 KB gives 25; it
                    // starts again near 0 with each new song.
                    control = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;
                    mBuilder.setProgress(100, control, false);
                    mBuilder.setContentText(downloadSongTitle + " " + control + "%");
                    fos.write(data, 0, count);
                    mNotifyManager.notify(3, mBuilder.build());
                }

                // Removes the bar after each song; the title keeps the last counter.
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(3, mBuilder.build());
                // close outout stream
                fos.close();

                // close input stream
                input.close();

                fileDownload.renameTo(new File(mSavePath));
                // Counted once the rename has been attempted; the rename's own result is not
                // checked.
                countDownloaded++;
                // Three-second pause between songs, on the background thread.
                Thread.sleep(3000);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // A song that failed part way leaves no open stream and no partial file.
                FileManager.closeDownload(fos, input, conection, fileDownload);
            }
        }
        // Dismissed once after the last song, whatever the outcome of each.
        mNotifyManager.cancel(3);
        // The message counts the songs downloaded. Per-song results are checked in onPostExecute.
        return "Đã tải về " + countDownloaded + " bài hát trong danh mục '" + catalogName + "'";
    }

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

        for (SongObj song : downloadSongList) {
            // Looks under the root download folder plus catalogName, not savePath, so a song is
            // marked only when savePath is that folder. The same toast is shown once per song
            // found, e.g. three times for three songs.
            if (FileManager.checkFileInExternalStorage(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + catalogName, song.getName() + ".mp3")) {
                SongRepository.updateSongDownloadStatusById(song.get_id(), 1);
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every batch, whether songs succeeded or not.
        Utilities.setMobileDataEnabled(context.getApplicationContext(), true);
    }

}
