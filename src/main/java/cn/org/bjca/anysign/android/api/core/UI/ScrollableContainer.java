package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroller for pad content taller than the screen.
 */
public class ScrollableContainer extends ScrollView {
    public ScrollableContainer(Context context) {
        super(context);
    }
}
