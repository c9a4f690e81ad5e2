// Part of the backend stand-in (see Backend): the calls of the loan jobs (issue 10).
package backend;

import java.util.Map;

final class LoanRoutes {

    private LoanRoutes() {
    }

    static void register(Map<String, Backend.Route> routes) {
    }
}
