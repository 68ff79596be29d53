/*
 * Gson-filled entry among the user's own sale offers, with the newest first in natural order.
 */
package com.drasavia.trafficshare.current.bean;

import android.text.TextUtils;

/**
 * One of the user's own sale offers. Sorts newest first by createDate; an empty one counts as 0.
 */
public class SaleOrder implements Comparable<SaleOrder> {
    private String creditsSum;
    private String price;
    private String createDate;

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
    public int compareTo(SaleOrder another) {
        // Null and empty dates compare as 0, so with positive timestamps they sort after every
        // dated offer: against "100", "" comes second.
        return Long.valueOf(TextUtils.isEmpty(another.createDate) ? "0" : another.createDate)
                .compareTo(Long.valueOf(TextUtils.isEmpty(createDate) ? "0" : createDate));
    }
}
