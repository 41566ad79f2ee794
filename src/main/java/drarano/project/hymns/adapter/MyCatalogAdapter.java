/*
 * Shows MyCatalog entries as rows with a catalog name and a song count, reusing each row through a
 * holder stored in its tag. The adapter keeps the same list object it gave ArrayAdapter, so
 * refresAdapter can swap the contents in place and redraw.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.MyCatalog;

import java.util.ArrayList;

public class MyCatalogAdapter extends ArrayAdapter<MyCatalog> {

    Context context;
    int layoutResourceId;
    ArrayList<MyCatalog> downloadedCatalogs;

    public MyCatalogAdapter(Context context, int layoutResourceId,
                            ArrayList<MyCatalog> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        downloadedCatalogs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a reused row brings its
        // holder back from the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.tvDownloadedCatalogName = (TextView) row.findViewById(R.id.tvDownloadedCatalogName);
            holder.tvCount = (TextView) row.findViewById(R.id.tvSongInCatalogCounter);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.tvDownloadedCatalogName.setText(downloadedCatalogs.get(position).getCatalogName());
        // A null song number clears the count, so a reused row does not show the previous
        // catalog's number.
        if (downloadedCatalogs.get(position).getSongNumber() != null)
            holder.tvCount.setText(downloadedCatalogs.get(position).getSongNumber());
        else
            holder.tvCount.setText("");

        return row;
    }

    class ViewHolder {
        TextView tvDownloadedCatalogName, tvCount;
    }

    /**
     * Clears then refills the shared list; passing the adapter's own list would leave it empty,
     * since clear runs first.
     */
    public void refresAdapter(ArrayList<MyCatalog> catalogList) {
        downloadedCatalogs.clear();
        downloadedCatalogs.addAll(catalogList);
        notifyDataSetChanged();
    }
}
