package drarano.project.hymns.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.app.main.PopupAppListSuggestion;
import drarano.project.hymns.app.main.PopupShareApp;
import drarano.project.hymns.datamodel.AppSuggest;
import drarano.project.hymns.setting.SystemSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AppStartUtils {
    /**
     * Copy the bundled database from assets to internal storage if it is not there yet
     *
     * @param context application context
     */
    public static void createInternalDatabase(Context context, String path, String name) {
        //Copy file to memory
        if (!FileManager.checkFileInInternalStorage(context, path, name)) {
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open(name);

                // Creates the output stream to write to the target file
                FileOutputStream outputStreamWriter = new FileOutputStream(path + "/" + name);

                // Sets the size of the buffer that will read the asset file
                byte[] buffer = new byte[1024];

                // Reads from the file and writes to the new file until there is nothing more to read
                try {
                    for (int length = inputStream.read(buffer); length > 0; length = inputStream.read(buffer)) {
                        outputStreamWriter.write(buffer, 0, length);
                    }

                    // Closes the streams
                    inputStream.close();
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    Toast.makeText(context, "Đã tạo dữ liệu bộ nhớ trong", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeOldDatabase() {
        Utilities.deleteFile(SystemSetting.PATH_EXTERNAL + "/THANH_CA/data/Playlist_DB.db");
    }

    /**
     * Download database from server
     *
     * @param mSavePath     new file out put
     * @param mUrlDownload  new url load file
     * @return true when the downloaded file has replaced the database
     */
    private static boolean downloadNewDatabase(String mSavePath, String mUrlDownload) {
        File outputFile = null;
        FileOutputStream fos = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrlDownload);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            int lengthOfFile = connection.getContentLength();

            // download the file
            outputFile = new File(mSavePath + "dl");
            fos = new FileOutputStream(outputFile);
            input = connection.getInputStream();
            int bufferSize = 100 * 1024;
            byte[] data = new byte[bufferSize];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                int percentage = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;
                fos.write(data, 0, count);
            }
            //flushing output
            fos.close();
            input.close();

            return outputFile.renameTo(new File(mSavePath));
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
        return false;
    }

    /**
     * Update database from the copy bundled in assets when its version is newer
     */
    public static void updateDatabaseFromLocal(Context context, String path, String name) {
        String current_version_str = ShareReferenceManager.loadStringReferences(context, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "1.0");
        float current_version = Float.valueOf(current_version_str.trim()).floatValue();

        String newDatabaseVersion = context.getResources().getString(R.string.database_version);
        float new_database_version = Float.valueOf(newDatabaseVersion.trim()).floatValue();

        //In case have new version
        if (new_database_version > current_version) {
            Log.d("android", "check Database version: có phiên bản mới " + new_database_version);

            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open(name);

                // Creates the output stream to write to the target file
                FileOutputStream outputStreamWriter = new FileOutputStream(path + "/" + name);

                // Sets the size of the buffer that will read the asset file
                byte[] buffer = new byte[1024];

                // Reads from the file and writes to the new file until there is nothing more to read
                try {
                    for (int length = inputStream.read(buffer); length > 0; length = inputStream.read(buffer)) {
                        outputStreamWriter.write(buffer, 0, length);
                    }

                    // Closes the streams
                    inputStream.close();
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    Toast.makeText(context, "Đã tạo dữ liệu bộ nhớ trong", Toast.LENGTH_SHORT).show();

                    //Shared reference
                    ShareReferenceManager.saveStringPreferences(context, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, newDatabaseVersion.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update new database version data from server
     */
    public static void updateDatabaseFromServer(Context context) {
        //Get current database version
        String currenVersion = ShareReferenceManager.loadStringReferences(context, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, "1.0");
        //Check internet connection
        if (Utilities.hasConnection(context) == true) {
            //Get newest Database version from server
            URL updateURL;
            String result = "";
            try {
                updateURL = new URL(SystemSetting.URL_CHECKING_DATABASE + currenVersion);
                BufferedReader in = new BufferedReader(new InputStreamReader(updateURL.openStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    result += inputLine;
                }
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("android", "Database version: " + result.trim());

            //Download new database version
            if ( !(result.trim().equals("No")) && !(result.equals("")) ) {
                if (downloadNewDatabase(
                        context.getFilesDir().toString() + "/" + SystemSetting.NAME_DB_FILE,
                        SystemSetting.URL_UPDATE_DATABASE
                )) {
                    //Save database version
                    ShareReferenceManager.saveStringPreferences(context, SystemSetting.KEY_REFERENCE_DATABASE_VERSION, result.trim());
                }
            }
        }
    }


    /**
     * Tạo thư mục lưu cho data trong lần chạy ứng dụng đầu tiên
     */
    public static void CreateDataFolder(Context context) {
        /**
         *  Kiểm tra trong thư mục root có thư mục chứa dữ liệu âm thanh chưa?
         *  Nếu chưa có thì tạo mới
         */
        //Tao folder nơi chứa các bài hát sẽ được tải về
        File rootfolder = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER);
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            if (!rootfolder.exists()) {
                Log.d("HYMNS_LOG", "NO ROOT FOLDER ---");
                if (rootfolder.mkdir() == false) {
                    Log.d("HYMNS_LOG", "NOT EXIST ---");
                    Toast.makeText(context, "không tạo được nơi lưu trữ nhạc", Toast.LENGTH_LONG).show();
                }
            } else if (!rootfolder.isDirectory()) {
                Log.d("HYMNS_LOG", "HAS ROOT FOLDER ---");
                if (rootfolder.mkdir() == false) {
                    Log.d("HYMNS_LOG", "EXIST ---");
                    Toast.makeText(context, "không tạo được nơi lưu trữ nhạc", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(context, "Thẻ nhớ ngoài không tồn tại hoặc chưa sẵn sàng!Vui lòng kiểm tra để thực hiện chức năng tải nhạc.", Toast.LENGTH_LONG).show();
        }
    }

    public static void notifyme(String title, NotificationManager mNotificationManager, Context context, Context main_context, Resources resource) {
        Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(resource, R.mipmap.ic_status_large);
        int smallIcon = R.mipmap.ic_status_small;
        CharSequence tickerText = title + " đang hoạt động";
        long when = System.currentTimeMillis();
        CharSequence contentTitle = title;
        CharSequence contentText = "Quay lại ứng dụng";

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(main_context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent contentIntent = PendingIntent.getActivity(main_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(when)
                .setTicker(tickerText)
                .setSmallIcon(smallIcon)
                .setLargeIcon(bitmapLargeIcon)
                .setContentIntent(contentIntent);

        mNotificationManager.notify(SystemSetting.NOTIFICATION_RESUME_ID, mBuilder.build());
    }

    public static int getShowDialogFlag(Context main_context, String type) {
        return ShareReferenceManager.loadIntReferences(main_context, type, 0);
    }

    /**
     * Flag = 1: Da hien thi hoac khong
     * Flag = 0: Chua hien thi
     */
    public static void saveShowDialogFlag(Context main_context, String type, int flag) {
        ShareReferenceManager.saveIntPreferences(main_context, type, flag);
    }

    public static void showAppSuggestPopup(Context _main_context, boolean showOption) {
        if (showOption == true && getShowDialogFlag(_main_context, SystemSetting.KEY_REFERENCE_APP_SUGGEST_SHOW) == 1) {
            return;
        }
        if (Utilities.hasConnection(_main_context)) {
            String arrAppSuggestName[] = _main_context.getResources().getStringArray(R.array.app_suggest_name_array);
            String arrAppSuggestPackage[] = _main_context.getResources().getStringArray(R.array.app_suggest_package_array);
            ArrayList<AppSuggest> arrAppSuggest = new ArrayList<AppSuggest>();
            for (int idx = 0; idx < arrAppSuggestPackage.length; idx++) {
                //if app isn't installed then puts in arrays for suggesting.
                if (!Utilities.checkAppInstalled(_main_context, arrAppSuggestPackage[idx])) {
                    AppSuggest appSuggest = new AppSuggest();
                    appSuggest.setName(arrAppSuggestName[idx]);
                    appSuggest.setAppPackageName(arrAppSuggestPackage[idx]);
                    Log.d(SystemSetting.LOG_APP, "--- APP NAME: " + arrAppSuggestName[idx] + " - " + arrAppSuggestPackage[idx]);
                    arrAppSuggest.add(appSuggest);
                }
            }
            //show an application suggestion popup.
            if (arrAppSuggest.size() > 0) {
                PopupAppListSuggestion popupAppSuggest = new PopupAppListSuggestion(_main_context, R.layout.popup_list_app_suggestion, arrAppSuggest);
                popupAppSuggest.show(showOption);
            } else {
                if (showOption == false) {
                    Toast.makeText(_main_context, "Hiện tại Không có ứng dụng mới", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (showOption == false) {
                Utilities.showErrorInternetConnectionDialog(_main_context);
            }
        }
    }

    public static void showSharePopup(Context _main_context, boolean showOption) {
        if (showOption == true && getShowDialogFlag(_main_context, SystemSetting.KEY_REFERENCE_APP_SHARE_FLAG) == 1) {
            return;
        }
        if (Utilities.hasConnection(_main_context)) {
            PopupShareApp shareApp = new PopupShareApp(_main_context, R.layout.popup_share_app);
            shareApp.show(showOption);
        } else {
            Utilities.showErrorInternetConnectionDialog(_main_context);
        }
    }
}
