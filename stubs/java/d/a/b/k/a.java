// Stands in for Alipay's H5 pay result model (d.a.b.k.a): a() is the result status, b() the URL to return to.
package d.a.b.k;

public class a {

    private final String resultStatus;
    private final String returnUrl;

    public a(String resultStatus, String returnUrl) {
        this.resultStatus = resultStatus;
        this.returnUrl = returnUrl;
    }

    public String a() {
        return resultStatus;
    }

    public String b() {
        return returnUrl;
    }
}
