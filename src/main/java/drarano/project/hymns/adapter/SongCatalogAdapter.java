/*
 * Shows songs in a list view, using one of two row shapes chosen by the fixed AudioType: online
 * types get a download button, all others only a title. getFilter searches songsOri, which holds
 * every song, and rewrites songs, the list ArrayAdapter shows, to hold just the matches. A press
 * on a row's download button hands that row's position, kept in the button's tag, to the delegate.
 * refresAdapter renews both lists together so that later searches cover the new songs.
 */
package drarano.project.hymns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONException;

public class SongCatalogAdapter extends ArrayAdapter<SongObj> implements
		View.OnTouchListener {
	int layoutresourceId;
	/**
	 * This is the list ArrayAdapter draws. Filtering and refresAdapter rewrite it in place, so it
	 * can hold fewer songs than songsOri.
	 */
	ArrayList<SongObj> songs;
    ArrayList<SongObj> songsOri;
	Context context;
	Handler handler;
	AudioType audioType;
	ISongItemDelegate songItemDelegate;

	public SongCatalogAdapter(Context context, int layoutResourceId,
			ArrayList<SongObj> objects, AudioType audioType,
			ISongItemDelegate songItemDelegate) {
		super(context, layoutResourceId, objects);
		this.context = context;
		layoutresourceId = layoutResourceId;
		songs = objects;
        // The filter always searches this copy. refresAdapter takes a new copy of the songs it is
        // given, so later filtering works on them.
        songsOri = new ArrayList<SongObj>(songs);
		handler = new Handler();

		this.audioType = audioType;
		this.songItemDelegate = songItemDelegate;
	}

	public SongCatalogAdapter(Context context, int layoutResourceId,
			ArrayList<SongObj> objects, AudioType audioType) {
		super(context, layoutResourceId, objects);
		this.context = context;
		layoutresourceId = layoutResourceId;
		songs = objects;
        songsOri = new ArrayList<SongObj>(songs);
		handler = new Handler();

		this.audioType = audioType;
		// No delegate is given here, so a download touch does nothing.
		this.songItemDelegate = null;
	}

    @SuppressLint("NewApi")
    @Override
    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // ArrayAdapter.clear() empties songs, which the loop then refills with only the
                // matches. songsOri is not changed, so the next query still searches every song.
                clear();
                for (SongObj song : (ArrayList<SongObj>) results.values) {
                    songs.add(song);
                }
                notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                ArrayList<SongObj> res = new ArrayList<SongObj>();
                // Only the query is lowercased here. It is never de-accented, which is why the
                // title is checked in both forms below.
                String text = constraint.toString().toLowerCase();

                // An empty query returns songsOri itself, so publishResults copies every song back
                // into songs.
                if (text.isEmpty()) {
                    filterResults.values = songsOri;
                } else {
                    for (SongObj song : songsOri) {
                        // An unaccented query matches the title with its marks removed, an
                        // accented one the title as written.
                        String deAccentTitle = Utilities.deAccent(song.getName().toLowerCase());
                        if (deAccentTitle.contains(text) || song.getName().toLowerCase().contains(text)) {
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
		View view = null;
		// ONLINE_SINGER and ONLINE_BEAT get rows with a download button. DOWNLOAD, PLAYLIST, LYRIC
		// and NONE share the title-only row.
		switch (audioType) {
		case ONLINE_SINGER:
			view = getOnlineView(position, convertView);
			break;
		case ONLINE_BEAT:
			view = getOnlineView(position, convertView);
			break;
		case DOWNLOAD:
			view = getDownloadView(position, convertView);
			break;
		case PLAYLIST:
			view = getDownloadView(position, convertView);
			break;
		case LYRIC:
			view = getDownloadView(position, convertView);
			break;
		case NONE:
			view = getDownloadView(position, convertView);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The delegate fires on ACTION_DOWN, so it runs as soon as the button is pressed, not on
		// release. Returning false leaves the event to the button's own handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.ibtnDownload && songItemDelegate != null) {
				// The tag is the position set in getOnlineView, which is an index into songs.
				// After filtering, that index can differ from the song's index in songsOri.
				final int position = (Integer) v.getTag();
				try {
					songItemDelegate.onTouchDownloadItemAtPosition(position);
				} catch (JSONException e) {
					// A JSONException from the delegate is printed and not rethrown, so the touch
					// still returns false.
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.ibtnDownload) {

			}
			break;
		}
		return false;
	}

	/**
	 * Replaces the shown list in place and the copy the filter searches. items must not be this
	 * same list, or clear() empties it first.
	 */
	public void refresAdapter(ArrayList<SongObj> items) {
		songsOri = new ArrayList<SongObj>(items);
		songs.clear();
		songs.addAll(items);
		notifyDataSetChanged();
	}

	private View getOnlineView(int position, View convertView) {
		SongViewHolder holder;
		if (convertView == null) {
			holder = new SongViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutresourceId, null);
			holder.tvSongTitle = (TextView) convertView
					.findViewById(R.id.tvSongTitle);
			holder.ibtnDownload = (ImageButton) convertView
					.findViewById(R.id.ibtnDownload);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder in the tag, so no inflation or lookup is
			// repeated.
			holder = (SongViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(songs.get(position).getName())
				&& !songs.get(position).getName().equals("")) {
			holder.tvSongTitle.setText(songs.get(position).getName());
		} else {
			holder.tvSongTitle.setText("");
		}

		// Only a value of 1 disables the button; any other value enables it. Both branches are
		// needed because a recycled row keeps the enabled state of the row it showed before.
		if (songs.get(position).getIsDownload() == 1) {
			holder.ibtnDownload.setEnabled(false);
		} else {
			holder.ibtnDownload.setEnabled(true);
		}

		// The tag and listener are set on every bind because a recycled button may still hold
		// another row's position.
		holder.ibtnDownload.setTag(position);
		holder.ibtnDownload.setOnTouchListener(this);
		return convertView;
	}

	private View getDownloadView(int position, View convertView) {
		SongViewHolder holder;
		if (convertView == null) {
			holder = new SongViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutresourceId, null);
			holder.tvSongTitle = (TextView) convertView
					.findViewById(R.id.tvSongTitle);
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(songs.get(position).getName())
				&& !songs.get(position).getName().equals("")) {
			holder.tvSongTitle.setText(songs.get(position).getName());
			// audioType is fixed for the adapter, so every titled row of a NONE adapter gets white
			// text, and no other type changes the layout's color.
			if (audioType == AudioType.NONE) {
				holder.tvSongTitle.setTextColor(Color.WHITE);
			}
		} else {
			holder.tvSongTitle.setText("");
		}

		return convertView;
	}

	/**
	 * The implementer gets the row's position in songs on touch down. A JSONException it throws is
	 * caught in onTouch.
	 */
	public interface ISongItemDelegate {
		void onTouchDownloadItemAtPosition(int pos) throws JSONException;
	}

	class SongViewHolder {
		TextView tvSongTitle;
		ImageButton ibtnDownload;
	}

}
