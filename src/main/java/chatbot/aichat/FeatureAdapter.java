/*
 * Fills each row of the features list from a FeatureModel. It reuses or inflates the row layout,
 * then sets the title, description and icon. The icon at index 1 gets extra padding, and every
 * other row's padding is set to zero.
 */
package chatbot.aichat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FeatureAdapter extends ArrayAdapter<FeatureModel> {

    public FeatureAdapter(Context context, List<FeatureModel> features) {
        // The layout resource is 0 because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default view.
        super(context, 0, features);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_feature, parent, false);
        }

        if (position == 1) {
            // This is the second item (index 1)
            ImageView imageView = convertView.findViewById(R.id.imageview_icon);

            // Adjust the padding (values in pixels)
            int padding = 10;
            // The 10 is in pixels, not density-independent units, so the visible gap changes with
            // screen density.
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            // A recycled row may carry the padding of index 1
            convertView.findViewById(R.id.imageview_icon).setPadding(0, 0, 0, 0);
        }

        TextView textViewTitle = convertView.findViewById(R.id.textview_title);
        TextView textViewDescription = convertView.findViewById(R.id.textview_description);
        ImageView imageView = convertView.findViewById(R.id.imageview_icon);

        // Each field calls getItem again for the same position.
        textViewTitle.setText(getItem(position).title);
        textViewDescription.setText(getItem(position).description);
        imageView.setImageResource(getItem(position).icon);

        // A new Typeface is created from the asset on every getView call.
        textViewTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "sf_pro_rounded_semibold.ttf"));

        return convertView;
    }
}
