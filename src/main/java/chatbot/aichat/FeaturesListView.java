/*
 * A ListView that measures itself to the height of all its rows instead of a scrolling window; the
 * upgrade sheet uses it for its features list.
 */
package chatbot.aichat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FeaturesListView extends ListView {
        public FeaturesListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FeaturesListView(Context context) {
            super(context);
        }

        public FeaturesListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        // Measures to the full height of all items so the list can sit inside a scrolling parent
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec keeps the mode in its top two bits, so the largest size it can hold is
            // Integer.MAX_VALUE shifted right by two. AT_MOST with that bound lets ListView report
            // its full content height.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
}
