/*
 * Holds one stored recording row, filled by column position 0 to 4 from the cursor's current row
 * without moving it, so the query feeding it must return columns in this order.
 */
package com.norsalin.wattrack.RimaNetwork.RecordingsVelleyOld;

import android.database.Cursor;

public class RimaRecordingRequestOld {

	Long MessageID ;
	String MainContent;
	Long TimeStamp;
	int NoPints;
	int Status; 
	
	
	RimaRecordingRequestOld(Cursor mCurser){
		this.cursorToObject(mCurser);
		
	}
	
	RimaRecordingRequestOld(){
		
	}
	
	
 public   RimaRecordingRequestOld cursorToObject(Cursor mCurser){
		this.MessageID = mCurser.getLong(0);
		this.MainContent = mCurser.getString(1);
		this.TimeStamp = mCurser.getLong(2);
		this.NoPints = mCurser.getInt(3);
		this.Status = mCurser.getInt(4);
		return this;
		
	}
	
	
}
