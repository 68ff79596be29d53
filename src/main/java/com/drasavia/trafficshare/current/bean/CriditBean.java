/*
 * Gson-filled holder of a credit total kept as text.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * The user's credit balance.
 */
public class CriditBean {
    private String total;

    public String getTotal() {
        return total;
    }
}
