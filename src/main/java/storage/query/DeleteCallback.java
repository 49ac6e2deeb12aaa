package storage.query;

public abstract class DeleteCallback {
    public abstract void onDelSuccess();

    public abstract void onDelFailed(String errorMsg);
}
