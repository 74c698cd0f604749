/*
 * Holds one lazily created, process-wide set of helpers: a Volley request queue, the database
 * helper and the HTTP sender. getInstance builds it with the application context from
 * RimaApplication, and the constructor creates the database and sender helpers at once, while the
 * queue is made on first use.
 */
package com.norsalin.wattrack;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norsalin.wattrack.RimaDataBase.RimaDBHelper;
import com.norsalin.wattrack.RimaNetwork.RimHttpSendHelper;

public class RimaSingleton {
    private static RimaSingleton mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    private RimaDBHelper mDbHelper;
    RimHttpSendHelper mSenderHelper;
    private RimaSingleton(Context context) {
        // mCtx must be set before getDbHelper, which reads it.
        mCtx = context;
        mDbHelper = getDbHelper();
        mSenderHelper = getSenderHelper();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RimaSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new RimaSingleton(RimaApplication.getAppContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context ties the queue to the process rather than to an activity.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public RimaDBHelper getDbHelper(){
        if (mDbHelper == null) {
            mDbHelper = new RimaDBHelper(mCtx.getApplicationContext());
        }
        return mDbHelper;
    }

    public RimHttpSendHelper getSenderHelper(){
        if (mSenderHelper == null) {
            mSenderHelper = new RimHttpSendHelper();
        }
        return mSenderHelper;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
