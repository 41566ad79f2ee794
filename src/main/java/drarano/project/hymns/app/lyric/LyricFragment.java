/*
 * Shows a song's lyrics in a WebView under a title, with menu actions to open sheet music and to
 * change the text size. Callers supply the lyric in one of three ways: showLyric passes
 * caller-given HTML, showLyricBySongId looks it up through SongDetailsProvider, and
 * getLyricForSong builds plain text from SongRepository verses. All three touch views, so they
 * need onCreateView to have run. Only showLyric caches the lyric, and that cached value lets
 * onCreateView reload it and decides whether the sheet menu is inflated. The text size comes from
 * a saved preference and follows the PopupSettings slider only while the fragment is resumed.
 */
package drarano.project.hymns.app.lyric;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.app.main.PopupSettings;
import drarano.project.hymns.app.sheet.ShowSheetFragment;
import drarano.project.hymns.app.sheet.offline.ShowSheetOfflineFragment;
import drarano.project.hymns.app.sheet.online.ShowSheetOnlineFragment;
import drarano.project.hymns.datamodel.Song;
import drarano.project.hymns.datamodel.Verse;
import drarano.project.hymns.dataprovider.SongDetailsProvider;
import drarano.project.hymns.dataprovider.model.SongDetailsObj;
import drarano.project.hymns.repository.SongRepository;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class LyricFragment extends Fragment implements PopupSettings.PopupSettingsDelegate {

	/**
	 * Assigned only by getLyricForSong, and only for a positive id.
	 */
	public int songId = 0;

	public TextView tvSongTitleInLyric;
	private WebView webLyricContent;
	/**
	 * Last lyric given to showLyric; being non-null means a song is showing, which gates the menu
	 * and the reload in onCreateView.
	 */
	private String lyric = null;
	private PopupSettings popupSettings;
	private Menu myMenu;
	/**
	 * Sheet URL given to showLyric, used only when no local PDF exists.
	 */
	private String sheetPath;

	private SongDetailsProvider songDetailsProvider;

	public String songTitle;

	public boolean isActive = false;

	// Set up audio type
	public AudioType audioType;
	// Get catalog folder
	public String catalogFolder;

	/**
	 * Static, so all instances share one player through getmMedia and setmMedia; the code shown
	 * here neither creates nor releases it.
	 */
	private static MediaPlayer mMedia = null;

	/**
	 * @return the mMedia
	 */
	public static MediaPlayer getmMedia() {
		return mMedia;
	}

	public static ImageButton PlayButton;

	/**
	 * The audio type and catalog folder set here are read back in onCreate.
	 */
	public static LyricFragment newInStance(AudioType audioType, String catalogFolder) {
		LyricFragment lyricFragment = new LyricFragment();
		Bundle args = new Bundle();
		args.putString("KEY_CATALOG", catalogFolder);
		args.putSerializable("KEY_AUDIO_TYPE", audioType);
		lyricFragment.setArguments(args);
		return lyricFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		this.setHasOptionsMenu(true);

		audioType = (AudioType) getArguments().getSerializable("KEY_AUDIO_TYPE");
		catalogFolder = getArguments().getString("KEY_CATALOG");

		// The popup edits the same preference key that loadLyric and getLyricForSong read, with
		// the same default.
		popupSettings = new PopupSettings(getActivity(), "KEY_REFERENCE_LYRIC_TEXT_SIZE", SystemSetting.DEFAULT_TEXT_SIZE);

		songDetailsProvider = new SongDetailsProvider(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lyric, container, false);

		tvSongTitleInLyric = (TextView) rootView.findViewById(R.id.tvSongTitleInLyric);
		webLyricContent = (WebView) rootView.findViewById(R.id.webLyricContent);

		// A recreated view has an empty WebView, so a cached lyric is loaded again.
		if (lyric != null) {
			loadLyric(lyric);
			onPrepareOptionsMenu(myMenu);
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing removes every item already in the menu. When no lyric is cached or the type is
		// PLAYLIST, nothing is added back and the menu stays empty.
		menu.clear();

		if (lyric != null && audioType != AudioType.PLAYLIST) {
			inflater.inflate(R.menu.menu_option_show_sheet, menu);
			myMenu = menu;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Click to show sheet music
		case R.id.ic_show_sheet:
			// Example: catalog "A" and title "Song" give the sheet folder followed by
			// "/A/Song.pdf".
			String sheetFile = SystemSetting.PATH_SHEET_FOLDER + "/" + catalogFolder + File.separator + songTitle + ".pdf";
			// A local PDF is preferred. Otherwise the online viewer opens when there is a
			// connection and a non-empty sheetPath, and a toast is shown in every other case.
			if (FileManager.checkFileExisted(sheetFile)) {
				// to offline fragment
				ShowSheetOfflineFragment offlineFragment = ShowSheetOfflineFragment.newInstance(sheetFile, songTitle);
				Utilities.replaceFragment(offlineFragment, getActivity());

			} else {
				if (Utilities.hasConnection(getActivity()))
				{
                    if (sheetPath != null && !sheetPath.equals("")) {
						// to online fragment
						showSheetOnline(sheetPath);
						Log.d("HYMNS_LOG", "LOAD IMAGE PATH:" + sheetPath);
					} else {
                        Toast.makeText(this.getActivity(), "Bài hát hiện tại chưa có sheet nhạc",
								Toast.LENGTH_SHORT).show();
					}
					break;
				} else {
                    Toast.makeText(this.getActivity(), "Bạn chưa tải sheet nhạc", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.ic_setting_text:
			popupSettings.show();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void setmMedia(MediaPlayer mMedia) {
		LyricFragment.mMedia = mMedia;
	}

	private void callToShowImage(String imagePath) {

		// Passes the catalog, title and image path as arguments before swapping in the sheet
		// fragment.
		ShowSheetFragment showSheetFragment = new ShowSheetFragment();

		Bundle args = new Bundle();
		args.putString("KEY_CATALOG_FOLDER", catalogFolder);
		args.putString("KEY_SONG_TITLE", songTitle);
		args.putString("KEY_IMAGE_PATH", imagePath);

		showSheetFragment.setArguments(args);

		Utilities.replaceFragment(showSheetFragment, getActivity());
	}

	/**
	 * Show sheet music online
	 */
	private void showSheetOnline(String sheetUrl) {
		ShowSheetOnlineFragment showSheetOnline = ShowSheetOnlineFragment.newInstance(catalogFolder, songTitle,
				sheetPath);
		Utilities.replaceFragment(showSheetOnline, this.getActivity());

	}

	boolean checkImageInSDCard(String imageUrl) {
		File file = new File(imageUrl);
		return file.exists();
	}

	public void getLyricForSong(int songId) {

		// Starts empty, so a song without verses loads an empty page.
		String lyric = "";
		if (songId > 0) {
			Song song = SongRepository.getLyricSongById(songId);
			tvSongTitleInLyric.setText(song.Title.toUpperCase());
			if (song.Lyrics != null && song.Lyrics.size() > 0) {

				Verse refrain = new Verse();
				ArrayList<Verse> normalLyric = new ArrayList<Verse>();
				// If several verses are marked as chorus, the last one is kept; the others keep
				// their order in normalLyric.
				for (Verse verse : song.Lyrics) {
					if (verse.isChorus) {
						refrain = verse;
					} else {
						normalLyric.add(verse);
					}
				}

				// The chorus opens the text only when its OrderNumber is 0. Example: chorus order
				// 0, verses v1 and v2 gives "ĐK" chorus, "Câu 1" v1, "ĐK" chorus, "Câu 2" v2, "ĐK"
				// chorus.
				if (refrain.LyricContent != null && refrain.OrderNumber == 0) {
					lyric += "\t ĐK \n" + refrain.LyricContent + "\n";
				}

				for (int i = 0; i < normalLyric.size(); i++) {
					lyric += "\n\tCâu " + (i + 1) + " \n" + normalLyric.get(i).LyricContent + "\n";
					if (refrain != null && refrain.LyricContent != null)
						lyric += "\n\t ĐK \n" + refrain.LyricContent + "\n";
				}

			}

			// The text is plain, so its line breaks and tabs are shown as they are.
			webLyricContent.loadData(lyric, "text/plain; charset=utf-8", "UTF-8");
			// getActivity is null once detached, and the saved size is then not applied.
			if (getActivity() != null) {
				changeWebViewTextSize(Utilities.getDefaultSettingValue(getActivity(), "KEY_REFERENCE_LYRIC_TEXT_SIZE",
						SystemSetting.DEFAULT_TEXT_SIZE));

			}
			isOnline = true;
			this.songId = songId;
			this.songTitle = song.Title;

		}
	}

	public void showLyricBySongId(String catalogName, int songId) throws JSONException {

		// A JSONException from the lookup is passed on to the caller.
		SongDetailsObj song = songDetailsProvider.getSongDetailsInCatalogWithId(catalogName, songId);

		if (song.getLyric() != null) {

			tvSongTitleInLyric.setText(song.getName());

			String strLyric = song.getLyric();
			// set bold
			strLyric = strLyric.replace("<dt>", "<dt><b>");
			strLyric = strLyric.replace("</dt>", "</b></dt>");
			// Unlike showLyric, this neither caches the lyric nor applies the saved text size.
			webLyricContent.loadData(strLyric, "text/html; charset=utf-8", "UTF-8");

		}

	}

	public void showLyric(String songTitle, String strLyric, String sheetPath) throws JSONException {

		// A null lyric leaves the current display and the cached fields unchanged.
		if (strLyric != null) {
			tvSongTitleInLyric.setText(songTitle);

			loadLyric(strLyric);

			// Caching here is what the next menu rebuild and any later view recreation rely on.
			lyric = strLyric;
			this.songTitle = songTitle;
			this.sheetPath = sheetPath;
		}

	}

	private void loadLyric(String lyric) {
		String strLyric = lyric;
		// set bold
		strLyric = strLyric.replace("<dt>", "<dt><b>");
		strLyric = strLyric.replace("</dt>", "</b></dt>");

		webLyricContent.loadData(strLyric, "text/html; charset=utf-8", "UTF-8");
		changeWebViewTextSize(Utilities.getDefaultSettingValue(getActivity(),
				"KEY_REFERENCE_LYRIC_TEXT_SIZE", SystemSetting.DEFAULT_TEXT_SIZE));
	}

	public boolean isOnline = false;

	@Override
	public void onResume() {
		super.onResume();

		// The delegate is attached only while resumed, and onPause detaches it, so slider events
		// never reach a paused fragment.
		popupSettings.setDelegate(this);

		if (lyric != null) {
			// Rebuilds the menu so onCreateOptionsMenu runs again with the lyric set and adds the
			// sheet item.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		popupSettings.setDelegate(null);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Pop Up Seek bar delegates
	 */
	@Override
	public void onStopTrackingTouch(int progress) {
		// Only the final value is saved; onProgressChanged below previews sizes without storing
		// them.
		changeWebViewTextSize(progress);
		Utilities.saveDefaultSettingValue(getActivity(), "KEY_REFERENCE_LYRIC_TEXT_SIZE", progress);

	}

	@Override
	public void onProgressChanged(int progress) {
		changeWebViewTextSize(progress);
	}

	private void changeWebViewTextSize(int fontSize) {
		WebSettings settings = webLyricContent.getSettings();
		// Sets the WebView's default font size, which applies to page text that sets no size of
		// its own.
		settings.setDefaultFontSize(fontSize);
	}

}
