/*
 * Lists songs with checkboxes for picking several to download, with a search filter and a running
 * total of the picked files' sizes. songs is the list handed to ArrayAdapter and holds what is
 * visible; songsOri is a copy made at construction, the full set the filter searches and
 * hasItemChecked scans. Both hold the same SongObj instances, so a tick made in a filtered view is
 * seen in songsOri. Ticking or unticking starts or stops the action mode through IActionMode and
 * launches a FileSizeTask that adds or subtracts that song's size when it returns;
 * resetTotalFileSize zeroes the total and makes results still in flight be ignored.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.app.multiDownload.IActionMode;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;
import drarano.project.hymns.viewholder.MultiDownloadSongViewHolder;

import java.util.ArrayList;

public class MultiDownloadSongAdapter extends ArrayAdapter<SongObj> {

    private Context context;
    private int layoutresourceId;
    private IActionMode iActionMode;
    private ArrayList<SongObj> songs;
    private ArrayList<SongObj> songsOri;
    private long totalFileSize = 0;
    // Counts the resets, so a size that arrives after one belongs to an earlier selection.
    private int totalResets = 0;

    public MultiDownloadSongAdapter(Context context, IActionMode iActionMode, int layoutresourceId,
                                    ArrayList<SongObj> objects) {
        super(context, layoutresourceId, objects);
        this.context = context;
        this.layoutresourceId = layoutresourceId;
        this.songs = objects;
        // Shallow copy of the starting items; songs added to the adapter later are not in it, so
        // the filter never finds them.
        this.songsOri = new ArrayList<>(this.songs);
        this.iActionMode = iActionMode;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // ArrayAdapter.clear empties songs, the same list object, so the results are then
                // added to it directly.
                MultiDownloadSongAdapter.this.clear();
                for (SongObj song :
                        (ArrayList<SongObj>) results.values) {
                    MultiDownloadSongAdapter.this.songs.add(song);
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<SongObj> res = new ArrayList<>();
                String deAccentTitle;

                // A null constraint throws here. The query is lowercased but not passed through
                // deAccent.
                String text = constraint.toString().toLowerCase();

                // An empty query restores every song from songsOri.
                if (text.isEmpty()) {
                    filterResults.values = songsOri;
                } else {
                    for (SongObj song : MultiDownloadSongAdapter.this.songsOri) {
                        deAccentTitle = Utilities.deAccent(song.getName().toLowerCase());
                        // A song matches when its de-accented, lowercased name contains the query,
                        // or its lowercased name equals it; an accented query thus matches only a
                        // name it equals in full.
                        if (deAccentTitle.contains(text) ||
                                song.getName().toLowerCase().equals(text)) {
                            res.add(song);
                        }
                    }
                    filterResults.values = res;
                }
                return filterResults;
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MultiDownloadSongViewHolder holder;

        if (row == null) {
            holder = new MultiDownloadSongViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutresourceId, null);
            holder.tvSongTitle = (TextView) row.findViewById(R.id.tvSongTitle);
            holder.cbSelectSongToPlaylist = (CheckBox) row.findViewById(R.id.cbSelectSongToPlaylist);
            row.setTag(holder);
        } else {
            holder = (MultiDownloadSongViewHolder) row.getTag();
        }

        if (!TextUtils.isEmpty(songs.get(position).getName())
                && !songs.get(position).getName().equals("")) {
            holder.tvSongTitle.setText(songs.get(position).getName());
        }

        holder.cbSelectSongToPlaylist.setOnClickListener(null);

        holder.cbSelectSongToPlaylist.setChecked(songs.get(position).isSelected());

        final int pos = position;
        // Each bind replaces the listener, so a reused row acts on the position it shows now, not
        // the one it first showed.
        holder.cbSelectSongToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem(pos) and songs.get(pos) read the same list, so the toggled song and the
                // sized song are the same.
                SongObj song = getItem(pos);
                song.toggleChecked();
                if (song.isSelected()) {
                    iActionMode.startActionMode();
                    addTotalFileSize(songs.get(pos).get_id());
                } else {
                    // Passes whether any song, visible or hidden by the filter, is still ticked.
                    iActionMode.stopActionMode(hasItemChecked());
                    removeTotalFileSize(songs.get(pos).get_id());
                }
            }
        });
        return row;
    }

    public boolean hasItemChecked() {
        boolean hasitemchecked = false;
        // Songs hidden by the search filter count too.
        for (SongObj song : this.songsOri) {
            if (song.isSelected()) {
                hasitemchecked = true;
                break;
            }
        }
        return hasitemchecked;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void resetTotalFileSize() {
        this.totalFileSize = 0;
        this.totalResets++;
    }

    /**
     * Each add must be paired with a remove for the same id to keep the total consistent. The size
     * is looked up off the UI thread; the total changes and is shown when it arrives.
     */
    public void addTotalFileSize(int songId) {
        // Each call fetches the size again, so the total is the sum of what each finished task
        // returned.
        new FileSizeTask(1).execute(songId);
    }

    public void removeTotalFileSize(int songId) {
        new FileSizeTask(-1).execute(songId);
    }

    private class FileSizeTask extends AsyncTask<Integer, Void, Long> {
        private final int sign;
        /**
         * Set when the task is created on the UI thread, so it records the reset count at the time
         * of the click.
         */
        private final int resets = totalResets;

        FileSizeTask(int sign) {
            this.sign = sign;
        }

        @Override
        protected Long doInBackground(Integer... songId) {
            return FileManager.getLengthOfFileFromURL("http://hymns.example/Download/File?songId=" + songId[0]);
        }

        @Override
        protected void onPostExecute(Long length) {
            // A reset between click and result makes the counts differ and the size is dropped,
            // e.g. tick (resets 0), reset (totalResets 1), result arrives: 0 != 1, total stays 0.
            if (resets == totalResets) {
                totalFileSize += sign * length;
                // With true, stopActionMode only shows the new total, if the action mode is open.
                iActionMode.stopActionMode(true);
            }
        }
    }
}
