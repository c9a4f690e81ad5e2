// Stands in for ChinaUMS pay's UnifyPayRequest (com.chinaums.pppay.unify): the order data and the pay channel.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {

    public String payData;

    public String payChannel;
}
