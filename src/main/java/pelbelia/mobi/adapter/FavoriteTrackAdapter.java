/*
 * Shows saved YouTube tracks as a list, one row per YoutubeObject, with title, author, view count,
 * duration, artwork and a favorite heart. getNormalView reuses rows through a holder and fills
 * them from the item. It wires three taps to one OnYoutubeFavoriteTrackListener: the row to
 * listen, the menu icon to a menu, and the heart to unfavorite. The heart's color is read from
 * TotalDataManager on every bind, so it follows the shared favorite state and not anything stored
 * in the row.
 */
package pelbelia.mobi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.DBBaseAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.utils.StringUtils;
import pelbelia.mobi.view.MaterialDesignIconView;

public class FavoriteTrackAdapter extends DBBaseAdapter implements IVideoMusicConstants {
    public static final String TAG = FavoriteTrackAdapter.class.getSimpleName();

    /**
     * Receives the three row actions; onShowMenu also gets the menu icon view that was tapped.
     */
    public interface OnYoutubeFavoriteTrackListener {
        void onListenTrack(YoutubeObject trackObject);

        void onShowMenu(View view, final YoutubeObject trackObject);

        void onUnFavorite(YoutubeObject trackObject);
    }

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private DisplayImageOptions options;
    private OnYoutubeFavoriteTrackListener listener;
    /**
     * The ImageLoader singleton is fetched once in the constructor instead of on every bind.
     */
    private final ImageLoader imageLoader;

    public FavoriteTrackAdapter(Context mContext, ArrayList<YoutubeObject> listTrackObjects,
                                Typeface mTypefaceBold,
                                Typeface mTypefaceLight, DisplayImageOptions mOptions) {
        super(mContext, listTrackObjects);
        boldTypeface = mTypefaceBold;
        lightTypeface = mTypefaceLight;
        options = mOptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        final TrackHolder viewHolder;
        // Inflation, view lookups and typefaces are set up once for each new row; recycled rows go
        // through the data binding below only.
        if (convertView == null) {
            viewHolder = new TrackHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_favorite_track, null);
            convertView.setTag(viewHolder);

            viewHolder.songImage = (ImageView) convertView.findViewById(R.id.img_songs);
            viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
            viewHolder.favoriteIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_favorite);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.viewCountView = (TextView) convertView.findViewById(R.id.tv_viewcount);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);

            viewHolder.titleView.setTypeface(boldTypeface);
            viewHolder.authorView.setTypeface(lightTypeface);
            viewHolder.viewCountView.setTypeface(lightTypeface);
            viewHolder.durationView.setTypeface(lightTypeface);
        } else {
            viewHolder = (TrackHolder) convertView.getTag();
        }

        final YoutubeObject object = (YoutubeObject) mListObjects.get(position);
        // Title and author pass through Html.fromHtml so that entities and tags in the stored text
        // render as formatted text and not as raw markup.
        viewHolder.titleView.setText(Html.fromHtml(object.getTitle()));
        viewHolder.authorView.setText(Html.fromHtml(object.getAuthor()));
        // The format_views string takes the view count string, which is already formatted, as its
        // placeholder.
        viewHolder.viewCountView.setText(String.format(mContext.getString(R.string.format_views), object.getViewCountStr()));
        viewHolder.durationView.setText(object.getDurationStr());
        // The heart is red when the track id is among the favorites and uses the menu text color
        // otherwise.
        viewHolder.favoriteIcon.setTextColor(mContext.getResources().getColor(
                TotalDataManager.getInstance().isFavoriteTrack(object.getId()) ? R.color.alpha_red : R.color.menu_txt));

        final String artworkUrl = object.getArtworkUrl();
        // Artwork loading is posted to the view's queue so it starts after the row is attached;
        // the false flag tells the loader not to use the view's measured size.
        if (!StringUtils.isEmptyString(artworkUrl)) {
            viewHolder.songImage.post(new Runnable() {
                @Override
                public void run() {
                    ImageViewAware imageAware = new ImageViewAware(viewHolder.songImage, false);
                    imageLoader.displayImage(artworkUrl, imageAware, options);
                }
            });

        } else {
            // With no URL the default artwork is set directly, which also replaces any image left
            // over from a recycled row.
            viewHolder.songImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        // Listeners are replaced on every bind so that each one captures the current object; the
        // menu callback also passes the icon view itself.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListenTrack(object);
                }
            }
        });
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowMenu(viewHolder.menuIcon, object);
                }
            }
        });
        viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnFavorite(object);
                }
            }
        });
        return convertView;
    }

    public void setOnYoutubeFavoriteTrackListener(OnYoutubeFavoriteTrackListener onYoutubeTrackListener) {
        this.listener = onYoutubeTrackListener;
    }

    private static class TrackHolder {
        public ImageView songImage;
        public MaterialDesignIconView menuIcon;
        public MaterialDesignIconView favoriteIcon;
        public TextView durationView;
        public TextView titleView;
        public TextView authorView;
        public TextView viewCountView;
        public RelativeLayout rootLayout;

    }
}
