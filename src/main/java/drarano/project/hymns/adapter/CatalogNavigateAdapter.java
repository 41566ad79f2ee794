/*
 * Shows a list of MyCatalogNavigation entries as rows with a name, an icon and an optional count.
 * The constructor keeps the same list it hands to ArrayAdapter, so getView reads items straight
 * from it by position. Rows are inflated once and then reused, with a ViewHolder in the row's tag
 * so later calls skip the view lookups.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.MyCatalogNavigation;

import java.util.ArrayList;

public class CatalogNavigateAdapter extends ArrayAdapter<MyCatalogNavigation> {

    Context context;
    int layoutResourceId;
    ArrayList<MyCatalogNavigation> navigates;

    public CatalogNavigateAdapter(Context context, int layoutResourceId,
                                  ArrayList<MyCatalogNavigation> objects) {
        super(context, layoutResourceId, objects);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        navigates = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // three child views are found once and kept in the holder.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.tvNavigateName = (TextView) row.findViewById(R.id.tvNavigateName);
            holder.ivIcon = (ImageView) row.findViewById(R.id.ivNavigateIcon);
            holder.tvCount = (TextView) row.findViewById(R.id.tvCountCatalog);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.tvNavigateName.setText(navigates.get(position).getName());
        holder.ivIcon.setImageDrawable(navigates.get(position).getIcon());
        // A null count clears the text, so a reused row does not keep the count of the item it
        // showed before.
        if (navigates.get(position).getCount() != null)
            holder.tvCount.setText(navigates.get(position).getCount());
        else
            holder.tvCount.setText("");

        return row;
    }

    /**
     * Caches the child views of one row for as long as that row view is reused.
     */
    class ViewHolder {
        TextView tvNavigateName, tvCount;
        ImageView ivIcon;
    }
}
