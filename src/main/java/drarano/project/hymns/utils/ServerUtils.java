/*
 * Network helpers for the app's server: a blocking text fetch, a content-length probe, and
 * AsyncTasks that check whether a remote file exists, download a data file with progress, and
 * fetch a text body for a delegate. Each task reports through its own delegate interface on the
 * main thread. UpdateDataTask and TaskGetStringDataFromServer take their delegate through
 * setDelegate, which must be called before execute. UpdateDataTask writes to a temporary file
 * beside the target and renames it into place only after the whole body is read.
 */
package drarano.project.hymns.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;

public class ServerUtils {
	/**
	 * Blocks the calling thread; returns the body with line breaks removed and trimmed, or an
	 * empty string when there is no connection or reading fails.
	 */
	public static String getStringDataFromServer(Context context,String UrlString) {
		String result = "";
		if (Utilities.hasInternetConnection(context)) {
			try {
				URL dataUrl = new URL(UrlString);
				URLConnection connection = dataUrl.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					result += inputLine;
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("HYMNS_LOG", "Database version: " + result.trim());
		} 
		return result.trim();
	}

	/**
	 * Returns -1 when the server sends no length or the length exceeds Integer.MAX_VALUE, as
	 * URLConnection.getContentLength does.
	 */
	public static int getContentLengthOfFileFromURL(String urlString) throws IOException {
		// Get filesize of online file
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();
		urlConnection.connect();
		int file_size = urlConnection.getContentLength();
		
		return file_size;
	}
	
	public static class CheckFileFromUrlTask extends AsyncTask<String, Void, Boolean> {
		
		private CheckingFileFromUrlDelegate mdelegate;
		/**
		 * Not used by the check itself; it is passed unchanged to the delegate so the caller knows
		 * why the check ran.
		 */
		private boolean isConnectionChange; 
		
		public CheckFileFromUrlTask(CheckingFileFromUrlDelegate delegate, boolean isConnectionChange) {
			mdelegate = delegate;
			this.isConnectionChange = isConnectionChange;
		}

		@Override
        protected void onPreExecute() {
            
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isExist;
            try {
                // This setting is static and applies to every HttpURLConnection in the process;
                // here it means a redirect response counts as the file not existing.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                // HEAD asks only for headers, so existence is judged from the status code without
                // downloading the body; only 200 counts, and any exception counts as absent.
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                isExist = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                e.printStackTrace();
                isExist = false;
            }

            return isExist;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	mdelegate.checkingFileWithResult(result, isConnectionChange);
        }
	}
	public interface CheckingFileFromUrlDelegate
	{
		//isExist: if file exist in server => true, otherwise => false
		public void checkingFileWithResult(boolean isExist, boolean isConnectionChange);
	}

	/*
	 * Update data task
	 */
	public interface NotifyProgressDownloadDataTaskDelegate {
		public void onDownloadDataComplete(boolean isSaveSuccess);

		public void showProgressbarDownloadData();

		public void updateValueProgressbarDownloadData(int value);

		public void hideProgressbarDownloadData();
	}

	public static class UpdateDataTask extends AsyncTask<Void, Integer, Boolean> {
		private Context context;
		private String savePath;
		private String urlDownloadData;
		private NotifyProgressDownloadDataTaskDelegate mDelegate;

		public void setDelegate(NotifyProgressDownloadDataTaskDelegate delegate) {
			mDelegate = delegate;
		}

		public UpdateDataTask(Context context, String savePath, String urlDownloadData) {
			this.urlDownloadData = urlDownloadData;
			this.savePath = savePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mDelegate must already be set, since this runs on the main thread before the
			// download starts.
			mDelegate.showProgressbarDownloadData();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File outputFile = null;
			FileOutputStream fos = null;
			InputStream input = null;
			URLConnection connection = null;
			try {
				Log.d("android", "Start update...");
				// Download data file
				URL dataUrl = new URL(urlDownloadData);
				connection = dataUrl.openConnection();
				// Asking for identity encoding keeps the server from compressing, so the reported
				// length matches the bytes read and the percentage can reach 100.
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.connect();
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int lengthOfFile = connection.getContentLength();
				Log.d("android", "file size: " + lengthOfFile);

				// download the file
				input = dataUrl.openStream();

				// Writing to savePath plus "dl" leaves any existing file at savePath untouched
				// until the rename below.
				outputFile = new File(savePath + "dl");
				fos = new FileOutputStream(outputFile);

				byte data[] = new byte[100 * 1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					int incr = lengthOfFile > 0 ? (int) (100 * total / lengthOfFile) : 0;
					publishProgress(incr);

					// writing to file
					fos.write(data, 0, count);
				}

				fos.close();
				input.close();

				// Rename file after update
				outputFile.renameTo(new File(savePath));

				Log.d("android", "Finish update...");
				return true;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A failed update leaves no open stream or connection, and no partial file.
				FileManager.closeDownload(fos, input, connection, outputFile);
			}
			return false;
		}

		/**
		 * Runs on the main thread with each published percentage.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mDelegate.updateValueProgressbarDownloadData(values[0]);
		}

		/**
		 * Hides the progress bar before reporting, so the delegate handles the result with the bar
		 * already gone.
		 */
		protected void onPostExecute(Boolean isUpdateSuccess) {
			super.onPostExecute(isUpdateSuccess);
			mDelegate.hideProgressbarDownloadData();
			mDelegate.onDownloadDataComplete(isUpdateSuccess);
		}
	}

	public interface NotifyIndicatorDownloadDataTaskDelegate {
		public void onDownloadDataComplete(boolean isSaveSuccess) throws JSONException;

		public void showIndicatorDownloadData();

		public void hideIndicatorDownloadData();
	}

	public interface NotifyIndicatorUpdateDataTaskDelegate {
		public void onUpdateDataComplete(boolean isUpdateSuccess) throws JSONException;

		public void showIndicatorDownloadData();

	}

	public interface NotifyIndicatorTransferLocalDataDelegate {
		public void onTransferLocalDataComplete();

		public void onTransferLocalDataError();

		public void showIndicatorBeginTransferLocalData();
	}

	/**
	 * Receives the trimmed body, or an empty string when there is no connection or reading fails.
	 */
	public interface GetStringDataFromServerDelegate {
		public void handleStringFromServer(String result) throws JSONException;
	}

	public static class TaskGetStringDataFromServer extends AsyncTask<Void, Void, String> {
		private Context context;
		private String urlString;
		private GetStringDataFromServerDelegate mDelegate;

		public void setDelegate(GetStringDataFromServerDelegate delegate) {
			mDelegate = delegate;
		}

		public TaskGetStringDataFromServer(Context context, String urlString) {
			this.context = context;
			this.urlString = urlString;
		}

		/**
		 * Same fetch as getStringDataFromServer, run off the main thread.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			if (Utilities.hasInternetConnection(context)) {
				try {
					URL dataUrl = new URL(urlString);
					URLConnection connection = dataUrl.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						result += inputLine;
					in.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("HYMNS_LOG", "Database version: " + result.trim());
			}
			return result.trim();
		}

		/**
		 * mDelegate must be set by now; a JSONException from the delegate is caught and printed.
		 */
		protected void onPostExecute(String strResult) {
			super.onPostExecute(strResult);

			try {
				mDelegate.handleStringFromServer(strResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
