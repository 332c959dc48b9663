package pelbelia.mobi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemasTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void installingAThemeSavesItRestartsAndShowsItAsTheBackground() throws Exception {
        final MainActivity activity = TestHost.startApp();
        shadowOf(activity).clickMenuItem(R.string.title_temas);
        TestHost.idle();
        assertEquals("Themes", activity.getActionBar().getTitle());
        final GridView grid = (GridView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_tracks);
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(3, grid.getCount());
        assertEquals("verde", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_tema)).getText().toString());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.btnInstall).performClick();
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        String path = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("tema_bg", null);
        assertTrue(path.endsWith("/pelbeLia/verde.png"));
        assertTrue(new File(path).length() > 0);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        MainActivity again = TestHost.startApp();
        BitmapDrawable background = (BitmapDrawable) again.findViewById(R.id.container).getBackground();
        assertEquals(0xFF2E7D32, background.getBitmap().getPixel(0, 0));
    }
}
