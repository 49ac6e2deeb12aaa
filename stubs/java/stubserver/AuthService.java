// Part of the stand-in for the maker's servers (see StubServer): the endpoints of accounts (issue 5).
package stubserver;

import com.sun.net.httpserver.HttpServer;

class AuthService {
    static void register(HttpServer server) {
    }
}
