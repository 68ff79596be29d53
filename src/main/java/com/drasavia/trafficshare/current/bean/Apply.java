/*
 * Gson-filled withdrawal record whose natural order puts the later createDate first.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * A withdrawal application. Sorts newest first by createDate (epoch milliseconds as text).
 */
public class Apply implements Comparable<Apply> {
    private String applyNo;
    private String name;
    private String email;
    private String total;
    private String createDate;

    public String getApplyNo() {
        return applyNo;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getTotal() {
        return total;
    }

    public String getCreateDate() {
        return createDate;
    }

    @Override
    public int compareTo(Apply another) {
        // Arguments are swapped for descending order: createDate "2000" sorts before "1000". A
        // null or non-numeric createDate throws NumberFormatException.
        return Long.valueOf(another.createDate).compareTo(Long.valueOf(createDate));
    }
}
