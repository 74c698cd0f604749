/*
 * Reads stored recordings from the local database and posts each one as a form POST through the
 * shared Volley queue, handing the server's reply to the database helper for deletion. syncData
 * checks for an active network and stores the user info, then FindRows walks the cursor and queues
 * one request per row. Each request reads the stored user info only when Volley builds its body,
 * so syncData must set it before anything is sent. Results arrive later through requestCompleted
 * or requestEndedWithError. SendRecordTask repeats the same cursor walk inside an AsyncTask.
 */
package com.norsalin.wattrack.RimaNetwork.RecordingsVelleyOld;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaDataBase.RimaDBHelper;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.RimaNetRechabiliy;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaSingleton;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RimaRecordSendHelper {

	private static final String TAG = "SendHelper";
	String serverURL = "https://192.168.0.100:65261/api/TripManager";
	/**
	 * Shared by every queued request; getParams reads it at send time, so a later syncData call
	 * with another user changes the parameters of requests still waiting in the queue.
	 */
	RimaUserManager.UserInfo objUserInfo;
	long lngCounter = 0;
	
	
    /**
     * The result only reports whether a network was connected, not whether any upload succeeded,
     * because FindRows merely queues requests whose outcome arrives later.
     */
    public boolean syncData(Context context,RimaUserManager.UserInfo theUserInfo) {
    	boolean isConnected = RimaNetRechabiliy.isInternetConnected(context);
    	objUserInfo = theUserInfo;
    	if (isConnected) {
    		FindRows();
    	     	
    	}
    	return isConnected;
    }

	
	
    
    
    /**
     * The raw response body is passed to deleteRecording, so which row is removed depends entirely
     * on what the server sends back.
     */
    public void requestCompleted(String response)
    {
    	Log.d(TAG, "Sent! "+ response);
    	RimaDBHelper objData =RimaSingleton.getInstance().getDbHelper();
    	objData.deleteRecording(response);
    	
    }

    /**
     * Picks a log text: no network response or a NoConnectionError gives the connect message, 409
     * gives "Bad Request", anything else gives e.g. "Err500:" plus the message. Nothing is deleted
     * here, so the row is sent again on the next sync.
     */
    public void requestEndedWithError(VolleyError error)
    {
    	String stringErr ;
		if ((error.networkResponse ==null) ||(error instanceof NoConnectionError)){
			stringErr = "error_cannot_connectToServer";
		}else{
			if (error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT){
				stringErr = "Bad Request";
			}else{
				stringErr = "Err" + error.networkResponse.statusCode + ":"
						+ error.getLocalizedMessage();
			}
		}
		Log.d(TAG, "Err! "+  stringErr);
    }


    
	
    public void postRecording2Server(final RimaRecordingRequestOld  mRequest) {
		 @SuppressWarnings("unchecked")
		StringRequest sr = new StringRequest(Request.Method.POST, serverURL,
    	         new Response.Listener<String>() {
    	             @Override
    				public void onResponse(String response) {    	  
    	            	 requestCompleted(response);    	             		
    	             }
    	         },
    	         new Response.ErrorListener() {
    	             @Override
    	             public void onErrorResponse(VolleyError error) {
    	                   requestEndedWithError(error);
    	             }
    	         }) {

    	             @Override
    				protected Map<String, String> getParams() {
    	                 Map<String, String> params = new HashMap<>();
    	                
		                 // DT and MDT both take the clock at the moment Volley builds the body,
		                 // not the recording's stored TimeStamp.
		                 params.put("DT",  Long.toString(RimaCommonFunctions.GetUnixTime()));
   						 params.put("MID", Long.toString(mRequest.MessageID));
						 params.put("Mes", mRequest.MainContent);
	   		             params.put("NP", Integer.toString(mRequest.NoPints));
	   		             params.put("uid", Integer.toString(objUserInfo.Id));
	   		             params.put("MDT", Long.toString(RimaCommonFunctions.GetUnixTime()));
	   		             params.put("MT","1");
   		             	 params.put("TK",objUserInfo.Token);
						 params.put("OS", "1");
	   		             return params;
    	             }


    	             @Override
    	             public Map<String, String> getHeaders() throws AuthFailureError {
    	                 Map<String,String> params = new HashMap<>();
    	                 return params;
    	             }
    	         };
    	sr.setShouldCache(false);
		// 20000 ms timeout and zero retries, so a failed post is tried once per sync and waits for
		// the next sync to be resent.
		sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Removes any cached entry for the URL, and with caching turned off just above, each reply
		// comes from the server.
		RimaSingleton.getInstance().getRequestQueue().getCache().invalidate(serverURL, true);
    	RimaSingleton.getInstance().addToRequestQueue(sr);
    }
    
    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs;
     * the method returns true in every case.
     */
    protected Boolean FindRows(){
    	RimaDBHelper objData =RimaSingleton.getInstance().getDbHelper();
    		Cursor cursor = objData.getRecentRecords();
    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			// each request reads its parameters later, so every row needs its own object
    			RimaRecordingRequestOld mRequest = new RimaRecordingRequestOld().cursorToObject(cursor);
    			Log.d(TAG, "Ready To send " + mRequest.MessageID +"-"+ String.valueOf(mRequest.NoPints) );
    			postRecording2Server(mRequest);
    			cursor.moveToNext();	
    		};
    		// Closing is safe for queued requests because each one already holds its own copied
    		// row object.
    		cursor.close();
    		return true;
    }
    
    
	/**
	 * Inner, non-static class so doInBackground can call the outer postRecording2Server; it only
	 * queues requests, so its true result says nothing about delivery, and both completion hooks
	 * do nothing.
	 */
	public class SendRecordTask extends AsyncTask<Void, Void, Boolean> {

		SendRecordTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			RimaDBHelper objData =RimaSingleton.getInstance().getDbHelper();
    		Cursor cursor = objData.getRecentRecords();
    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			RimaRecordingRequestOld mRequest = new RimaRecordingRequestOld().cursorToObject(cursor);
    			Log.d(TAG, "Ready To send " + mRequest.MessageID +"-"+ String.valueOf(mRequest.NoPints) );
    			postRecording2Server(mRequest);
    			cursor.moveToNext();
    		};
    		cursor.close();
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
		}

		@Override
		protected void onCancelled() {
			
		}
	}


	

}
