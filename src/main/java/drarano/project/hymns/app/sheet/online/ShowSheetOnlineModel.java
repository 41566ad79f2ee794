/*
 * Downloads a remote sheet into the sheet folder under the given catalog name, as a PDF named
 * after the given title. It describes the file with a FileDownload, makes sure the target folder
 * exists, then runs a DownloadSingleFileTask that reports back through the delegate the presenter
 * passes in.
 */
package drarano.project.hymns.app.sheet.online;

import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.DownloadSingleFileTask;
import drarano.project.hymns.utils.FileDownload;

import java.io.File;

public class ShowSheetOnlineModel implements MVP_ShowSheetOnline.ProvidedModelOps{
    private MVP_ShowSheetOnline.RequiredPresenterOps mPresenter;

    // Constructor
    public ShowSheetOnlineModel(MVP_ShowSheetOnline.RequiredPresenterOps presenter){
        mPresenter = presenter;
    }

    @Override
    public void downloadImageWithPath(String sheetUrl, String saveFolderName, String saveFileName, DownloadSingleFileTask.SingleDownloadDelegate singleDownloadDelegate) {
        String savePath = SystemSetting.PATH_SHEET_FOLDER + File.separator + saveFolderName;
        FileDownload fileSheetDownload = new FileDownload();
        fileSheetDownload.setFileTitle(saveFileName);
        fileSheetDownload.setUrlDownload(sheetUrl);
        fileSheetDownload.setFileExtension(".pdf");
        fileSheetDownload.setSavePathFolder(savePath);
        fileSheetDownload.setDownloadKey(saveFileName);
        fileSheetDownload.setOrder(1);

        // mkdirs creates both the sheet folder and the catalog folder if needed, so the task has a
        // folder to write into.
        File myDir = new File(SystemSetting.PATH_SHEET_FOLDER + "/" + saveFolderName);
        if(!myDir.exists()){
            myDir.mkdirs();
        }

        DownloadSingleFileTask downloadSingleFileTask = new DownloadSingleFileTask(mPresenter.getActivityContext(), fileSheetDownload, singleDownloadDelegate);
        downloadSingleFileTask.execute();
    }
}
