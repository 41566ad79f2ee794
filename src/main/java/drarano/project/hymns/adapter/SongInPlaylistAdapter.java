/*
 * Lists SongDetailsObj items as rows with a title and a checkbox that shows and toggles each
 * item's selected state. Rows are recycled through a MultiDownloadSongViewHolder kept in the
 * view's tag. On each bind the checkbox's click listener is cleared, the box is set from the item,
 * and a new listener tied to that row's position is attached.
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
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.viewholder.MultiDownloadSongViewHolder;

import java.util.ArrayList;

public class SongInPlaylistAdapter extends ArrayAdapter<SongDetailsObj> {
	
	int layoutresourceId;
	ArrayList<SongDetailsObj> songs;
	Context context;

	public SongInPlaylistAdapter(Context context, int layoutResourceId,
			ArrayList<SongDetailsObj> objects) {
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
		
		if(!TextUtils.isEmpty(songs.get(position).getName()) && !songs.get(position).getName().equals("")){
			holder.tvSongTitle.setText(songs.get(position).getName());
		}
		// The listener is replaced on each bind because a recycled row may have been showing
		// another position.
		holder.cbSelectSongToPlaylist.setOnClickListener(null);
		// The box is set from the model on every bind, so a recycled row never keeps the check of
		// the row it showed before.
		holder.cbSelectSongToPlaylist.setChecked(songs.get(position).isSelected());
		final int pos = position;
		holder.cbSelectSongToPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getItem(pos) reads the same list as songs, so the toggle changes the stored
				// item. The next bind reads it back through isSelected().
				getItem(pos).toggleChecked();
			}
		});
		
		return convertView;
	}
}
