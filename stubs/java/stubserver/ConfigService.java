// Part of the stand-in for the maker's servers (see StubServer): the endpoints of remote config and A/B tests (issue 8).
package stubserver;

import com.sun.net.httpserver.HttpServer;

class ConfigService {
    static void register(HttpServer server) {
    }
}
