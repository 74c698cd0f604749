/*
 * Forms the request body for one stored recording, which Gson serializes so that the field names
 * become the JSON keys. The user id and token come from the constructor. cursorToObject copies
 * record columns 0, 1, 4, 5 and 6 and stamps DT and TO with the time of conversion, not of
 * recording.
 */
package com.norsalin.wattrack.RimaNetwork;

import android.database.Cursor;

import com.norsalin.wattrack.RimaCommon.RimaCommonFunctions;
import com.norsalin.wattrack.RimaSetting.RimaUserManager;

public class RimaRecordingRequest {
    Long MID;
    String Mes;
    String COM;
    String SYS;
    int uid;
    int MT = 1;
    Long DT;
    int OS = 1;
    int TO;
    String TK;
    String Apps;

    RimaRecordingRequest()
    {

    }

    /**
     * This form leaves uid and TK unset, as 0 and null.
     */
    RimaRecordingRequest(Cursor mCurser)
    {
        cursorToObject(mCurser);
    }

    RimaRecordingRequest(RimaUserManager.UserInfo objUser)
    {
        uid=objUser.Id;
        TK=objUser.Token;
    }
    public RimaRecordingRequest cursorToObject(Cursor mCurser) {
        DT = RimaCommonFunctions.GetUnixTime();
        TO = RimaCommonFunctions.GetTimeOffset();
        MID = mCurser.getLong(0);
        Mes = mCurser.getString(1);
        COM = mCurser.getString(4);
        Apps = mCurser.getString(5);
        SYS = mCurser.getString(6);
        return this;
    }
}
