/*
 * Pairs userId and secrettoken with a latitude and longitude held as Strings; the constructor
 * assigns all four package-private fields.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description: 地图搜索 请求实体类
 */
public class QueryStudioMapEntity {
    int userId;
    String secrettoken;
    String lat;
    String lon;

    public QueryStudioMapEntity(int userId, String secrettoken, String lat, String lon) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.lat = lat;
        this.lon = lon;
    }
}
