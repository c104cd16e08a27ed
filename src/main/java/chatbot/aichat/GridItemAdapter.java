/*
 * Adapter for a grid whose cells each show an icon and a name from a GridItemModel list. A cell is
 * inflated once, and its two child views are kept in a ViewHolder stored as the view's tag. When a
 * cell is recycled, that holder is rebound to the new position.
 */
package chatbot.aichat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class GridItemAdapter extends BaseAdapter {
    private Context context;
    private List<GridItemModel> gridItemList;

    public GridItemAdapter(Context context, List<GridItemModel> gridItemList) {
        this.context = context;
        this.gridItemList = gridItemList;
    }

    @Override
    public int getCount() {
        return gridItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so an item's ID changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.iconView);
            viewHolder.name = convertView.findViewById(R.id.nameView);
            // Storing the holder as the tag lets a recycled view skip findViewById on later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GridItemModel item = gridItemList.get(position);
        viewHolder.icon.setImageResource(item.icon);
        viewHolder.name.setText(item.name);

        // The color is set again on every bind, not only when the cell is inflated.
        viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.darkBlue2));

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
