package app.storage;

/**
 * 云存档服务接口地址
 */
public class ApiEndpoints {

    public enum ApiOperation {
        /**
         * Each constant's path is what gets appended to BASE_URL, so the constant's name can
         * change but its path string cannot.
         */
        SAVE("save"),
        FETCH("fetch"),
        DELETE("delete");

        private final String path;

        ApiOperation(String path) {
            this.path = path;
        }
    }

    private static final String BASE_URL = "https://storage.example/storage/v1/";

    /**
     * The path is joined with no separator, so BASE_URL must keep its trailing slash; SAVE gives
     * .../storage/v1/save.
     */
    static String getUrl(ApiOperation operation) {
        return BASE_URL + operation.path;
    }

    /**
     * The content type sent with every request: each body is a serialized protobuf message.
     */
    static String getContentType() {
        return "application/x-protobuf";
    }

    static String getPlatform() {
        return "android";
    }
}
