/*
 * Downloads the book data files one at a time into the THANH_CA folder of internal storage.
 * execute checks that folder, shows the delegate's indicator and starts TaskGetDownloadFile, which
 * builds the list off the main thread and then starts the first download. Each
 * DownloadSingleFileTask reports back through notifyFinishDownload, which starts the next entry,
 * so only one download runs at once. arrayFileDownloads is shared by these steps, and
 * onDownloadDataComplete fires after the last entry.
 */
package drarano.project.hymns.dataprovider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import drarano.project.hymns.utils.DownloadSingleFileTask;
import drarano.project.hymns.utils.FileDownload;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.ServerUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Download Data ONLY
 */
public class DownloadData implements DownloadSingleFileTask.SingleDownloadDelegate {

    /**
     * The downloaded files hold JSON but are saved with this .txt suffix, and ReparteeProvider
     * builds its read paths with the same suffix.
     */
    private static final String EXTENSION_JSON = ".txt";

    private boolean isUpdate;
    private int countDownloadBook;

    private Context mContext;
    /**
     * Starts as an empty list from the constructor and is replaced by the background task.
     * notifyFinishDownload indexes into it.
     */
    private ArrayList<FileDownload> arrayFileDownloads;
    private ServerUtils.NotifyIndicatorDownloadDataTaskDelegate notifyDownloadDataTaskDelegate;

    public DownloadData(Context context,ServerUtils.NotifyIndicatorDownloadDataTaskDelegate downloadDataTaskDelegate,boolean isUpdate) throws IOException {

        this.mContext = context;
        this.notifyDownloadDataTaskDelegate = downloadDataTaskDelegate;
        this.isUpdate = isUpdate;
        arrayFileDownloads = new ArrayList<>();
    }

    public void execute(){

        // Downloads start only when the folder check succeeds. Otherwise no indicator is shown and
        // a log line is the only result.
        if(FileManager.checkAndCreateFolderInInternalStorage(mContext,"THANH_CA")){
            notifyDownloadDataTaskDelegate.showIndicatorDownloadData(); // Show Indicator currentActivity for user
            new TaskGetDownloadFile(isUpdate).execute();
        }else{
            Log.d("HYMNS_LOG","Root Not Existed ---");
        }
    }

    // DELEGATE SLOT FOR DOWNLOAD SINGLE FILE
    @Override
    public void notifyFinishDownload(String downloadKey) throws JSONException, IOException {
        // XXX -- DO NOTHING --
    }

    /**
     * Chains the downloads. Each entry's order is its 1-based position, so using it as an index
     * gives the next entry. With six entries, finishing order 1 starts get(1), which is order 2.
     * Finishing order 6 fails the test 6 < 6 and reports completion. Orders that drift from their
     * positions would skip or repeat files.
     */
    @Override
    public void notifyFinishDownload(FileDownload fileDownload) throws JSONException, IOException {

        if(fileDownload.getOrder() < arrayFileDownloads.size()){
            // DOWNLOAD NEXT FILE
            downloadFile(arrayFileDownloads.get(fileDownload.getOrder()));

        }else{
            notifyDownloadDataTaskDelegate.onDownloadDataComplete(isUpdate);
        }
    }

    // BUILD DOWNLOAD LIST, THEN START WITH THE FIRST FILE
    private class TaskGetDownloadFile extends AsyncTask<Void,Void,Void>{

        /**
         * Copy of the flag given at construction, which doInBackground uses to pick which list to
         * build.
         */
        private boolean isDataUpdate;

        public TaskGetDownloadFile(boolean isUpdate){
            this.isDataUpdate = isUpdate;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Runs on a background thread and assigns the shared field, which onPostExecute
                // then reads on the main thread.
                arrayFileDownloads = getDownloadFileList(isDataUpdate);

            } catch (IOException e) {
                // If this is reached, the field keeps its earlier value (the constructor's empty
                // list on a first run), so onPostExecute takes the empty branch.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty list only writes a log line: no download starts and onDownloadDataComplete
            // is not called for this run.
            if(arrayFileDownloads.size() > 0) {
                downloadFile(arrayFileDownloads.get(0));
            }else {

                Log.d("HYMNS_LOG","NO DOWNLOAD LIST ---");
            }
        }
    }

    // GET LIST OF DOWNLOAD FILE URLS
    private ArrayList<FileDownload> getDownloadFileList(boolean isUpdate) throws IOException {

        ArrayList<FileDownload> arrayFileDownloads;

        // Both flag values build the same list from getArrayDownloadFileForInitData.
        if(isUpdate){
            arrayFileDownloads = getArrayDownloadFileForInitData();
        }else{
            arrayFileDownloads = getArrayDownloadFileForInitData();         // First time
        }

        return arrayFileDownloads;
    }

    // START DOWNLOAD FILE
    private void downloadFile(FileDownload fileDownload){

        // Passes this object as the delegate, so the task's completion comes back to
        // notifyFinishDownload.
        DownloadSingleFileTask downloadSingleFileTask = new DownloadSingleFileTask(mContext,fileDownload,DownloadData.this);
        downloadSingleFileTask.execute();
    }

    /**
     * Builds six entries, a summary file and a details file for each of three books, all saved in
     * the THANH_CA folder. Each download key equals its file title, and order runs from 1 to 6 in
     * the sequence the entries are added, which notifyFinishDownload relies on.
     */
    private ArrayList<FileDownload> getArrayDownloadFileForInitData(){

        ArrayList<FileDownload> arrayFileDownload = new ArrayList<>();

        // THANH CA
        String titleFileHymns = "TC";
        // The summary URL and the details URL share a base path, and the details one adds /all
        // before the format query.
        String urlDownloadFileHymns = "http://wiki.songbook.example/doc-sach/TC/thanh-ca" + "?format=json";
        String titleDownloadDetailsHymns = "TC-Details";
        String urlDownloadDetailsFileHymns = "http://wiki.songbook.example/doc-sach/TC/thanh-ca" +"/all?format=json";

        FileDownload fileDownloadHymns = new FileDownload();
        fileDownloadHymns.setFileTitle(titleFileHymns);
        fileDownloadHymns.setUrlDownload(urlDownloadFileHymns);
        fileDownloadHymns.setFileExtension(EXTENSION_JSON);
        // Uses the same folder name as the one checked in execute and the path ReparteeProvider
        // reads from.
        fileDownloadHymns.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        fileDownloadHymns.setDownloadKey(titleFileHymns);
        // Each order value must stay equal to the entry's 1-based position after the add calls
        // below.
        fileDownloadHymns.setOrder(1);

        FileDownload downloadDetailsFileHymns = new FileDownload();
        downloadDetailsFileHymns.setFileTitle(titleDownloadDetailsHymns);
        downloadDetailsFileHymns.setUrlDownload(urlDownloadDetailsFileHymns);
        downloadDetailsFileHymns.setFileExtension(EXTENSION_JSON);
        downloadDetailsFileHymns.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        downloadDetailsFileHymns.setDownloadKey(titleDownloadDetailsHymns);
        downloadDetailsFileHymns.setOrder(2);

        arrayFileDownload.add(fileDownloadHymns);
        arrayFileDownload.add(downloadDetailsFileHymns);

        //THANH VU CA HOI HANH
        String titleFileTVCHH = "TVCHH";
        String urlDownloadFileTVCHH = "http://wiki.songbook.example/doc-sach/BTC/TVCHH" + "?format=json";
        String titleDownloadDetailsTVCHH = "TVCHH-Details";
        String urlDownloadDetailsFileTVCHH = "http://wiki.songbook.example/doc-sach/BTC/TVCHH" +"/all?format=json";

        FileDownload fileDownloadTVCHH = new FileDownload();
        fileDownloadTVCHH.setFileTitle(titleFileTVCHH);
        fileDownloadTVCHH.setUrlDownload(urlDownloadFileTVCHH);
        fileDownloadTVCHH.setFileExtension(EXTENSION_JSON);
        fileDownloadTVCHH.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        fileDownloadTVCHH.setDownloadKey(titleFileTVCHH);
        fileDownloadTVCHH.setOrder(3);

        FileDownload downloadDetailsFileTVCHH = new FileDownload();
        downloadDetailsFileTVCHH.setFileTitle(titleDownloadDetailsTVCHH);
        downloadDetailsFileTVCHH.setUrlDownload(urlDownloadDetailsFileTVCHH);
        downloadDetailsFileTVCHH.setFileExtension(EXTENSION_JSON);
        downloadDetailsFileTVCHH.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        downloadDetailsFileTVCHH.setDownloadKey(titleDownloadDetailsTVCHH);
        downloadDetailsFileTVCHH.setOrder(4);

        arrayFileDownload.add(fileDownloadTVCHH);
        arrayFileDownload.add(downloadDetailsFileTVCHH);

        // KHI TA DUA DIEM
        String titleFileKTDD = "KTDD";
        String urlDownloadFileKTDD = "http://wiki.songbook.example/doc-sach/TC/ktdd" + "?format=json";
        String titleDownloadDetailsKTDD = "KTDD-Details";
        String urlDownloadDetailsFileKTDD = "http://wiki.songbook.example/doc-sach/TC/ktdd" +"/all?format=json";

        FileDownload fileDownloadKTDD = new FileDownload();
        fileDownloadKTDD.setFileTitle(titleFileKTDD);
        fileDownloadKTDD.setUrlDownload(urlDownloadFileKTDD);
        fileDownloadKTDD.setFileExtension(EXTENSION_JSON);
        fileDownloadKTDD.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        fileDownloadKTDD.setDownloadKey(titleFileKTDD);
        // These titles with the .txt suffix match the file names that ReparteeProvider opens.
        fileDownloadKTDD.setOrder(5);

        FileDownload downloadDetailsFileKTDD = new FileDownload();
        downloadDetailsFileKTDD.setFileTitle(titleDownloadDetailsKTDD);
        downloadDetailsFileKTDD.setUrlDownload(urlDownloadDetailsFileKTDD);
        downloadDetailsFileKTDD.setFileExtension(EXTENSION_JSON);
        downloadDetailsFileKTDD.setSavePathFolder(mContext.getFilesDir().toString()+"/THANH_CA");  // ROOT/THANH_CA
        downloadDetailsFileKTDD.setDownloadKey(titleDownloadDetailsKTDD);
        downloadDetailsFileKTDD.setOrder(6);

        arrayFileDownload.add(fileDownloadKTDD);
        arrayFileDownload.add(downloadDetailsFileKTDD);

        return arrayFileDownload;
    }

}
