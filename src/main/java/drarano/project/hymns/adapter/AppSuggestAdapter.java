/*
 * Binds AppSuggest items to rows built from the given layout and writes only each item's name into
 * the tvAppSuggestName text view. Rows are recycled through a ViewHolder kept as the row's tag, so
 * the view lookup runs only when a row is first inflated.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.AppSuggest;

import java.util.List;

/**
 * Shows the name of each suggested app, one per row.
 */
public class AppSuggestAdapter extends ArrayAdapter<AppSuggest> {

    Context context;
    int layoutResourceId;
    List<AppSuggest> apps;

    public AppSuggestAdapter(Context context, int layoutResourceId, List<AppSuggest> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        apps = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse. A new row is inflated without
        // attaching it to the parent, and its text view is cached in the tag. Otherwise the tag
        // set at inflation is read back.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvAppName = (TextView) row.findViewById(R.id.tvAppSuggestName);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.tvAppName.setText(apps.get(position).getName());

        return row;
    }

    class ViewHolder {
        TextView tvAppName;
    }
}
