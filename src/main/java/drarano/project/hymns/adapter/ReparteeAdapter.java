/*
 * Fills a list view with one row per ReparteeObj. Each row shows the item's id, padded to three
 * digits, followed by its name. getView inflates the row layout only when no recycled view is
 * given, and keeps the title TextView in a holder stored in the view's tag, so later calls only
 * set text. refresAdapter swaps the items of the list shared with ArrayAdapter and asks the view
 * to redraw.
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
import drarano.project.hymns.dataprovider.model.ReparteeObj;

import java.util.ArrayList;

public class ReparteeAdapter extends ArrayAdapter<ReparteeObj> {
	int layoutresourceId;
	ArrayList<ReparteeObj> repartees;
	Context context;

	public ReparteeAdapter(Context context, int layoutResourceId,
			ArrayList<ReparteeObj> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		layoutresourceId = layoutResourceId;
		repartees = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		RaparteeViewHolder holder;
		if( convertView == null ){
			holder = new RaparteeViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(layoutresourceId, null);
			holder.tvReparteeTitle = (TextView)convertView.findViewById(R.id.tvReparteeTitle);
			convertView.setTag(holder);
		}else{
			holder = (RaparteeViewHolder)convertView.getTag();
		}
		
		ReparteeObj reparteeObj = repartees.get(position);
		// Pad the id with leading zeros to three digits
		String numberString = "";
		if( reparteeObj.getId() < 10 )
			numberString = "00";
		else if( reparteeObj.getId() < 100 )
			numberString = "0";
			
		numberString += reparteeObj.getId() + " ";
		// A null or empty name blanks the whole row, number included, so a recycled view does not
		// keep the text of an earlier row.
		if(!TextUtils.isEmpty(reparteeObj.getName()) && !reparteeObj.getName().equals("")){
			holder.tvReparteeTitle.setText(numberString + reparteeObj.getName());
		}else{
			holder.tvReparteeTitle.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * repartees is the list ArrayAdapter shows, so this changes it in place. Passing that same
	 * list as items would empty it before addAll runs.
	 */
	public void refresAdapter(ArrayList<ReparteeObj> items) {
		repartees.clear();
		repartees.addAll(items);
		notifyDataSetChanged();
	}
	
	class RaparteeViewHolder{
		TextView tvReparteeTitle;
	}
}
