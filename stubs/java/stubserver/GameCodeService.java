// Part of the stand-in for the maker's servers (see StubServer): the endpoints of gift codes (issue 4).
package stubserver;

import com.sun.net.httpserver.HttpServer;

class GameCodeService {
    static void register(HttpServer server) {
    }
}
