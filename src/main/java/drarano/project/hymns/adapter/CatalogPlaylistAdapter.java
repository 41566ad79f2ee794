/*
 * Shows CatalogPlaylist names in a list, one TextView per row, reusing rows through a holder kept
 * in each row's tag. The catalogs field is the same list object passed to ArrayAdapter, so
 * refresAdapter can replace the contents in place and then tell the view to redraw.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.CatalogPlaylist;

import java.util.ArrayList;

public class CatalogPlaylistAdapter extends ArrayAdapter<CatalogPlaylist> {

    Context context;
    int layoutresourceId;
    ArrayList<CatalogPlaylist> catalogs;

    public CatalogPlaylistAdapter(Context context, int layoutresourceId,
                                  ArrayList<CatalogPlaylist> objects) {
        super(context, layoutresourceId, objects);

        this.context = context;
        this.layoutresourceId = layoutresourceId;
        catalogs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CatalogViewHolder catalogViewHolder;

        if (row == null) {
            catalogViewHolder = new CatalogViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutresourceId, null);
            catalogViewHolder.tvName = (TextView) row.findViewById(R.id.tvCatalogName);
            row.setTag(catalogViewHolder);
        } else {
            catalogViewHolder = (CatalogViewHolder) row.getTag();
        }

        // A null or empty Name shows a blank; setting "" also clears text that a reused row kept
        // from another catalog.
        if (!TextUtils.isEmpty(catalogs.get(position).Name) && !catalogs.get(position).Name.equals("")) {
            catalogViewHolder.tvName.setText(catalogs.get(position).Name);
        } else {
            catalogViewHolder.tvName.setText("");
        }
        return row;
    }

    class CatalogViewHolder {
        TextView tvName;
    }

    /**
     * Clears the adapter's own list, copies items into it and redraws. items must be a different
     * list, because if it were the same one, clear would leave nothing to copy.
     */
    public void refresAdapter(ArrayList<CatalogPlaylist> items) {
        catalogs.clear();
        catalogs.addAll(items);
        notifyDataSetChanged();
    }
}
