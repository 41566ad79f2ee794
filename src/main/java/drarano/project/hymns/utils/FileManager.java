package drarano.project.hymns.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import drarano.project.hymns.setting.SystemSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Files and folders of the app: the data files in internal storage, the downloads under
 * SystemSetting.PATH_DOWNLOAD_ROOT_FOLER on external storage.
 */
public class FileManager {

    /**
     * True when path/name exists; path is a folder in internal storage, e.g. the files dir.
     */
    public static boolean checkFileInInternalStorage(Context context, String path, String name) {
        File file = new File(path + "/" + name);
        return file.exists();
    }

    /**
     * True when name exists in the folder of that name under the download root folder, e.g.
     * folder "A" and name "B.mp3" checks PATH_DOWNLOAD_ROOT_FOLER + "/A/B.mp3".
     */
    public static boolean checkFileInRootFolderExternalStorage(String folder, String name) {
        File file = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + folder + "/" + name);
        return file.exists();
    }

    /**
     * True when name exists in folder; folder is a full path on external storage.
     */
    public static boolean checkFileInExternalStorage(String folder, String name) {
        File file = new File(folder + "/" + name);
        return file.exists();
    }

    public static boolean checkFileExisted(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean checkFileExisted(String folder, String name) {
        File file = new File(folder + "/" + name);
        return file.exists();
    }

    /**
     * Reads the whole file as UTF-8 text. Returns null when the file does not exist or cannot be
     * read.
     */
    public static String getJsonDataFromStorageWithPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            Log.e(SystemSetting.LOG_APP, "Cannot read file: " + path, e);
            return null;
        }
    }

    /**
     * Creates <files dir>/name when it is missing; true when the folder exists afterwards.
     */
    public static boolean checkAndCreateFolderInInternalStorage(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.exists();
    }

    /**
     * Creates the folder under the download root folder when it is missing; true when it exists
     * afterwards. name is a folder name (e.g. a catalog name) or a full path that already lies
     * under the root folder (e.g. PATH_SHEET_FOLDER + "/" + catalog name).
     */
    public static boolean checkAndCreateFolderInExtenalDownloadRootFolder(String name) {
        File folder;
        if (name.startsWith(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER)) {
            folder = new File(name);
        } else {
            folder = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER + "/" + name);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.exists();
    }

    /**
     * Names of the folders in the download root folder; empty when there is none.
     */
    public static String[] getAllSubFolderInRootFolderFromExternalStorage() {
        ArrayList<String> folderNames = new ArrayList<String>();
        File root = new File(SystemSetting.PATH_DOWNLOAD_ROOT_FOLER);
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folderNames.add(file.getName());
                }
            }
        }
        return folderNames.toArray(new String[folderNames.size()]);
    }

    /**
     * Deletes the file; true when it was deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean result = file.exists() && file.delete();
        Log.d(SystemSetting.LOG_APP, "DELETE FILE: " + path + " - " + result);
        return result;
    }

    /**
     * Deletes the folder with everything in it; true when it is gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Asks the server for the file and returns its content length in bytes without reading the
     * content; 0 when the server cannot be reached or does not tell the length.
     */
    public static long getLengthOfFileFromURL(String urlString) {
        long length = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = Math.max(0, connection.getContentLength());
            }
        } catch (IOException e) {
            Log.e(SystemSetting.LOG_APP, "Cannot get file length: " + urlString, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Log.d(SystemSetting.LOG_APP, "FILE LENGTH: " + urlString + " - " + length);
        return length;
    }

    /**
     * Ends a file download whether or not it finished: closes its streams, disconnects and
     * deletes the temporary file, which a complete download has already renamed. Any may be null.
     */
    public static void closeDownload(OutputStream output, InputStream input, URLConnection connection, File partial) {
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            Log.e(SystemSetting.LOG_APP, "Cannot close download", e);
        }
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        if (partial != null) {
            partial.delete();
        }
    }

    /**
     * Free space on the external storage, as text in MB, e.g. "1234.56 MB".
     */
    public static String getFreeSpaceInSDCard() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        double megabytesAvailable = bytesAvailable / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.2f MB", megabytesAvailable);
    }
}
