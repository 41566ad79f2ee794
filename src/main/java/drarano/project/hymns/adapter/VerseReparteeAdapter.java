/*
 * Shows Verse items as text of the form "OrderNumber - LyricContent", with even-numbered verses in
 * bold. The text size is read from a stored setting each time a row is bound. Rows are recycled
 * through a holder kept in the view's tag. refresAdapter replaces the shared list's contents in
 * place and triggers a redraw.
 */
package drarano.project.hymns.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.datamodel.Verse;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.Utilities;

import java.util.ArrayList;

public class VerseReparteeAdapter extends ArrayAdapter<Verse> {
	int layoutresourceId;
	ArrayList<Verse> verses;
	Context context;

	public VerseReparteeAdapter(Context context, int layoutResourceId,
			ArrayList<Verse> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		layoutresourceId = layoutResourceId;
		verses = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		VerseViewHolder holder;
		if( convertView == null ){
			holder = new VerseViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(layoutresourceId, null);
			holder.tvVerseContent = (TextView)convertView.findViewById(R.id.tvVerseContent);
			convertView.setTag(holder);
		}else{
			holder = (VerseViewHolder)convertView.getTag();
		}
		
		if(!TextUtils.isEmpty(verses.get(position).LyricContent) && !verses.get(position).LyricContent.equals("")){
			// Example: OrderNumber 3 with content "Glory" gives "3 - Glory".
			SpannableString spanString = new SpannableString(verses.get(position).OrderNumber + " - " + verses.get(position).LyricContent);
			// Even-numbered verses are shown in bold
			if(verses.get(position).OrderNumber % 2 == 0) {
				// The span covers the whole string, number included. Odd verses get a fresh
				// SpannableString with no span, so a recycled row never carries bold over.
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
			}

			holder.tvVerseContent.setText(spanString);
			// The size is read on every bind, with SystemSetting.DEFAULT_TEXT_SIZE passed as the
			// default, so a changed setting shows on the next redraw without rebuilding the
			// adapter.
			holder.tvVerseContent.setTextSize(Utilities.getDefaultSettingValue(context, "KEY_REFERENCE_REPARTEE_TEXT_SIZE", SystemSetting.DEFAULT_TEXT_SIZE));
		}else{
			// With empty content the text is cleared, but the size the view had before is left as
			// it was.
			holder.tvVerseContent.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * verses is the list ArrayAdapter shows, so this changes it in place. Passing that same list
	 * as items would empty it before addAll runs.
	 */
	public void refresAdapter(ArrayList<Verse> items) {
		verses.clear();
		verses.addAll(items);
		notifyDataSetChanged();
	}
	
	class VerseViewHolder{
		TextView tvVerseContent;
	}
}
