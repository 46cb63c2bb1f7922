/*
 * Holds userId, secrettoken, siteId, seriesId and a name, with the price kept as a String rather
 * than a number; the constructor assigns all six package-private fields.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description: 拍照预约套系 实体类
 */
public class QuerySeriesOrderEntity {
    int userId;
    String secrettoken;
    int siteId;
    int seriesId;
    String name;
    String price;

    public QuerySeriesOrderEntity(int userId, String secrettoken, int siteId, int seriesId, String name, String price) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.siteId = siteId;
        this.seriesId = seriesId;
        this.name = name;
        this.price = price;
    }
}
