/*
 * Gson-filled holder of a money total kept as text.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * The user's money balance.
 */
public class MoneyBean {
    private String total;

    public String getTotal() {
        return total;
    }
}
