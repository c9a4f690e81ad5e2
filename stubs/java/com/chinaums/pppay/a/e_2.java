// Stands in for ChinaUMS pay (com.chinaums.pppay.a.e_2): the pay service is not rebuilt; a request is not sent, nothing is paid and no result comes back.
package com.chinaums.pppay.a;

import android.content.Context;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    public static e_2 a(Context context) {
        return INSTANCE;
    }

    /** Sends no request: the order stays unpaid. */
    public void a(f_2 request) {
    }
}
