/*
 * Fetches a URL's body on a background thread and hands the string value of one top-level JSON key
 * to a delegate on the main thread. readStringFromUrlWithKey starts a GetJSONValueAsyncTask, whose
 * doInBackground downloads with getJSON. Its onPostExecute then parses the text and calls the
 * delegate once, passing null when the download or the lookup fails.
 */
package drarano.project.hymns.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadJsonUtil
{
	public interface ReadJsonUtilDelegate
	{
		/**
		 * Receives the key's value as a string, or null when nothing could be read.
		 */
		void returnJSONValueFromURL(String msg) throws JSONException;
	}
	
	public static void readStringFromUrlWithKey(Context context, String spUrl, String key, 
			ReadJsonUtilDelegate readJsonUtilDelegate)
	{
		new GetJSONValueAsyncTask(context, spUrl, key, readJsonUtilDelegate).execute();
		
	}
	
	public static class GetJSONValueAsyncTask extends AsyncTask<Void, Void, String>
	{
		private Context mContext;
		private String mUrl;
		private String mKey;
		private ReadJsonUtilDelegate mReadJsonUtilDelegate;
		
		public GetJSONValueAsyncTask(Context context, String spUrl, String key, ReadJsonUtilDelegate readJsonUtilDelegate)
		{
			mContext = context;
			mUrl = spUrl;
			mKey = key;		
			
			mReadJsonUtilDelegate = readJsonUtilDelegate;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();		
		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			String json = getJSON(mUrl);
			
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			String jsonValue = null;
			// A null result, text that is not a JSON object, or a missing key leaves jsonValue
			// null; a non-string value such as a number comes back in string form from getString.
			if (result != null)
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(result);
					jsonValue =  jsonObject.getString(mKey);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}        
			
			try 
			{
				// A JSONException thrown by the delegate is caught and printed here rather than
				// propagating out of onPostExecute.
				mReadJsonUtilDelegate.returnJSONValueFromURL(jsonValue);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
	    /**
	     * Reads the whole body, adding a newline after each line, only for 200 and 201 responses;
	     * any other status returns null, and an exception returns its text, which the JSON parse
	     * then rejects.
	     */
	    private String getJSON(String url) 
	    {
	        HttpURLConnection con = null;
	        try {
	            URL u = new URL(url);
	            con = (HttpURLConnection) u.openConnection();

	            con.connect();

	            int responseCode = con.getResponseCode();

	            switch (responseCode) {
	                case HttpURLConnection.HTTP_CREATED:
	                case HttpURLConnection.HTTP_OK:
	                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
	                    StringBuilder sb = new StringBuilder();
	                    String line;
	                    while ((line = br.readLine()) != null) {
	                        sb.append(line + "\n");
	                    }
	                    br.close();
	                    return sb.toString();
	            }

	        } 
	        catch (Exception ex) 
	        {
	            return ex.toString();
	        } 
	        finally 
	        {
	            // Runs on every path, including the early returns; failures while disconnecting
	            // are ignored.
	            if (con != null) 
	            {
	                try 
	                {
	                    con.disconnect();
	                } 
	                catch (Exception e) 
	                {
	                }
	            }
	        }
	        return null;
	    }
	}

	

}
