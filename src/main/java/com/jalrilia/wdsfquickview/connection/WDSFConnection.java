/*
 * Builds authenticated HTTPS connections to the WDSF API, setting the method, Content-Type, an XML
 * Accept header, an Authorization token and timeouts. The connection is returned unopened, so the
 * caller still sends the request and reads the response.
 */
package com.jalrilia.wdsfquickview.connection;

import com.jalrilia.wdsfquickview.MainActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WDSFConnection {
    /**
     * Same setup as getConnection, but without the older-Android socket factory. Only
     * MalformedURLException is wrapped here; other IOExceptions reach the caller.
     */
    public static HttpsURLConnection getConnectionOld(URL url, String requestMethod, String contentType) throws IOException {
        HttpsURLConnection connection;
        try {
            // Create connection
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/xml");
            // The Authorization header carries whatever MainActivity.tokenFromJNI() returns, sent
            // as-is with no scheme prefix.
            connection.setRequestProperty("Authorization", MainActivity.tokenFromJNI());
            // As me to wait only max. 15 seconds for the connection ...
            connection.setConnectTimeout(15000);
            // Timeouts are in milliseconds: 15000 ms to connect and 20000 ms to read. Exceeding
            // either throws a timeout exception when the connection is used.
            connection.setReadTimeout(20000);
            return connection;
        } catch (MalformedURLException e) {
            throw new AssertionError(e); // non-null
        }
    }

    /**
     * Every exception raised during setup is printed and rethrown as an AssertionError. Callers
     * catching IOException will not see setup failures from this method.
     */
    public static HttpsURLConnection getConnection(URL url,String requestMethod, String contentType) throws IOException {
        HttpsURLConnection connection;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            // On API level 19 (KITKAT) and below, a TLSSocketFactory replaces the default socket
            // factory before any request is made.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                connection.setSSLSocketFactory(new TLSSocketFactory());
            // Create connection ...
            connection.setRequestMethod(requestMethod);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/xml");
            connection.setRequestProperty("Authorization", MainActivity.tokenFromJNI());
            // As me to wait only max. 15 seconds for the connection ...
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError(e); // non-null
        }
    }
}
