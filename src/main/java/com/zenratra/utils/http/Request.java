package com.zenratra.utils.http;

/** The request a Callback's failure belongs to. */
public class Request {
    public final String url;

    /**
     * Package-private, so only code in this package builds a Request.
     */
    Request(String url) {
        this.url = url;
    }
}
