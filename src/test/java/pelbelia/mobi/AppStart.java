/*
 * Robolectric test that starts MainActivity through TestHost, waits until the track list has rows,
 * prints the action bar title and the visible texts, and saves a PNG of the window. Native
 * graphics mode lets decor.draw render real pixels into the bitmap.
 */
package pelbelia.mobi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

// Starts the app under Robolectric (its host here) with the stand-in backend, prints what the screen shows
// and writes target/start.png. Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        final MainActivity activity = TestHost.startApp();
        // Blocks until the list at R.id.list_tracks has at least one row, so the output shows
        // loaded data.
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.list_tracks)).getCount() > 0;
            }
        });
        View decor = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("On screen: " + TestHost.texts(decor));
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality value
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must exist.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
