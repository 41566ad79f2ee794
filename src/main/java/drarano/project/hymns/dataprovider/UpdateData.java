/*
 * Decides which hymn data files must be downloaded, then downloads them one at a time and reports
 * through the delegate. execute builds two parallel lists of three entries each, main files and
 * their details files. checkFileToUpdate walks them with the shared cursor numberCheckingFile. A
 * main file missing on disk is queued at once with its details file. A file already on disk waits
 * for an asynchronous server version check, and returnJSONValueFromURL resumes the walk. Once the
 * walk ends, downloads run in queue order, each finished download starting the next, until
 * onUpdateDataComplete is called.
 */
package drarano.project.hymns.dataprovider;

import android.content.Context;
import android.util.Log;

import drarano.project.hymns.utils.DownloadSingleFileTask;
import drarano.project.hymns.utils.FileDownload;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.ReadJsonUtil;
import drarano.project.hymns.utils.ServerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own delegate for both the single-file download task and the JSON reader, so both
 * asynchronous steps call back into this instance.
 */
public class UpdateData implements DownloadSingleFileTask.SingleDownloadDelegate, ReadJsonUtil.ReadJsonUtilDelegate {

    /**
     * Appended to each file title to form the saved file name, both when checking existence and
     * when reading the local version.
     */
    private static final String EXTENSION_JSON = ".txt";
    private ServerUtils.NotifyIndicatorUpdateDataTaskDelegate notifyUpdateDataTaskDelegate;
    private Context mContext;
    private boolean isUpdate;
    /**
     * Index i here pairs with index i of arrayCheckingFileDetailsDownload, so both lists must keep
     * the same length and order.
     */
    ArrayList<FileDownload> arrayCheckingFileDownload;
    ArrayList<FileDownload> arrayCheckingFileDetailsDownload;
    /**
     * Download queue; each entry's order equals its index plus one because countDownloadFile is
     * incremented before every add.
     */
    ArrayList<FileDownload> arrayFileDownload;
    int countDownloadFile = 0;
    /**
     * 1-based cursor into the checking lists, 0 before the first check; callbacks read index
     * numberCheckingFile - 1 to find the file in progress.
     */
    int numberCheckingFile = 0;

    public UpdateData(Context context, ServerUtils.NotifyIndicatorUpdateDataTaskDelegate delegate, boolean isUpdate) throws IOException {
        mContext = context;
        notifyUpdateDataTaskDelegate = delegate;
        this.isUpdate = isUpdate;
        // The checking lists are not built here; execute must run before any callback can index
        // them.
        arrayFileDownload = new ArrayList<>();
    }


    /**
     * Both builders must run before checkFileToUpdate, which indexes into their lists; results
     * arrive only through the delegate.
     */
    public void execute() throws JSONException {
        getArrayDownloadFileForUpdateData();
        getArrayFileDownloadDetailsForUpdateData();
        checkFileToUpdate();
    }

    @Override
    public void notifyFinishDownload(String urlDownloadKey) throws JSONException, IOException {

    }

    ///callback to download file
    @Override
    public void notifyFinishDownload(FileDownload fileDownload) throws JSONException, IOException {

        // orders are 1-based, so the finished file's order is the index of the next one
        int countDown = fileDownload.getOrder();

        // Example: with a queue of four, finishing order 2 starts index 2 (the third file), and
        // finishing order 4 fails 4 < 4 and reports completion.
        if (countDown < arrayFileDownload.size()) {
            FileDownload obj = arrayFileDownload.get(countDown);
            downloadFile(obj);
        } else {
            notifyUpdateDataTaskDelegate.onUpdateDataComplete(isUpdate);
        }

    }

    @Override
    public void returnJSONValueFromURL(String value) throws JSONException {

        // A null value queues nothing, so the local copy is kept and the walk simply moves on.
        if (value != null) {
            // The cursor still points at the file whose version was requested, because
            // checkFileToUpdate increments it only before making the request.
            FileDownload fileObj = arrayCheckingFileDownload.get(numberCheckingFile - 1);
            String localVersion = getVersionDataOfJsonFile(fileObj);
            Log.d("HYMNS_LOG", "UPDATE FILE: " + fileObj.getFileTitle());
            Log.d("HYMNS_LOG", "VERSION FILE: " + localVersion + " - " + value);
            // Plain string inequality: any difference between local and server values triggers a
            // re-download, not only a newer server value.
            if (!localVersion.equals(value)) {
                countDownloadFile++;
                fileObj.setOrder(countDownloadFile);
                arrayFileDownload.add(fileObj);

                // The matching details file is queued right after its main file so the two
                // download back to back.
                FileDownload fileDetailsObj = arrayCheckingFileDetailsDownload.get(numberCheckingFile - 1);
                countDownloadFile++;
                fileDetailsObj.setOrder(countDownloadFile);
                arrayFileDownload.add(fileDetailsObj);
            }
        }


        // This callback is what carries the walk past a file that exists locally.
        checkFileToUpdate();
    }

    /**
     * All three main files share one save folder, and each uses its title as its download key.
     */
    private void getArrayDownloadFileForUpdateData() throws JSONException {

        arrayCheckingFileDownload = new ArrayList<>();

        String hymns_file_title = "TC";
        String hymns_file_url = "http://wiki.hymnbook.example/doc-sach/TC/thanh-ca?format=json";
        FileDownload hymns_file_download = new FileDownload();
        hymns_file_download.setFileTitle(hymns_file_title);
        hymns_file_download.setUrlDownload(hymns_file_url);
        hymns_file_download.setFileExtension(EXTENSION_JSON);
        hymns_file_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        hymns_file_download.setDownloadKey(hymns_file_title);

        String tvchh_file_title = "TVCHH";
        String tvchh_file_url = "http://wiki.hymnbook.example/doc-sach/BTC/TVCHH?format=json";
        FileDownload tvchh_file_download = new FileDownload();
        tvchh_file_download.setFileTitle(tvchh_file_title);
        tvchh_file_download.setUrlDownload(tvchh_file_url);
        tvchh_file_download.setFileExtension(EXTENSION_JSON);
        tvchh_file_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        tvchh_file_download.setDownloadKey(tvchh_file_title);

        String ktdd_file_title = "KTDD";
        String ktdd_file_url = "http://wiki.hymnbook.example/doc-sach/TC/ktdd?format=json";
        FileDownload ktdd_file_download = new FileDownload();
        ktdd_file_download.setFileTitle(ktdd_file_title);
        ktdd_file_download.setUrlDownload(ktdd_file_url);
        ktdd_file_download.setFileExtension(EXTENSION_JSON);
        ktdd_file_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        ktdd_file_download.setDownloadKey(ktdd_file_title);

        arrayCheckingFileDownload.add(hymns_file_download);
        arrayCheckingFileDownload.add(tvchh_file_download);
        arrayCheckingFileDownload.add(ktdd_file_download);
    }

    private void getArrayFileDownloadDetailsForUpdateData() {
        arrayCheckingFileDetailsDownload = new ArrayList<>();

        String hymns_file_details_title = "TC-Details";
        String hymns_file_details_url = "http://wiki.hymnbook.example/doc-sach/TC/thanh-ca/all?format=json";
        FileDownload hymns_file_details_download = new FileDownload();
        hymns_file_details_download.setFileTitle(hymns_file_details_title);
        hymns_file_details_download.setUrlDownload(hymns_file_details_url);
        hymns_file_details_download.setFileExtension(EXTENSION_JSON);
        hymns_file_details_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        hymns_file_details_download.setDownloadKey(hymns_file_details_title);

        String tvchh_file_details_title = "TVCHH-Details";
        String tvchh_file_details_url = "http://wiki.hymnbook.example/doc-sach/BTC/TVCHH/all?format=json";
        FileDownload tvchh_file_details_download = new FileDownload();
        tvchh_file_details_download.setFileTitle(tvchh_file_details_title);
        tvchh_file_details_download.setUrlDownload(tvchh_file_details_url);
        tvchh_file_details_download.setFileExtension(EXTENSION_JSON);
        tvchh_file_details_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        tvchh_file_details_download.setDownloadKey(tvchh_file_details_title);

        String ktdd_file_details_title = "KTDD-Details";
        String ktdd_file_details_url = "http://wiki.hymnbook.example/doc-sach/TC/ktdd/all?format=json";
        FileDownload ktdd_file_details_download = new FileDownload();
        ktdd_file_details_download.setFileTitle(ktdd_file_details_title);
        ktdd_file_details_download.setUrlDownload(ktdd_file_details_url);
        ktdd_file_details_download.setFileExtension(EXTENSION_JSON);
        ktdd_file_details_download.setSavePathFolder(mContext.getFilesDir().toString() + "/THANH_CA");
        ktdd_file_details_download.setDownloadKey(ktdd_file_details_title);

        // This order must match the main list built in getArrayDownloadFileForUpdateData, since
        // entries are paired by index.
        arrayCheckingFileDetailsDownload.add(hymns_file_details_download);
        arrayCheckingFileDetailsDownload.add(tvchh_file_details_download);
        arrayCheckingFileDetailsDownload.add(ktdd_file_details_download);

    }

    /**
     * Advances the cursor, then either recurses at once for a missing file or pauses for the
     * server check on an existing one; with three files the cursor reaching 4 starts the download
     * phase.
     */
    private void checkFileToUpdate() throws JSONException {
        numberCheckingFile++;
        if (numberCheckingFile <= arrayCheckingFileDownload.size()) {
            FileDownload fileObj = arrayCheckingFileDownload.get(numberCheckingFile - 1);
            boolean isExist = checkFileExisted(fileObj);
            if (isExist) {
                checkVersionOfJsonFile(mContext, this, fileObj);
            } else {
                // A missing file is queued with its details file without asking the server.
                countDownloadFile++;
                fileObj.setOrder(countDownloadFile);
                arrayFileDownload.add(fileObj);

                FileDownload fileDetailsObj = arrayCheckingFileDetailsDownload.get(numberCheckingFile - 1);
                countDownloadFile++;
                fileDetailsObj.setOrder(countDownloadFile);
                arrayFileDownload.add(fileDetailsObj);

                checkFileToUpdate();
            }
        } else {
            // Downloads are started only after every file has been checked.
            if (arrayFileDownload.size() > 0) {
                notifyUpdateDataTaskDelegate.showIndicatorDownloadData();
                // Only the first download starts here; each later one is started from
                // notifyFinishDownload.
                FileDownload obj = arrayFileDownload.get(0);
                downloadFile(obj);
            } else {
                notifyUpdateDataTaskDelegate.onUpdateDataComplete(isUpdate);
            }
        }

    }

    private boolean checkFileExisted(FileDownload fileObj) {
        boolean result;
        // Example path: the save folder, a separator, "TC" and ".txt"; getVersionDataOfJsonFile
        // builds the same path and must stay in step with this.
        String filePath = fileObj.getSavePathFolder() + File.separator + fileObj.getFileTitle() + fileObj.getFileExtension();
        result = FileManager.checkFileExisted(filePath);
        return result;
    }

    /**
     * Check with server, to know the update data is available or not?
     *
     * @param context              : context
     * @param ReadJsonUtilDelegate delegate: Callback
     * @param fileObj              : file to check version
     */
    public void checkVersionOfJsonFile(Context context, ReadJsonUtil.ReadJsonUtilDelegate ReadJsonUtilDelegate, FileDownload fileObj) {
        String key = "version";
        String url = fileObj.getUrlDownload();
        // The value arrives later through returnJSONValueFromURL on the given delegate.
        ReadJsonUtil.readStringFromUrlWithKey(context, url, key, ReadJsonUtilDelegate);
    }

    /**
     * Reads the stored file, parses it as JSON and returns its "version" field; getString throws
     * JSONException when that key is absent.
     */
    public String getVersionDataOfJsonFile(FileDownload fileObj) throws JSONException {
        String path = fileObj.getSavePathFolder() + File.separator + fileObj.getFileTitle() + fileObj.getFileExtension();
        String content = FileManager.getJsonDataFromStorageWithPath(path);
        String verValueLocal = "";
        if (content != null) {
            JSONObject jsonLocal = new JSONObject(content);
            verValueLocal = jsonLocal.getString("version");
        }
        return verValueLocal;
    }

    /**
     * Passing this as delegate makes the task's completion call
     * notifyFinishDownload(FileDownload), which drives the queue.
     */
    private void downloadFile(FileDownload fileObj) {
        DownloadSingleFileTask task = new DownloadSingleFileTask(mContext, fileObj, this);
        task.execute();
    }


}
