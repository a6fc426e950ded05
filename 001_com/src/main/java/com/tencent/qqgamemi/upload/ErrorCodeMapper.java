/*
 * Turns failures into negative integer codes: exceptions by type into -10001 through -10014, and
 * numeric codes into a shifted range below -11000.
 */
package com.tencent.qqgamemi.upload;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class ErrorCodeMapper {
    public ErrorCodeMapper() {
        super();
    }

    /**
     * The tests run top to bottom, so each specific exception is caught before the broader
     * IOException and Exception tests; FileNotFoundException, for one, gives -10010, not -10012.
     * ConnectionPoolTimeoutException is tested before ConnectTimeoutException, which it extends.
     * OutOfMemoryError is not an Exception, so it reaches its own test; other non-Exception
     * throwables, and null, get -10013.
     */
    public static int exceptionToErrorCode(Throwable exception) {
        int errorCode;

        if(exception instanceof ClientProtocolException) {
            errorCode = -10001;
        } else if(exception instanceof SSLPeerUnverifiedException) {
            errorCode = -10002;
        } else if(exception instanceof NoHttpResponseException) {
            errorCode = -10003;
        } else if(exception instanceof UnknownHostException) {
            errorCode = -10004;
        } else if(exception instanceof ConnectionPoolTimeoutException) {
            errorCode = -10005;
        } else if(exception instanceof ConnectTimeoutException) {
            errorCode = -10006;
        } else if(exception instanceof IllegalStateException) {
            errorCode = -10007;
        } else if(exception instanceof SocketException) {
            errorCode = -10008;
        } else if(exception instanceof SocketTimeoutException) {
            errorCode = -10009;
        } else if(exception instanceof FileNotFoundException) {
            errorCode = -10010;
        } else if(exception instanceof ConnectionClosedException) {
            errorCode = -10011;
        } else if(exception instanceof IOException) {
            errorCode = -10012;
        } else if(exception instanceof Exception) {
            errorCode = -10013;
        } else if(exception instanceof OutOfMemoryError) {
            errorCode = -10014;
        } else {
            errorCode = -10013;
        }

        return errorCode;
    }

    /**
     * Codes above -11000 become -11000 - code, so 404 gives -11404 and -200 gives -10800; -11000
     * and anything lower pass through unchanged.
     */
    public static int toErrorCode(int code){
        if(code > -11000){
            return -11000 - code;
        }
        return code;
    }
}
