/*
 * Checks the first screens after launch. It covers the four tab labels, the title and highlight
 * after tapping Discover, and the two tips shown one after another and remembered in shared
 * preferences. It also checks that the app opens on Search when there is no active network.
 */
package pelbelia.mobi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import pelbelia.mobi.view.DBViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void startShowsTheFourTabsAndATabTapMovesThePageAndTheTitle() throws Exception {
        MainActivity activity = TestHost.startApp();
        // Collects visible texts in the whole window; icon-font views are skipped by
        // TestHost.texts.
        List<String> texts = TestHost.texts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("Top Chart", "Search", "Discover", "Playlist")));
        assertEquals("Top Chart", activity.getActionBar().getTitle());

        activity.findViewById(R.id.layout_genre).performClick();
        TestHost.idle();
        assertEquals(2, ((DBViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Discover", activity.getActionBar().getTitle());
        // Only the selected tab's label takes the hover color; an unselected one must differ.
        int hover = activity.getResources().getColor(R.color.menu_txt_hover);
        assertEquals(hover, ((TextView) activity.findViewById(R.id.tv_genre)).getCurrentTextColor());
        assertTrue(hover != ((TextView) activity.findViewById(R.id.tv_top_chart)).getCurrentTextColor());
    }

    @Test
    public void theTwoTipsShowOneAfterTheOtherAndNeverAgainOnceDismissed() throws Exception {
        MainActivity activity = TestHost.startApp();
        assertEquals("Explore the music genres here", dismissTip(activity));
        assertEquals("Your playlists are kept here", dismissTip(activity));
        // The dicasHome flag is set once both tips are dismissed, so a fresh start shows none.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("dicasHome", false));
        assertEquals(0, tips(activity).size());

        MainActivity again = TestHost.startApp();
        assertEquals(0, tips(again).size());
    }

    @Test
    public void withNoNetworkTheAppOpensOnSearch() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = TestHost.startApp();
        assertEquals(1, ((DBViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Search", activity.getActionBar().getTitle());
    }

    /**
     * Tips are found as attached windows whose root is a ViewGroup with a TextView as its first
     * child; windows already removed are skipped.
     */
    private static List<TextView> tips(MainActivity activity) {
        List<TextView> tips = new ArrayList<>();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            View child = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : null;
            if (view.isAttachedToWindow() && child instanceof TextView) {
                tips.add((TextView) child);
            }
        }
        return tips;
    }

    /**
     * Asserts exactly one tip is showing, taps it to dismiss it and returns its text, which the
     * detached view still holds.
     */
    private static String dismissTip(MainActivity activity) {
        List<TextView> tips = tips(activity);
        assertEquals(1, tips.size());
        tips.get(0).performClick();
        TestHost.idle();
        return tips.get(0).getText().toString();
    }
}
