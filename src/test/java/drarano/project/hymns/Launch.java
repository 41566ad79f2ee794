package drarano.project.hymns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import drarano.project.hymns.app.main.MainActivity;
import drarano.project.hymns.shadows.ShadowPdfRenderer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app on a phone-like device against the content server
 * stand-in, waits for the first-run download, prints the home screen's texts and writes its PNG.
 * The host's PDF renderer (for the offline sheet screen) is the stand-in ShadowPdfRenderer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class Launch extends HymnsTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Home screen:");
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Files dir " + activity.getFilesDir() + ":");
        for (File file : activity.getFilesDir().listFiles()) {
            System.out.println("  " + file.getName());
        }
        for (File file : new File(activity.getFilesDir(), "THANH_CA").listFiles()) {
            System.out.println("  THANH_CA/" + file.getName() + " (" + file.length() + " bytes)");
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
