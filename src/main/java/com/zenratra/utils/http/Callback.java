package com.zenratra.utils.http;

import java.io.IOException;

/**
 * Exactly one method is called for each request, on an HttpUtils worker thread.
 */
public interface Callback {
    /** An I/O failure, or a reply that is not 2xx. */
    void onFailure(Request request, IOException e);

    /** A 2xx reply. */
    void onResponse(Response response);
}
