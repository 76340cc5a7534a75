/*
 * Sends HTTP POST requests through HttpURLConnection and wraps each reply in a UrlResponse. The
 * form variant takes optional extra headers and a body map, while the JSON variant streams a byte
 * array of known length. In both, the UrlResponse is built before the connection is disconnected,
 * because its constructor reads the status and full body from the still-open connection.
 */
package com.talnero.net.http;

import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpUtils {
    /**
     * Same as doPost with no extra headers; IOExceptions from connecting, writing or reading the
     * reply propagate to the caller.
     */
    public static UrlResponse post(String url, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
        return doPost(url, null, params, connectTimeout, readTimeout);
    }

    public static UrlResponse doPost(String url, Map<String, String> headers, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
        Logger.d("Cloud.HttpUtils", "post url -> " + url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        Writer writer = null;
        UrlResponse urlResponse;
        try {
            // Both timeouts are in milliseconds; zero means no timeout for HttpURLConnection.
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setInstanceFollowRedirects(true);
            // Extra headers are applied after the default Content-Type, so an entry with that key
            // replaces it.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // With a null or empty map no output stream is opened, so nothing is written before
            // the response is read.
            if (params == null || params.size() <= 0) {
                writer = null;
            } else {
                boolean isFirst = true;
                StringBuilder stringBuilder = new StringBuilder();
                // Values go out as given, with no URL encoding, in the map's own iteration order.
                writer = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
                // Only the values are written, joined by '&'
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        writer.write("&");
                        stringBuilder.append("&");
                    }
                    writer.append(entry.getValue());
                    stringBuilder.append(entry.getValue());
                }
                // Flushing pushes the buffered characters into the connection stream before the
                // response is requested.
                writer.flush();
            }
            // The response is read here, inside the try, so status and content are captured before
            // the finally block disconnects.
            urlResponse = new UrlResponse(httpURLConnection);
        } finally {
            // Close failures are ignored so they cannot replace the response or an earlier
            // exception.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            httpURLConnection.disconnect();
        }
        // Reached only when no exception was thrown, so urlResponse is assigned here, though its
        // content may still be null.
        Logger.d("Cloud.HttpUtils", "response" + urlResponse.getContent());
        return urlResponse;
    }

    /**
     * Posts body as application/json; both timeouts are in milliseconds. Throws IOException on
     * connect, write or response-read failure, so callers can retry.
     */
    public static UrlResponse postJSON(String url, byte[] body, int connectTimeout, int readTimeout) throws IOException {
        Logger.d("Cloud.HttpUtils", "post json url -> " + url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        try {
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Declaring the exact length lets the body stream without buffering; writing a
            // different number of bytes makes HttpURLConnection throw an IOException.
            httpURLConnection.setFixedLengthStreamingMode(body.length);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                outputStream.write(body);
                outputStream.flush();
            } finally {
                // Closes the output stream whether or not the write succeeded, before the response
                // is read.
                NetUtils.close(outputStream);
            }
            return new UrlResponse(httpURLConnection);
        } finally {
            httpURLConnection.disconnect();
        }
    }
}
