/*
 * Shows the user's playlists as rows with a name, a track count, a singular or plural label, and a
 * cover taken from the first track's artwork. getNormalView recycles rows through a holder and
 * works out the count and the cover from the playlist's track list. Row taps go to onViewDetail
 * and menu taps go to onShowDialog on the single OnPlaylistListener.
 */
package pelbelia.mobi.adapter;

import android.app.Activity;
import android.graphics.Typeface;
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
import pelbelia.mobi.object.PlaylistObject;
import pelbelia.mobi.utils.StringUtils;
import pelbelia.mobi.view.MaterialDesignIconView;

public class PlaylistAdapter extends DBBaseAdapter implements IVideoMusicConstants {
    public static final String TAG = PlaylistAdapter.class.getSimpleName();

    /**
     * Two actions per playlist: opening its detail, and showing a dialog with the menu icon view
     * passed along.
     */
    public interface OnPlaylistListener {
        void onViewDetail(PlaylistObject playlistObject);


        void onShowDialog(View view, PlaylistObject playlistObject);
    }

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private final DisplayImageOptions options;
    private OnPlaylistListener listener;
    private final ImageLoader imageLoader;

    public PlaylistAdapter(Activity mContext, ArrayList<PlaylistObject> listPlaylistObjects, Typeface mTypefaceBold,
                           Typeface mTypefaceLight, DisplayImageOptions mImageOptions) {
        super(mContext, listPlaylistObjects);
        this.boldTypeface = mTypefaceBold;
        this.lightTypeface = mTypefaceLight;
        this.options = mImageOptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        final PlaylistHolder viewHolder;
        // Views and typefaces are set up once for each inflated row; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            viewHolder = new PlaylistHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_video_playlist, null);
            convertView.setTag(viewHolder);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_playlist_name);
            viewHolder.nameView.setTypeface(boldTypeface);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_number_music);
            viewHolder.countView.setTypeface(boldTypeface);
            viewHolder.musicNameView = (TextView) convertView.findViewById(R.id.tv_name_music);
            viewHolder.musicNameView.setTypeface(lightTypeface);
            viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);

            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.img_playlist);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
        } else {
            viewHolder = (PlaylistHolder) convertView.getTag();
        }

        final PlaylistObject object = (PlaylistObject) mListObjects.get(position);
        viewHolder.nameView.setText(object.getName());

        // A null track list counts as 0 tracks.
        int sizeMusic = object.getListTrackObjects() != null ? object.getListTrackObjects().size() : 0;
        viewHolder.countView.setText(String.valueOf(sizeMusic));
        String musicName = "";
        // 0 and 1 use the singular label and 2 or more use the plural; a playlist of 3 tracks, for
        // example, shows 3 with format_number_musics.
        if (sizeMusic <= 1) {
            musicName = mContext.getString(R.string.format_number_music);
        } else {
            musicName = mContext.getString(R.string.format_number_musics);
        }
        ArrayList<YoutubeObject> listTrackObjects = object.getListTrackObjects();
        // The cover comes from the first track only; a null or empty list leaves trackObject null.
        YoutubeObject trackObject = listTrackObjects != null && listTrackObjects.size() > 0 ? listTrackObjects.get(0) : null;
        if (trackObject != null) {
            final String artworkUrl = trackObject.getArtworkUrl();
            // Loading is posted so it runs once the cover view is attached, and the false flag
            // keeps the loader from using the view's measured size.
            if (!StringUtils.isEmptyString(artworkUrl)) {
                viewHolder.coverImage.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageViewAware imageAware = new ImageViewAware(viewHolder.coverImage, false);
                        imageLoader.displayImage(artworkUrl, imageAware, options);
                    }
                });

            } else {
                // Both fallback branches set the default drawable, so a recycled row never shows
                // the cover of the previous playlist.
                viewHolder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
            }

        } else {
            viewHolder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        viewHolder.musicNameView.setText(musicName);

        // Handlers are reset on every bind so they capture this row's playlist; the menu handler
        // also passes the icon view to the listener.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewDetail(object);
                }
            }
        });
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowDialog(viewHolder.menuIcon, object);
                }
            }
        });
        return convertView;
    }

    public void setOnPlaylistListener(OnPlaylistListener onPlaylistListener) {
        this.listener = onPlaylistListener;
    }

    private static class PlaylistHolder {
        public RelativeLayout rootLayout;
        public TextView nameView;
        public TextView countView;
        public TextView musicNameView;
        public MaterialDesignIconView menuIcon;
        public ImageView coverImage;
    }


}
