/*
 * Holds one download's settings in plain fields with no checks; ShowSheetIteractor fills them
 * through the setters, then hands the object to DownloadSingleFileTask.
 */
package drarano.project.hymns.utils;

/**
 * One file to download: where it comes from, where it is saved (savePathFolder + "/" + fileTitle
 * + fileExtension), and its place in a download queue.
 */
public class FileDownload {

    private String fileTitle;
    private String urlDownload;
    /**
     * Appended to fileTitle as is, so it must carry its own dot; an empty string keeps the saved
     * name equal to fileTitle.
     */
    private String fileExtension;
    /**
     * Needs no trailing separator, since a slash is put before the file name.
     */
    private String savePathFolder;
    private String downloadKey;
    /**
     * A lone download, such as a sheet, uses 1.
     */
    private int order;

    public FileDownload(){
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getUrlDownload() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getSavePathFolder() {
        return savePathFolder;
    }

    public void setSavePathFolder(String savePathFolder) {
        this.savePathFolder = savePathFolder;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
