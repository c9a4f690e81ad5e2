// Part of the backend stand-in (see Backend): the calls of the payment jobs (issue 12).
package backend;

import java.util.Map;

final class PayRoutes {

    private PayRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
