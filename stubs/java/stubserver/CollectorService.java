// Part of the stand-in for the maker's servers (see StubServer): the endpoints of the analytics collector, fid, geo and time (issue 7).
package stubserver;

import com.sun.net.httpserver.HttpServer;

class CollectorService {
    static void register(HttpServer server) {
    }
}
