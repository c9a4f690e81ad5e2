// Part of the backend stand-in (see Backend): the calls of the OTC jobs (issue 9).
package backend;

import java.util.Map;

final class OtcRoutes {

    private OtcRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
