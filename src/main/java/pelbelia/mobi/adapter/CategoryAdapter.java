/*
 * Binds a list of CategoryObject items to rows that show each category's name over an image taken
 * from the app's bundled assets. DBBaseAdapter supplies the context and the item list, and
 * getNormalView inflates or recycles a row and then fills it. Row taps go to the single
 * OnCategoryListener set through setOnCategoryListener. A positive height passed to the
 * constructor fixes the height of every row.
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

import java.util.ArrayList;

import pelbelia.mobi.R;
import pelbelia.mobi.abtractclass.DBBaseAdapter;
import pelbelia.mobi.constants.IVideoMusicConstants;
import pelbelia.mobi.dataMng.TotalDataManager;
import pelbelia.mobi.object.CategoryObject;

public class CategoryAdapter extends DBBaseAdapter implements IVideoMusicConstants {
    public static final String TAG = CategoryAdapter.class.getSimpleName();

    /**
     * Called when a row is tapped, with the CategoryObject that row shows at the moment of the
     * tap.
     */
    public interface OnCategoryListener {
        void onClickItem(CategoryObject categoryObject);
    }

    private Typeface typeface;
    /**
     * Row height in pixels; zero or a negative value leaves the height from the layout unchanged.
     */
    private final int imageHeight;
    private String countryCode;
    /**
     * Stays null until setOnCategoryListener is called, and taps made before then are ignored.
     */
    private OnCategoryListener listener;
    private DisplayImageOptions displayOptions;

    public CategoryAdapter(Activity mContext, ArrayList<CategoryObject> listCategoryObjects, Typeface mTypefaceLight,
                           DisplayImageOptions mDisplayOptions, int sizeHeight) {
        super(mContext, listCategoryObjects);
        this.typeface = mTypefaceLight;
        this.displayOptions = mDisplayOptions;
        this.imageHeight = sizeHeight;
        this.countryCode = TotalDataManager.getInstance().getCountryCode();
        this.countryCode = "EN";
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        CategoryHolder viewHolder;
        // A row is inflated only when no recycled view is offered, and its holder is kept in the
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new CategoryHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_category, null);
            convertView.setTag(viewHolder);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_genre_name);
            // A TextView must be selected before a marquee ellipsize can scroll long names.
            viewHolder.nameView.setSelected(true);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            viewHolder.nameView.setTypeface(typeface);
            // The height is applied only when a row is inflated, because a recycled row already
            // has it.
            if (imageHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
                layoutParams.height = imageHeight;
                viewHolder.rootLayout.setLayoutParams(layoutParams);
            }
        } else {
            viewHolder = (CategoryHolder) convertView.getTag();
        }

        final CategoryObject category = (CategoryObject) mListObjects.get(position);
        viewHolder.nameView.setText(category.getName());
        String uriImage = "assets://images_" + countryCode + "/" + category.getId() + ".jpg";
        ImageLoader.getInstance().displayImage(uriImage, viewHolder.iconView, displayOptions);

        // The listener is replaced on every bind so that a tap reports the category shown now, not
        // the one the recycled row held first.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(category);
                }
            }
        });

        return convertView;
    }

    public void setOnCategoryListener(OnCategoryListener onCategoryListener) {
        this.listener = onCategoryListener;
    }

    private static class CategoryHolder {
        public RelativeLayout rootLayout;
        public TextView nameView;
        public ImageView iconView;

    }
}
