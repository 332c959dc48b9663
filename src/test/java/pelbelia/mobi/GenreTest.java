/*
 * Drives the Discover tab end to end under Robolectric. It reads every cell of the genre grid and
 * opens one genre's video list. It then switches to Favorites from the options menu and goes back,
 * checking the title and which fragments stay visible at each step.
 */
package pelbelia.mobi;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenreTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /**
     * Returns the simple class names of the fragments now visible. The fragment list can hold null
     * slots, hence the null check. Hidden fragments are left out, so the result reflects the
     * screen the user sees rather than everything still attached.
     */
    private static List<String> shown(MainActivity activity) {
        List<String> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                shown.add(fragment.getClass().getSimpleName());
            }
        }
        return shown;
    }

    @Test
    public void theGridShowsEveryGenreAndAGenreOpensItsVideosUntilAMenuScreenReplacesIt() throws Exception {
        final MainActivity activity = TestHost.startApp();
        activity.findViewById(R.id.layout_genre).performClick();
        // The pager's third child (index 2) is the Discover page that layout_genre selects; the
        // grid inside it reuses the id list_tracks.
        final GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(2).findViewById(R.id.list_tracks);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is built through the adapter rather than read from the laid-out grid, so
            // every name is read even for cells not drawn on screen.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_genre_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Pop", "Rock", "Hip Hop", "Electronic", "Jazz", "Latin"), names);

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.layout_root).performClick();
        TestHost.idle();
        assertEquals("Hip Hop", activity.getActionBar().getTitle());
        // Tapping the Hip Hop cell (position 2) adds a second fragment; get(1) relies on the home
        // fragment staying at index 0.
        View screen = activity.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = YoutubeTest.waitForRows(screen, 3);
        assertEquals("City Lights (Official Video)", YoutubeTest.row(list, 0, R.id.tv_song));
        assertEquals("345M views", YoutubeTest.row(list, 0, R.id.tv_viewcount));
        assertEquals("03:09", YoutubeTest.row(list, 0, R.id.tv_duration));
        assertEquals("Block Party (Official Video)", YoutubeTest.row(list, 1, R.id.tv_song));
        assertEquals(3, list.getCount());

        // Favorites from the menu must replace the genre screen entirely, leaving FragmentFavorite
        // as the only visible fragment.
        shadowOf(activity).clickMenuItem(R.string.title_favorite);
        TestHost.idle();
        assertEquals("Favorites", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("FragmentFavorite"), shown(activity));

        // Back from Favorites returns to home rather than to the genre list, and both the pager
        // and the grid's container must be visible again.
        activity.onBackPressed();
        TestHost.idle();
        assertEquals("Discover", activity.getActionBar().getTitle());
        assertEquals(Arrays.asList("FragmentHome"), shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
    }
}
