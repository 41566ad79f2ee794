package drarano.project.hymns.app.sheet;

/**
 * Saves a sheet from imageUrl as saveFileName inside the saveFolderName folder of the sheet
 * folder.
 */
public interface IShowSheetIteractor {

    void downloadImageWithPath(String imageUrl, String saveFolderName, String saveFileName);
}
