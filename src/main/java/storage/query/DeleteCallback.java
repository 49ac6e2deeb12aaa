/*
 * Callbacks for a delete: one on success, one with the failure message.
 */
package storage.query;

public interface DeleteCallback {
    void onDelSuccess();

    void onDelFailed(String errorMsg);
}
