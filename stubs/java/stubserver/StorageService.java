// Part of the stand-in for the maker's servers (see StubServer): the endpoints of cloud saves (issue 6).
package stubserver;

import com.sun.net.httpserver.HttpServer;

class StorageService {
    static void register(HttpServer server) {
    }
}
