/*
 * Captures the status code, message and body text of an HttpURLConnection in public fields,
 * reading everything in the constructor so the connection can be disconnected afterward.
 */
package com.talnero.net.http;

import com.talnero.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlResponse {
    public int statusCode;
    public String statusMessage;
    public String content;

    public UrlResponse(HttpURLConnection httpURLConnection) throws IOException {
        // Fetching the headers makes the connection send the request and read the reply head
        // first; a network failure surfaces here or at getResponseCode as an IOException to the
        // caller.
        httpURLConnection.getHeaderFields();
        this.statusCode = httpURLConnection.getResponseCode();
        this.statusMessage = httpURLConnection.getResponseMessage();
        InputStream inputStream = null;
        try {
            try {
                // For error statuses getInputStream throws, so the body is read from the error
                // stream instead; if that is also null, content stays null.
                inputStream = httpURLConnection.getInputStream();
            } catch (IOException e) {
                inputStream = httpURLConnection.getErrorStream();
            }
            if (inputStream != null) {
                this.content = NetUtils.inputStreamToString(inputStream, true);
            }
        } finally {
            NetUtils.close(inputStream);
        }
    }

    public String getContent() {
        return this.content;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public String toString() {
        return "UrlResponse [statusCode=" + this.statusCode + ", statusMessage=" + this.statusMessage + ",content=" + this.content + "]";
    }
}
