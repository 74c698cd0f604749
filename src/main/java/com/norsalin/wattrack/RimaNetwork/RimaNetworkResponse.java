/*
 * Holds the result filled in by RimaSendHttp: an error flag and message, the HTTP status and the
 * response body. The empty constructor leaves HasError false, the code 0 and both strings null.
 */
package com.norsalin.wattrack.RimaNetwork;

public class RimaNetworkResponse {

    public boolean HasError;
    public int HttpResponseCode;
    public String ErrMessage;
    public String Response;

    RimaNetworkResponse()
    {

    }
    RimaNetworkResponse(boolean mHasError,int mHttpResponseCode,String mErrMes,String mResult)
    {
        HasError=mHasError;
        HttpResponseCode=mHttpResponseCode;
        ErrMessage=mErrMes;
        Response=mResult;
    }
}
