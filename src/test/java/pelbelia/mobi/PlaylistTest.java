/*
 * Covers playlists and favorites through the UI. Playlists are created, renamed and deleted from
 * the Playlist tab, and tracks are added and removed through the row popup menus. Favorites are
 * toggled, and both are read back after a restart. Many changes finish on background work, so
 * assertions poll with TestHost.waitFor on toasts, adapter counts or manager state instead of
 * checking once. Row positions follow the order the top-chart list was served in.
 */
package pelbelia.mobi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galvilix.youtubeapi.object.YoutubeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import pelbelia.mobi.dataMng.TotalDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private MainActivity activity;
    private ListView playlists;
    private ListView topChart;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        activity = TestHost.startApp();
        // Pager child 3 is the Playlist tab; its list keeps the shared id list_tracks.
        playlists = (ListView) ((ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(3).findViewById(R.id.list_tracks);
        topChart = YoutubeTest.waitForRows(activity.findViewById(R.id.view_pager), 14);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        TestHost.waitFor(condition);
    }

    /**
     * Polls until the most recent toast shows exactly this text; a toast left over from an earlier
     * step with the same text would match at once.
     */
    private void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForCount(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the adapter count rather than the ListView's, so the result does not wait
                // on a layout pass.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Types a name into the newest alert dialog and confirms it. Toasts are reset first, so a
     * following waitForToast can only match a toast raised by this dialog.
     */
    private void nameDialog(String name) {
        ShadowToast.reset();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    /**
     * Opens a row's popup menu and invokes its click listener with the item found by id, which is
     * how the popup shadow lets a test pick a menu entry.
     */
    private void menu(ListView list, int position, int item) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestHost.idle();
    }

    /**
     * Returns the positions whose heart is drawn in alpha_red; for example [1] means only the
     * second row is marked as a favorite.
     */
    private List<Integer> redHearts(ListView list) {
        List<Integer> red = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView heart = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.img_favorite);
            if (heart.getCurrentTextColor() == activity.getResources().getColor(R.color.alpha_red)) {
                red.add(i);
            }
        }
        return red;
    }

    /**
     * Waits until the list has grown by one, so the new playlist is saved before the next step
     * runs.
     */
    private void createPlaylist(String name) throws Exception {
        int count = playlists.getAdapter().getCount();
        activity.findViewById(R.id.btn_add_playlist).performClick();
        nameDialog(name);
        waitForCount(playlists, count + 1);
    }

    @Test
    public void createRenameAndDeleteRefuseEmptyAndTakenNames() throws Exception {
        createPlaylist("Road");
        createPlaylist("Night");
        activity.findViewById(R.id.btn_add_playlist).performClick();
        // A single space counts as an empty name, and an existing name is refused, so the count
        // stays at 2.
        nameDialog(" ");
        waitForToast("The playlist name is empty");
        activity.findViewById(R.id.btn_add_playlist).performClick();
        nameDialog("Road");
        waitForToast("This playlist name already exists");
        assertEquals(2, playlists.getAdapter().getCount());

        // Row menu item 0 renames and item 1 deletes. Renaming row 0 to an existing name is
        // refused, and renaming it to Summer is accepted.
        playlists.getAdapter().getView(0, null, playlists).findViewById(R.id.img_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        nameDialog("Night");
        waitForToast("This playlist name already exists");
        playlists.getAdapter().getView(0, null, playlists).findViewById(R.id.img_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        nameDialog("Summer");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mTotalMng.isPlaylistNameExisted("Summer");
            }
        });

        // Deleting row 1 leaves one playlist, which must be the renamed Summer.
        playlists.getAdapter().getView(1, null, playlists).findViewById(R.id.img_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForCount(playlists, 1);
        assertEquals("Summer", activity.mTotalMng.getListPlaylistName()[0]);
    }

    @Test
    public void tracksAndFavouritesAreAddedRemovedAndKeptAcrossARestart() throws Exception {
        createPlaylist("Road");
        menu(topChart, 0, R.string.title_add_to_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("Added to the playlist");
        menu(topChart, 1, R.string.title_add_to_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("Added to the playlist");
        // Cleared so the duplicate-track toast is awaited, not the earlier add confirmation.
        ShadowToast.reset();
        menu(topChart, 0, R.string.title_add_to_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("This video is already in the playlist");
        // Three add attempts but a count of 2, because the duplicate was refused.
        assertEquals("2", YoutubeTest.row(playlists, 0, R.id.tv_number_music));

        playlists.getAdapter().getView(0, null, playlists).findViewById(R.id.layout_root).performClick();
        TestHost.idle();
        assertEquals("Road", activity.getActionBar().getTitle());
        ListView tracks = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_tracks);
        assertEquals(2, tracks.getCount());
        // Removing one of the two tracks leaves 1, and returning to the tab shows the updated
        // count.
        menu(tracks, 1, R.string.title_remove_from_playlist);
        waitForCount(tracks, 1);
        activity.onBackPressed();
        TestHost.idle();
        assertEquals("1", YoutubeTest.row(playlists, 0, R.id.tv_number_music));

        final YoutubeObject first = (YoutubeObject) topChart.getAdapter().getItem(0);
        assertEquals(Collections.emptyList(), redHearts(topChart));
        menu(topChart, 0, R.string.title_add_favorite);
        shadowOf(activity).clickMenuItem(R.string.title_favorite);
        TestHost.idle();
        ListView favorites = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_tracks);
        waitForCount(favorites, 1);
        assertEquals("Summer Love (Official Video)", YoutubeTest.row(favorites, 0, R.id.tv_song));
        assertTrue(first.isFavorite());
        menu(topChart, 1, R.string.title_add_favorite);
        waitForCount(favorites, 2);

        // Row 1 here is the first track favored, so the newest favorite is listed first. Clearing
        // its heart must update the shared YoutubeObject, the manager and the hearts in both
        // lists.
        favorites.getAdapter().getView(1, null, favorites).findViewById(R.id.img_favorite).performClick();
        waitForCount(favorites, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.isFavorite();
            }
        });
        assertFalse(activity.mTotalMng.isFavoriteTrack(first.getId()));
        assertEquals(Arrays.asList(1), redHearts(topChart));
        assertEquals(Arrays.asList(0), redHearts(favorites));

        // Destroying the manager singleton makes the next start reload everything from storage,
        // proving playlists and favorites persist.
        TotalDataManager.getInstance().onDestroy();
        MainActivity again = TestHost.startApp();
        assertEquals("Road", again.mTotalMng.getListPlaylistObjects().get(0).getName());
        assertEquals("Summer Love (Official Video)", again.mTotalMng.getListPlaylistObjects().get(0).getListTrackObjects().get(0).getTitle());
        assertEquals(1, again.mTotalMng.getListTracks(1).size());
        assertEquals("Bailando Contigo (Official Video)", again.mTotalMng.getListTracks(1).get(0).getTitle());
        // Duration is in milliseconds; dividing by 60000 truncates to whole minutes, e.g. 3:09
        // gives 3.
        assertEquals(3, again.mTotalMng.getListTracks(1).get(0).getDuration() / 60000);
    }
}
