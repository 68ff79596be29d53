/*
 * Gson-filled buy order that BuyOrderFragment lists; every field is kept as the text the server
 * sends.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * A buy order. Sorts newest first by createDate.
 */
public class Order implements Comparable<Order> {
    private String createDate;
    private String credits;
    private String price;
    private String money;
    private String dealUsername;
    private String tradeNo;
    private String loseDate;

    public String getCreateDate() {
        return createDate;
    }

    public String getCredits() {
        return credits;
    }

    public String getPrice() {
        return price;
    }

    public String getMoney() {
        return money;
    }

    public String getDealUsername() {
        return dealUsername;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getLoseDate() {
        return loseDate;
    }

    @Override
    public int compareTo(Order another) {
        // Descending by createDate, so the newest order comes first. Unlike Bills, a null or empty
        // createDate throws NumberFormatException instead of counting as 0.
        return Long.valueOf(another.createDate).compareTo(Long.valueOf(createDate));
    }
}
