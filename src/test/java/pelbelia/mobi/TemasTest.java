/*
 * Tests the Themes screen. Installing a listed theme downloads its image to external storage,
 * saves the path under tema_bg and restarts through SplashActivity. The image must then become the
 * main container's background. A second test swaps in its own theme list to cover a failing
 * download and a response without a content length. Native graphics mode gives decoded bitmaps
 * real pixels, so the background can be checked pixel by pixel.
 */
package pelbelia.mobi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import pelbelia.mobi.adapter.TemasAdapter;
import pelbelia.mobi.object.TemaObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemasTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private GridView openTemas(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.string.title_temas);
        TestHost.idle();
        assertEquals("Themes", activity.getActionBar().getTitle());
        // The Themes screen is the second fragment, and its adapter is only set once the list has
        // loaded, so the grid is polled.
        final GridView grid = (GridView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_tracks);
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        return grid;
    }

    @Test
    public void installingAThemeSavesItRestartsAndShowsItAsTheBackground() throws Exception {
        final MainActivity activity = TestHost.startApp();
        GridView grid = openTemas(activity);
        assertEquals(3, grid.getCount());
        assertEquals("verde", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_tema)).getText().toString());

        // Installing "verde" (position 1) finishes the activity once the file is saved, which is
        // what the wait detects.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btnInstall).performClick();
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        String path = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("tema_bg", null);
        // The image is saved under a pelbeLia folder named after the theme, and must not be empty.
        assertTrue(path.endsWith("/pelbeLia/verde.png"));
        assertTrue(new File(path).length() > 0);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // Runs the splash from the restart intent so the saved theme takes effect on the next
        // MainActivity start.
        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        MainActivity again = TestHost.startApp();
        BitmapDrawable background = (BitmapDrawable) again.findViewById(R.id.container).getBackground();
        assertEquals(0xFF2E7D32, background.getBitmap().getPixel(0, 0));
    }

    @Test
    public void newThemesAreShownAFailedInstallIsToldAndOneWithoutALengthCompletes() throws Exception {
        // A local server on a free loopback port answers every path with status 200 and length
        // argument 0. In the JDK server that means a chunked body with no Content-Length; here it
        // holds 3000 zero bytes.
        HttpServer noLength = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noLength.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[3000]);
                exchange.close();
            }
        });
        noLength.start();
        final MainActivity activity = TestHost.startApp();
        GridView grid = openTemas(activity);
        TemasAdapter adapter = (TemasAdapter) grid.getAdapter();
        ArrayList<TemaObject> temas = new ArrayList<>();
        // Points at a file the test server does not have, so this install must fail.
        temas.add(new TemaObject("missing", TestHost.server.getTemasUrl().replace("list.json", "missing.png")));
        temas.add(new TemaObject("chunked", "http://127.0.0.1:" + noLength.getAddress().getPort() + "/chunked.png"));
        // Replacing the adapter's data directly skips the served list, leaving exactly these two
        // entries.
        adapter.setGridData(temas);
        assertEquals(2, grid.getCount());

        adapter.getView(0, null, grid).findViewById(R.id.btnInstall).performClick();
        // The progress dialog shown during the download is hidden when it ends, success or
        // failure.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals("Falha ao baixar o tema", ShadowToast.getTextOfLatestToast());
        // A failed download shows the failure toast and must not restart the app.
        assertFalse(activity.isFinishing());

        adapter.getView(1, null, grid).findViewById(R.id.btnInstall).performClick();
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        String path = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("tema_bg", null);
        // Exactly 3000 bytes shows the whole chunked body was saved even without a length.
        assertEquals(3000, new File(path).length());
        noLength.stop(0);
    }
}
