// Part of the backend stand-in (see Backend): the calls of the mine page, DeFi, invitations, coupons, web pages and push (issue 13).
package backend;

import java.util.Map;

final class MineRoutes {

    private MineRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
