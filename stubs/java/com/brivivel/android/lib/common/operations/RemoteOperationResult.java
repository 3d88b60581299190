package com.brivivel.android.lib.common.operations;

import com.brivivel.android.lib.common.network.CertificateCombinedException;

import java.util.ArrayList;

/**
 * Stand-in for the file-sync client library's operation result (scrambled
 * com.brivivel.android.lib.common.p.e, its code enum p.e.a_2; the library is not in the first commit):
 * how a call to the file-sync server ended, with the data it brought back.
 */
public class RemoteOperationResult {

    public enum ResultCode {
        OK, UNAUTHORIZED, FILE_NOT_FOUND, SSL_RECOVERABLE_PEER_UNVERIFIED, HOST_NOT_AVAILABLE, UNHANDLED_HTTP_CODE
    }

    private final ResultCode code;
    private final int httpCode;
    private final Exception exception;
    private ArrayList<Object> data;
    private String redirectedLocation;

    public RemoteOperationResult(ResultCode code, int httpCode) {
        this.code = code;
        this.httpCode = httpCode;
        this.exception = null;
    }

    public RemoteOperationResult(Exception e) {
        // In this stub every exception except the certificate one gives HOST_NOT_AVAILABLE, while
        // the library picks among many more codes by exception type, such as timeouts and SSL
        // errors.
        this.code = e instanceof CertificateCombinedException
                ? ResultCode.SSL_RECOVERABLE_PEER_UNVERIFIED : ResultCode.HOST_NOT_AVAILABLE;
        this.httpCode = -1;
        this.exception = e;
    }

    public boolean isSuccess() {
        return code == ResultCode.OK;
    }

    public boolean isServerFail() {
        return httpCode >= 500;
    }

    public boolean isException() {
        return exception != null;
    }

    public ResultCode getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public void setSingleData(Object object) {
        data = new ArrayList<>();
        data.add(object);
    }

    public String getRedirectedLocation() {
        return redirectedLocation;
    }

    public void setRedirectedLocation(String redirectedLocation) {
        this.redirectedLocation = redirectedLocation;
    }
}
