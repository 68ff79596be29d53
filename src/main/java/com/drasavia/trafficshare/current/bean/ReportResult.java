/*
 * Gson-filled pair of text values read after a traffic report.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * Credit balance after a traffic report; exceed is "1" past the overdraft floor.
 */
public class ReportResult {
    private String total;
    private String exceed;

    public String getTotal() {
        return total;
    }

    public String getExceed() {
        return exceed;
    }
}
