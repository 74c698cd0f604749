package com.norsalin.wattrack.RimaCommon;

/**
 * A text that one thread writes and another reads.
 */
public class RimaStringLock {
    private String strMessage;

    public RimaStringLock(String strMessage) {
        this.strMessage = strMessage;
    }

    public synchronized String getMessage() {
        return strMessage;
    }

    public synchronized void setMessage(String strMessage) {
        this.strMessage = strMessage;
    }
}
