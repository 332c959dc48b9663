package pelbelia.mobi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// The indeterminate round progress shown while a list loads
public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so it overrides whatever the layout attributes say.
		setIndeterminate(true);
	}
}
