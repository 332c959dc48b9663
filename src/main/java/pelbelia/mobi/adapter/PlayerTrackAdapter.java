/*
 * Lists the player's tracks, showing each YoutubeObject with title, author and artwork, and shades
 * any track whose selected flag is set with a highlight color. getNormalView recycles rows through
 * a holder and binds the item at the given position. A row tap reports both the track and that
 * position to OnYoutubeTrackListener. The menu icon reports the track together with the icon view.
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
import pelbelia.mobi.utils.StringUtils;
import pelbelia.mobi.view.MaterialDesignIconView;

public class PlayerTrackAdapter extends DBBaseAdapter implements IVideoMusicConstants {
    public static final String TAG = PlayerTrackAdapter.class.getSimpleName();

    public interface OnYoutubeTrackListener {
        /**
         * selectedIndex is the adapter position of the row that was tapped.
         */
        void onListenTrack(YoutubeObject trackObject, int selectedIndex);

        void onShowMenu(View view, final YoutubeObject trackObject);
    }

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private DisplayImageOptions options;
    private OnYoutubeTrackListener listener;
    private final ImageLoader imageLoader;

    public PlayerTrackAdapter(Context mContext, ArrayList<YoutubeObject> listTrackObjects,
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
    public View getNormalView(final int position, View convertView, ViewGroup parent) {
        final TrackHolder viewHolder;
        // New rows are inflated from item_player_track and set up once; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            viewHolder = new TrackHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_player_track, null);
            convertView.setTag(viewHolder);

            viewHolder.songImage = (ImageView) convertView.findViewById(R.id.img_songs);
            viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);

            viewHolder.titleView.setTypeface(boldTypeface);
            viewHolder.authorView.setTypeface(lightTypeface);
        } else {
            viewHolder = (TrackHolder) convertView.getTag();
        }

        final YoutubeObject object = (YoutubeObject) mListObjects.get(position);
        viewHolder.titleView.setText(Html.fromHtml(object.getTitle()));
        viewHolder.authorView.setText(Html.fromHtml(object.getAuthor()));

        // The background is set on every bind, either to the highlight color or to 0 (fully
        // transparent), so a recycled row never keeps the highlight of the track it showed before.
        boolean selected = object.isSelected();
        int colorRowSelect = selected ? mContext.getResources().getColor(R.color.row_select_play) : 0;
        viewHolder.rootLayout.setBackgroundColor(colorRowSelect);

        // A missing or empty artwork URL falls back to the default drawable. Otherwise loading is
        // posted so it starts after the view is attached, and the loader does not use the view's
        // measured size.
        final String artworkUrl = object.getArtworkUrl();
        if (!StringUtils.isEmptyString(artworkUrl)) {
            viewHolder.songImage.post(new Runnable() {
                @Override
                public void run() {
                    ImageViewAware imageAware = new ImageViewAware(viewHolder.songImage, false);
                    imageLoader.displayImage(artworkUrl, imageAware, options);
                }
            });

        } else {
            viewHolder.songImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        // position is final here so that the click reports the row index from this bind.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListenTrack(object, position);
                }
            }
        });
        // The menu callback passes the icon view together with the track.
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowMenu(viewHolder.menuIcon, object);
                }
            }
        });
        return convertView;
    }

    public void setOnYoutubeTrackListener(OnYoutubeTrackListener onYoutubeTrackListener) {
        this.listener = onYoutubeTrackListener;
    }

    private static class TrackHolder {
        public ImageView songImage;
        public MaterialDesignIconView menuIcon;
        public TextView titleView;
        public TextView authorView;
        public RelativeLayout rootLayout;

    }
}
