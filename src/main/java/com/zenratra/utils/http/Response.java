package com.zenratra.utils.http;

/** A server's reply: the HTTP status, the body bytes, and for a failure its code and message. */
public class Response {
    public int responseCode;
    public byte[] responseContent;
    /**
     * As XCallback states: the reply's HTTP status, or -1 for an I/O failure.
     */
    public int errorCode;
    public String errorMsg;
}
