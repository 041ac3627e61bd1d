package com.dorritor.global.models;

/**
 * Receives the answer of an asynchronous API request, on the handler of the client.
 */
public interface AsyncRequestHandler {
    /**
     * @param status 0 on success, negative on a transport, HTTP or answer failure
     * @param raw the body of the answer on success, a description of the failure otherwise
     * @param md5 the md5 the server gave the (first) answer's data, null when none
     * @param extra on success the results, one per call (see the client); null on failure
     */
    void onComplete(int status, String raw, String md5, Object extra);
}
