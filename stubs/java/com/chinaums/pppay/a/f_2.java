// Stands in for ChinaUMS pay's request (com.chinaums.pppay.a.f_2): a is the order data, b the pay channel.
package com.chinaums.pppay.a;

public class f_2 {

    public String a;

    public String b;
}
