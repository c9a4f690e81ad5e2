// Part of the backend stand-in (see Backend): the calls of the account jobs (issue 7).
package backend;

import java.util.Map;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
