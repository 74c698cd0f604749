/*
 * Uploads locally stored recordings to the sync server. syncData checks connectivity, honoring the
 * user's Wi-Fi-only flag, and starts a SendRecordTask. That task reads recent records from the
 * shared database helper, posts them one at a time through RimaSendHttp, and deletes each one the
 * server confirms. The context and user info are kept in fields set by syncData and read later on
 * the background thread, so syncData must run before the task does. When a whole pass succeeds,
 * the last-sync time is saved and a broadcast announces it.
 */
package com.norsalin.wattrack.RimaNetwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.norsalin.wattrack.R;
import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaCommon.RimaStatics;
import com.norsalin.wattrack.RimaDataBase.RimaDBHelper;
import com.norsalin.wattrack.RimaNetwork.RimaReachablity.RimaNetRechabiliy;
import com.norsalin.wattrack.RimaSetting.RimaAppSetting;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;
import com.norsalin.wattrack.RimaSingleton;

import java.text.DateFormat;
import java.util.Date;

public class RimHttpSendHelper {
    Context mContext;
    RimaUserManager.UserInfo objUserInfo;
    private static final String TAG = "HttpHelper";
    long lngCounter = 0;

    /**
     * Returns whether a suitable connection was found, not whether the upload worked; the upload
     * finishes later on the task's thread.
     */
    public synchronized boolean syncData(Context context, RimaUserManager.UserInfo theUserInfo) {
        mContext = context;
        objUserInfo = theUserInfo;
        boolean isConnected = false;
        if (objUserInfo.UseWifiOnly) isConnected = RimaNetRechabiliy.isWifiConnected(mContext);
        else isConnected = RimaNetRechabiliy.isInternetConnected(mContext);
        if (isConnected) {
            new SendRecordTask().execute((Void) null);
        }
        return isConnected;
    }

    /**
     * Runs on the background thread after a clean pass. It records the current local date and time
     * as text and sends the LastUpdateBroadcast action so listeners can refresh.
     */
    private void sendBrod() {
        RimaAppSetting objAppSettting = new RimaAppSetting();
        objAppSettting.SaveLastSync(DateFormat.getDateTimeInstance().format(new Date()));
        Intent i = new Intent("com.norsalin.wattrack.LastUpdateBroadcast");
        mContext.sendBroadcast(i);
    }

    /**
     * Sends the stored recordings to the server in the background and
     * removes each one the server acknowledges.
     */
    public class SendRecordTask extends AsyncTask<Void, Void, Boolean> {
        boolean blnhasErr = false;

        SendRecordTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            int intResult = performSync();
            if (!blnhasErr) {
                if (intResult == 0) sendBrod();
            }
            return true;
        }

        /**
         * Returns 0 when every record was sent or there were none, and 1 after the first failure,
         * because a success resets the count while a failure increments it and leaves the loop.
         * One request object is reused: cursorToObject overwrites the record fields while the user
         * id and token set in the constructor stay.
         */
        protected int performSync() {
            Cursor cursor;
            int intNoErr = 0;
            RimaDBHelper objData = RimaSingleton.getInstance().getDbHelper();
            cursor = objData.getRecentRecords();
            RimaRecordingRequest mRequest=new RimaRecordingRequest(objUserInfo);
            cursor.moveToFirst();
           blnhasErr=false;
            if (cursor.getCount() > 0) {
                while (cursor.isAfterLast() == false) {
                    mRequest = mRequest.cursorToObject(cursor);
                    RimaNetworkResponse result = RimaSendHttp.Post(RimaStatics.serverURL_Sync, mRequest);
                    if (!result.HasError && result.Response != null) {


                        // The server echoes the record id when it has stored the record
                        if (!result.Response.equalsIgnoreCase(mRequest.MID.toString())) {
                            // Any reply that is not the echoed id is read as a number. For record
                            // 42, a reply of "42" deletes the record and "-20" raises the login
                            // notification with id 185. Any other negative number is logged as a
                            // connection error, and "7" is logged as a sync error. The loop stops
                            // in every non-echo case, so the remaining records stay stored for the
                            // next sync.
                            int intRes = Integer.parseInt(result.Response);
                            if (intRes < 0) {
                                if (intRes == -20) {
                                    Log.d(TAG, "UserPass Err:" + result.Response);
                                    int resourceID = R.drawable.ic_report_white_24dp;
                                    RimaCommonFunctions.createNotificationNew(mContext, "Username/password is not valid.\nPlease click here to login.", resourceID, 185);
                                } else
                                    Log.d(TAG, "Sync Connection Err (" + mRequest.MID + ")");
                            } else {
                                Log.d(TAG, "Sync Err (" + mRequest.MID + "): " + mRequest.SYS + "!!!" + result.Response + " " + mRequest.COM + "!!!" + mRequest.Mes);
                            }
                            blnhasErr = true;
                            intNoErr++;
                            break;
                        }
                        Log.d(TAG, "Sent " + result.Response);
                        intNoErr=0;
                        objData.deleteRecording(mRequest.MID);

                    } else {
                        Log.d(TAG, "Send err " + result.ErrMessage + " -" + String.valueOf(result.HttpResponseCode));
                        blnhasErr = true;
                        intNoErr++;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return intNoErr;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
