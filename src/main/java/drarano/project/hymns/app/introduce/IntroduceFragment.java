/*
 * Shows one of three fixed text articles, chosen by the ArticleType passed to newInStance. The
 * type travels in the arguments Bundle and is read back in onCreate, so instances are expected to
 * come from newInStance. onCreateView loads the matching string resource and styles it, and
 * onResume sets the activity title for the same type.
 */
package drarano.project.hymns.app.introduce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drarano.project.hymns.R;
import drarano.project.hymns.setting.ArticleType;

public class IntroduceFragment extends Fragment {

	/**
	 * Bundle key under which newInStance stores the article type and onCreate reads it back.
	 */
	public static String ARTICLE_TYPE = "ARTICLE_TYPE";
	
	ArticleType articleType ;
	
	TextView tvContent;
	
	/**
	 * Keeping the type in the arguments Bundle, not a constructor field, lets it survive when the
	 * system recreates the fragment.
	 */
	public static IntroduceFragment newInStance (ArticleType articleType){
		IntroduceFragment fragment = new IntroduceFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARTICLE_TYPE, articleType);
		fragment.setArguments(args);
		return fragment;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleType = (ArticleType)getArguments().get(ARTICLE_TYPE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_introduce, container, false);
		
		tvContent = (TextView)rootView.findViewById(R.id.tvIntroduce);
		
		// Lets the TextView scroll its own text, so long articles can be read without an enclosing
		// scroll view.
		tvContent.setMovementMethod(new ScrollingMovementMethod());
		
		// The introduction uses 18sp with default gravity, while the prayer and creed use 22sp and
		// are centered; any other type leaves the text empty.
		switch (articleType) {
		case INTRODUCE:
			tvContent.setText(getActivity().getResources().getString(R.string.introduce));
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
			break;
			
		case COMMON_PRAYER:
			tvContent.setText(getActivity().getResources().getString(R.string.common_prayer));
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP ,22);
			tvContent.setGravity(Gravity.CENTER);
			break;
			
		case APOSTLES_SCREED:
			tvContent.setText(getActivity().getResources().getString(R.string.apostles_creed));
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP ,22);
			tvContent.setGravity(Gravity.CENTER);
			break;

		default:
			break;
		}
		
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The title is set on every resume, so it matches this article whenever the fragment
		// becomes visible again.
		switch (articleType) {
		case INTRODUCE:
			getActivity().setTitle("Giới thiệu");
			break;
		case COMMON_PRAYER:
			getActivity().setTitle("Bài Cầu Nguyện Chung");
			break;
		case APOSTLES_SCREED:
			getActivity().setTitle("Bài Tín Điều Các Sứ Đồ");
			break;
		default:
			break;
		}
	}
	
}
