/*
 * Gson-filled sale offer; BillDetailFragment reads it through MyApp.mBills, and its id is the one
 * param HTTP_CREATEORDER sends.
 */
package com.drasavia.trafficshare.current.bean;

import android.text.TextUtils;

/**
 * A sale offer of credits at a price per credit. Sorts newest first by createDate; an empty one
 * counts as 0.
 */
public class Bills implements Comparable<Bills> {
    private String id;
    private String creditsSum;
    private String price;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getCreditsSum() {
        return creditsSum;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateDate() {
        return createDate;
    }

    @Override
    public int compareTo(Bills another) {
        // Null and empty dates both become "0", so against "5" the dated one sorts first; text
        // that is not a number still throws NumberFormatException.
        return Long.valueOf(TextUtils.isEmpty(another.createDate) ? "0" : another.createDate)
                .compareTo(Long.valueOf(TextUtils.isEmpty(createDate) ? "0" : createDate));
    }
}
