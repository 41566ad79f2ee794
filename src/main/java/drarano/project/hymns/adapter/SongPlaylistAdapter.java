/*
 * Lists Song items as rows with a title and a checkbox that shows and toggles each song's public
 * selected field. Rows are recycled through a MultiDownloadSongViewHolder stored in the view's
 * tag. On each bind the click listener is cleared, the box is set from the song, and a new
 * listener tied to that row's position is attached.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.Song;
import drarano.project.hymns.viewholder.MultiDownloadSongViewHolder;

import java.util.ArrayList;

public class SongPlaylistAdapter extends ArrayAdapter<Song> {
	
	int layoutresourceId;
	ArrayList<Song> songs;
	Context context;

	public SongPlaylistAdapter(Context context, int layoutResourceId,
			ArrayList<Song> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		layoutresourceId = layoutResourceId;
		songs = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		MultiDownloadSongViewHolder holder;
		if( convertView == null ){
			holder = new MultiDownloadSongViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(layoutresourceId, null);
			holder.tvSongTitle = (TextView)convertView.findViewById(R.id.tvSongTitle);
			holder.cbSelectSongToPlaylist = (CheckBox)convertView.findViewById(R.id.cbSelectSongToPlaylist);
			// The tag lets a recycled view skip inflation and the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (MultiDownloadSongViewHolder)convertView.getTag();
		}
		
		// A null or empty Title blanks the row, so a recycled view does not keep an earlier song's
		// title.
		if(!TextUtils.isEmpty(songs.get(position).Title) && !songs.get(position).Title.equals("")){
			holder.tvSongTitle.setText(songs.get(position).Title);
		}else{
			holder.tvSongTitle.setText("");
		}
		// The listener is replaced on each bind because a recycled row may have been showing
		// another position.
		holder.cbSelectSongToPlaylist.setOnClickListener(null);
		// Setting the box from the model on every bind keeps a recycled row from showing another
		// song's check.
		holder.cbSelectSongToPlaylist.setChecked(songs.get(position).selected);
		final int pos = position;
		holder.cbSelectSongToPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This toggles the Song held in the backing list. The next bind reads the result
				// from the selected field.
				getItem(pos).toggleChecked();
			}
		});
		
		return convertView;
	}
}
