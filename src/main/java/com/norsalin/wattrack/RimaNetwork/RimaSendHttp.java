/*
 * Performs blocking HTTP POST and GET calls with HttpURLConnection and wraps the outcome in a
 * RimaNetworkResponse instead of throwing. Both methods set 10-second connect and read timeouts,
 * read the whole body as text, count only 200 and 201 as success, and disconnect on every path.
 * The object overload of Post turns its argument into JSON with Gson before sending. Both calls
 * block, so callers must run them off the Android main thread.
 */
package com.norsalin.wattrack.RimaNetwork;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RimaSendHttp {
    public final static int DATARETRIEVAL_TIMEOUT = 10000;
    public final static int CONNECTION_TIMEOUT = 10000;

    public static RimaNetworkResponse Post(String serverURL, Object Content) {
        return RimaSendHttp.Post(serverURL, new Gson().toJson(Content));
    }


    public static RimaNetworkResponse Post(String serverURL, String postParameters) {

        RimaNetworkResponse result = new RimaNetworkResponse();

        HttpURLConnection urlConnection = null;
        try {
            URL urlToRequest = new URL(serverURL);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT);
            // The length declared below is the UTF-8 byte count, not the character count. For
            // example, "é" is one character but two bytes, and a length that did not match the
            // bytes written would make the stream fail.
            byte[] bytes = postParameters.getBytes("UTF-8");

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setFixedLengthStreamingMode(bytes.length);

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // This sets a process-wide system property, not a header on this connection alone.
            System.setProperty("http.agent", "Trackyapp");
            urlConnection.setUseCaches(false);


            OutputStream os = urlConnection.getOutputStream();
            os.write(bytes);
            os.close();


            // For status codes of 400 and above, getInputStream throws, so those replies end in
            // the IOException branch with Response null and HttpResponseCode left at 0. readLine
            // drops line breaks, so a multi-line body is joined into one string.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            result.Response = response.toString();

            result.HttpResponseCode = urlConnection.getResponseCode();

            if ((result.HttpResponseCode == HttpURLConnection.HTTP_OK) || (result.HttpResponseCode == HttpURLConnection.HTTP_CREATED)) {
                result.HasError = false;
            } else {
                // For example, a 202 reply sets HasError with the message "Http Response is202"
                // while still keeping the body.
                result.HasError = true;
                result.ErrMessage = "Http Response is" + String.valueOf(result.HttpResponseCode);
            }

        } catch (java.net.MalformedURLException e) {
            // MalformedURLException and SocketTimeoutException are subclasses of IOException, so
            // they must be caught before it. All three branches record the error the same way.
            result.HasError = true;
            result.ErrMessage = e.toString();

        } catch (java.net.SocketTimeoutException e) {
            result.HasError = true;
            result.ErrMessage = e.toString();

        } catch (java.io.IOException e) {
            result.HasError = true;
            result.ErrMessage = e.toString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;

    }

    /**
     * Follows the same flow as Post without a request body, so the connection keeps its default
     * GET method.
     */
    public static RimaNetworkResponse Get(String serverURL) {

        RimaNetworkResponse result = new RimaNetworkResponse();

        HttpURLConnection urlConnection = null;
        try {
            URL urlToRequest = new URL(serverURL);
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT);


            System.setProperty("http.agent", "Trackyapp");

            urlConnection.setUseCaches(false);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            result.Response = response.toString();

            result.HttpResponseCode = urlConnection.getResponseCode();

            if ((result.HttpResponseCode == HttpURLConnection.HTTP_OK) || (result.HttpResponseCode == HttpURLConnection.HTTP_CREATED)) {
                result.HasError = false;
            } else {
                result.HasError = true;
                result.ErrMessage = "Http Response is" + String.valueOf(result.HttpResponseCode);
            }

        } catch (java.net.MalformedURLException e) {
            result.HasError = true;
            result.ErrMessage = e.toString();

        } catch (java.net.SocketTimeoutException e) {
            result.HasError = true;
            result.ErrMessage = e.toString();

        } catch (java.io.IOException e) {
            result.HasError = true;
            result.ErrMessage = e.toString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;

    }
}
