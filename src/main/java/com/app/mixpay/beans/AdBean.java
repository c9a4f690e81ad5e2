package com.app.mixpay.beans;

/**
 * Ad, banner or bulletin entry: the title shown and the page or image it links to.
 */
public class AdBean {

    /**
     * Both fields stay null until set. There is no default title or link.
     */
    private String pagename;
    private String url;

    public String getPagename() {
        return pagename;
    }

    public String getUrl() {
        return url;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
