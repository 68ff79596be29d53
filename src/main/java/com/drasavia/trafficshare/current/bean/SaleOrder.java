package com.drasavia.trafficshare.current.bean;

/**
 * One of the user's own sale offers. Sorts newest first by createDate.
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
        return Long.valueOf(another.createDate).compareTo(Long.valueOf(createDate));
    }
}
