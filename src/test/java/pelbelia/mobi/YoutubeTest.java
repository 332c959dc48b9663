package pelbelia.mobi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;
import com.galvilix.youtubeapi.utils.YoutubeJsonParsingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    static ListView waitForRows(final View page, final int count) throws Exception {
        final ListView list = (ListView) page.findViewById(R.id.list_tracks);
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() >= count;
            }
        });
        return list;
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static EditText search(MainActivity activity, String query) {
        EditText search = (EditText) activity.findViewById(R.id.edt_search);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void topChartShowsTheMostPopularVideosOfTheRegionByViews() throws Exception {
        MainActivity activity = TestHost.startApp();
        ListView list = waitForRows(activity.findViewById(R.id.view_pager), 1);
        assertEquals(14, list.getCount());
        assertEquals("Summer Love (Official Video)", row(list, 0, R.id.tv_song));
        assertEquals("Nina Vale", row(list, 0, R.id.tv_author));
        assertEquals("981M views", row(list, 0, R.id.tv_viewcount));
        assertEquals("03:35", row(list, 0, R.id.tv_duration));
        assertEquals("Bailando Contigo (Official Video)", row(list, 1, R.id.tv_song));
        assertEquals("Noche de Amor y Love (Official Video)", row(list, 8, R.id.tv_song));
    }

    @Test
    public void searchFillsDurationsAndLoadsTheNextPageAtTheEnd() throws Exception {
        MainActivity activity = TestHost.startApp();
        activity.findViewById(R.id.layout_search).performClick();
        EditText search = search(activity, "official");
        View page = (View) search.getParent();
        ListView list = waitForRows(page, 15);
        assertEquals("Summer Love (Official Video)", row(list, 0, R.id.tv_song));
        assertEquals("03:35", row(list, 0, R.id.tv_duration));
        assertEquals("4M views", row(list, 14, R.id.tv_viewcount));

        list.setSelection(14);
        waitForRows(page, 17);
        assertEquals("Autumn Love Song (Official Video)", row(list, 16, R.id.tv_song));
        assertEquals("04:19", row(list, 16, R.id.tv_duration));
    }

    @Test
    public void anEmptyQueryIsRefusedAndSendsNothing() throws Exception {
        MainActivity activity = TestHost.startApp();
        EditText search = search(activity, "  ");
        TestHost.idle();
        assertEquals("Type something to search", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) ((View) search.getParent()).findViewById(R.id.list_tracks)).getAdapter());
    }

    @Test
    public void aTwoWordQueryFindsBothWordsARowsHeartFollowsAndNoResultShowsTheEmptyText() throws Exception {
        final MainActivity activity = TestHost.startApp();
        View page = (View) search(activity, "hip hop").getParent();
        final ListView list = waitForRows(page, 3);
        assertEquals(3, list.getCount());
        assertEquals("City Lights (Official Video)", row(list, 0, R.id.tv_song));
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_favorite).performClick();
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) list.getChildAt(0).findViewById(R.id.img_favorite)).getCurrentTextColor()
                        == activity.getResources().getColor(R.color.alpha_red);
            }
        });
        search(activity, "nothing like this");
        TestHost.waitForVisible(page.findViewById(R.id.tv_no_result));
    }

    @Test
    public void parserReadsSearchItemsIsoDurationsStringViewsAndTheNextPageToken() {
        String json = "{\"nextPageToken\":\"P2\",\"items\":["
                + "{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"a1\"},\"snippet\":{\"title\":\"A\",\"channelTitle\":\"C\","
                + "\"thumbnails\":{\"default\":{\"url\":\"d\"},\"medium\":{\"url\":\"m\"}}}},"
                + "{\"id\":\"b2\",\"contentDetails\":{\"duration\":\"PT1H2M3S\"},\"statistics\":{\"viewCount\":\"12345678901\"}}]}";
        ArrayList<YoutubeObject> tracks = YoutubeJsonParsingUtils.parsingListTrackObjects(new ByteArrayInputStream(json.getBytes()));
        assertEquals(2, tracks.size());
        assertEquals("a1", tracks.get(0).getId());
        assertEquals("m", tracks.get(0).getArtworkUrl());
        assertEquals("C", tracks.get(0).getAuthor());
        assertEquals(0, tracks.get(0).getDuration());
        assertEquals("P2", tracks.get(0).getToken());
        assertNull(tracks.get(1).getToken());
        assertEquals(3723000, tracks.get(1).getDuration());
        assertEquals(12345678901L, tracks.get(1).getViewCount());
        assertEquals("12B", tracks.get(1).getViewCountStr());
    }

    @Test
    public void relatedVideosAndSetDurationVideoAnswerThroughTheStandIn() {
        ArrayList<YoutubeObject> related = YoutubeApiNetUtils.getListRelatedTrackObjects("Ka8mJ4wRt3O", "", 10, null);
        assertEquals(2, related.size());
        assertEquals("Stone Garden (Official Video)", related.get(0).getTitle());
        assertEquals("Thunder Road Love (Live)", related.get(1).getTitle());

        YoutubeObject track = related.get(1);
        YoutubeApiNetUtils.setDurationVideo(track, "");
        assertEquals(421000, track.getDuration());
        assertEquals(2345678, track.getViewCount());
    }

    @Test
    public void withTheBackendDownTheTopChartIsEmptyAndTheNetworkBackFillsIt() throws Exception {
        TestHost.server.stop();
        MainActivity activity = TestHost.startApp();
        View empty = activity.findViewById(R.id.view_pager).findViewById(R.id.tv_no_result);
        try {
            TestHost.waitForVisible(empty);
        } finally {
            TestHost.startStandIn();
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForRows(activity.findViewById(R.id.view_pager), 14);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
