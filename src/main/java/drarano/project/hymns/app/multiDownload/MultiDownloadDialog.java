/*
 * Confirms and starts a batch download for a list of songs, as audio files or as sheet images.
 * show records the AudioType and picks the label. It builds a message with the item count, the
 * audio size when relevant and the free SD card space, then offers Download. Download calls
 * settingDownload with the wifi-only checkbox state; it checks the active network before calling
 * startDownloadTask. That launches a DownloadMultiFileTask or a DownloadMultiImageTask on the same
 * list, folder, URL and catalog name. show must run first, since it sets audioType and fileType,
 * which the later steps read.
 */
package drarano.project.hymns.app.multiDownload;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.DownloadMultiFileTask;
import drarano.project.hymns.adapter.DownloadMultiImageTask;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;

public class MultiDownloadDialog {
	private Context context;
	private ArrayList<SongObj> downloadSongList;
	private String saveFolderPath;
	private String urlDownload, catalogName;
	private AudioType audioType;
	/**
	 * Label for the kind of item, set in show and reused in both the dialog message and the start
	 * toast.
	 */
	private String fileType = "";
	private String totalFileSizeString;
	/**
	 * Query fragment passed only to the image task. It stays at this default unless show is called
	 * with a type other than the two online audio types.
	 */
	private String screenType = "&typeSize=Normal";

	public MultiDownloadDialog(Context context,
			ArrayList<SongObj> downloadSongList, String saveFolderPath,
			String urlDownload, String catalogName, String totalFileSizeString) {
		this.context = context;
		this.downloadSongList = downloadSongList;
		this.saveFolderPath = saveFolderPath;
		this.urlDownload = urlDownload;
		this.catalogName = catalogName;
		this.totalFileSizeString = totalFileSizeString;
	}

	public void show(AudioType audioType, String screenType) throws IOException {
		this.audioType = audioType;
		String addedString = "";
		// ONLINE_SINGER and ONLINE_BEAT mean audio files; every other AudioType is treated as
		// sheet images and takes the caller's screenType.
		if (audioType == AudioType.ONLINE_SINGER
				|| audioType == AudioType.ONLINE_BEAT) {
			fileType = "bài hát";
			// Total size is only known for audio, so only audio messages show it.
			addedString = ".\nKích thước: " + totalFileSizeString;
		} else {
			this.screenType = screenType;
			fileType = "Sheet Nhạc";
		}
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.popup_multi_download, null);
		TextView tvMultiDownloadMessage = (TextView) promptsView
				.findViewById(R.id.tvMultiDownloadMessage);
		final CheckBox cbWifiConection = (CheckBox) promptsView
				.findViewById(R.id.cbWifiConecttion);
		// Wifi-only is on by default, so Download refuses mobile data unless the user unticks it.
		cbWifiConection.setChecked(true);
		cbWifiConection
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Toast.makeText(
								context,
								isChecked ? "chọn wifi" : "không chọn wifi",
								Toast.LENGTH_SHORT).show();
					}
				});

		// For 3 audio songs the text reads "Bạn đã chọn download 3 bài hát.", then the size line,
		// the free space line and the wifi note.
		String messageContent = "Bạn đã chọn download "
				+ downloadSongList.size() + " " + fileType + addedString
				+ "\n" + "Bộ nhớ còn trống: "
				+ FileManager.getFreeSpaceInSDCard() + "\n\n"
				+ "\tLưu ý: Chọn Download bằng kết nối Wifi để tránh bị tính cước phí phát sinh từ nhà mạng!";
		tvMultiDownloadMessage.setText(messageContent);
		// create alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView).setTitle("Download bài hát");

		// Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons close
		// it.
		alertDialogBuilder
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("Bỏ qua",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The checkbox is read when Download is pressed, so the latest
								// toggle wins.
								settingDownload(cbWifiConection.isChecked());
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Shows the chosen titles first, then decides. With no connected network it shows the error
	 * dialog. With wifi-only on, it downloads only on wifi and just warns on mobile. With
	 * wifi-only off, it downloads on any connected network.
	 */
	private void settingDownload(boolean isSelectedWifi) {
		Toast toast = Toast.makeText(context, "Bạn đã chọn tải về "
				+ downloadSongList.size() + " " + fileType + ":\n\n"
				+ showSongTitleList(downloadSongList), Toast.LENGTH_LONG);
		toast.show();
		// check wifi/3g
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info is null when nothing is connected, and that falls through to the
		// error dialog.
		NetworkInfo mWifi = connManager.getActiveNetworkInfo();
		if (mWifi != null && mWifi.isConnected()) {
			if (isSelectedWifi) {
				// With wifi-only on, a connected network that is neither wifi nor mobile starts no
				// download and shows no message.
				if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
					startDownloadTask(audioType);
				} else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
					Toast toastMobile = Toast.makeText(context,
							"Bạn đang sử dụng kết nối 3G", Toast.LENGTH_SHORT);
					toastMobile.show();
				}
			} else {
				startDownloadTask(audioType);
			}
		} else {
			Utilities.showErrorInternetConnectionDialog(context);
		}

	}

	/**
	 * Numbers the titles from 1, one per line; for example, songs "A" and "B" give "1.A\n2.B\n". A
	 * null or empty list gives an empty string.
	 */
	private String showSongTitleList(ArrayList<SongObj> arrayList) {
		String songlist = "";
		if (arrayList != null && arrayList.size() > 0) {
			for (int i = 0; i < arrayList.size(); i++) {
				songlist += (i + 1) + "." + arrayList.get(i).getName() + "\n";
			}
		}
		return songlist;
	}

	/**
	 * From Honeycomb on, tasks go to the shared thread pool so they can run alongside other
	 * AsyncTasks instead of queuing serially. Older versions fall back to execute.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startDownloadTask(AudioType audioType) {
		// CHECK KIND OF AUDIO TYPE TO START DOWNLOAD TASK
		if (audioType == AudioType.ONLINE_SINGER
				|| audioType == AudioType.ONLINE_BEAT) {
			// start download audio task
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Arguments are passed positionally as context, list, folder, URL and catalog
				// name, so their order must match what the task reads.
				new DownloadMultiFileTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, context,
						downloadSongList, saveFolderPath, urlDownload,
						catalogName);
			} else {
				new DownloadMultiFileTask().execute(context, downloadSongList,
						saveFolderPath, urlDownload, catalogName);
			}
		} else {
			// start download image task
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The image task takes the same arguments as the audio task plus screenType as the
				// sixth value.
				new DownloadMultiImageTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, context,
						downloadSongList, saveFolderPath, urlDownload,
						catalogName, screenType);
			} else {
				new DownloadMultiImageTask().execute(context, downloadSongList,
						saveFolderPath, urlDownload, catalogName, screenType);
			}
		}
	}

}
