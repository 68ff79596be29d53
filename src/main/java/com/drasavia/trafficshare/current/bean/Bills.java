package com.drasavia.trafficshare.current.bean;

/**
 * A sale offer of credits at a price per credit. Sorts newest first by createDate.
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
        return Long.valueOf(another.createDate).compareTo(Long.valueOf(createDate));
    }
}
