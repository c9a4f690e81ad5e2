// Part of the backend stand-in (see Backend): the calls of the card and identity jobs (issue 11).
package backend;

import java.util.Map;

final class CardRoutes {

    private CardRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
