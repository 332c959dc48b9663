package pelbelia.mobi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// A TextView whose text is a glyph of the Material Design Iconic Font (assets/fonts)
public class MaterialDesignIconView extends TextView {

	/**
	 * Static, so the font file is read once for every instance.
	 */
	private static Typeface typeface;

	public MaterialDesignIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Material-Design-Iconic-Font.ttf");
		}
		setTypeface(typeface);
	}
}
