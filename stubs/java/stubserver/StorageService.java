// Part of the stand-in for the maker's servers (see StubServer): the endpoints of cloud saves.
// Each user's archives live in memory, as sent (gzip-compressed values). Every request is a POST of a
// protobuf message (com.zenratra.storage.r.Storage) with an X-AppKey header; answers are protobuf.
package stubserver;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.storage.r.Storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class StorageService {
    private static final String BASE = "/storage/v1/";
    private static final Object lock = new Object();
    /** user id -> archive key -> value. */
    private static final Map<String, Map<String, ByteString>> archives = new HashMap<>();

    static void register(HttpServer server) {
        StubServer.route(server, "storage save", BASE + "save", lock, StorageService::save);
        StubServer.route(server, "storage fetch", BASE + "fetch", lock, StorageService::fetch);
        StubServer.route(server, "storage delete", BASE + "delete", lock, StorageService::delete);
    }

    private static Map<String, ByteString> of(String userId) {
        Map<String, ByteString> stored = archives.get(userId);
        if (stored == null) {
            stored = new TreeMap<>();
            archives.put(userId, stored);
        }
        return stored;
    }

    /** Merges the sent archives into the user's stored ones. */
    private static byte[] save(byte[] body) throws InvalidProtocolBufferException {
        Storage.StorageSaveRequest request = Storage.StorageSaveRequest.parseFrom(body);
        of(request.getUserId()).putAll(request.getArchiveMap());
        StubServer.log("storage save user " + request.getUserId() + " " + request.getArchiveMap().keySet());
        return new byte[0];
    }

    /** The asked archives the user has; all of them when none is asked. */
    private static byte[] fetch(byte[] body) throws InvalidProtocolBufferException {
        Storage.StorageFetchRequest request = Storage.StorageFetchRequest.parseFrom(body);
        Map<String, ByteString> stored = of(request.getUserId());
        Storage.StorageFetchResponse.Builder response = Storage.StorageFetchResponse.newBuilder();
        List<String> keys = request.getArchiveKeysList();
        for (Map.Entry<String, ByteString> archive : stored.entrySet()) {
            if (keys.isEmpty() || keys.contains(archive.getKey())) {
                response.putArchive(archive.getKey(), archive.getValue());
            }
        }
        StubServer.log("storage fetch user " + request.getUserId() + " " + (keys.isEmpty() ? "all" : keys)
                + " -> " + response.getArchiveMap().keySet());
        return response.build().toByteArray();
    }

    /** Removes the asked archives; all of them when none is asked. */
    private static byte[] delete(byte[] body) throws InvalidProtocolBufferException {
        Storage.StorageDeleteRequest request = Storage.StorageDeleteRequest.parseFrom(body);
        List<String> keys = request.getArchiveKeysList();
        if (keys.isEmpty()) {
            archives.remove(request.getUserId());
        } else {
            of(request.getUserId()).keySet().removeAll(keys);
        }
        StubServer.log("storage delete user " + request.getUserId() + " " + (keys.isEmpty() ? "all" : keys));
        return new byte[0];
    }
}
