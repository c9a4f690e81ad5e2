// Part of the backend stand-in (see Backend): the calls of the home and wallet jobs (issue 8).
package backend;

import java.util.Map;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
