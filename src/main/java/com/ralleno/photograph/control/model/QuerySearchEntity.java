/*
 * Carries userId and secrettoken with limit, start, a name, and lat and lon kept as Strings rather
 * than numbers; the constructor sets all seven package-private fields, with no accessors.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description:   搜索影楼请求实体类
 */
public class QuerySearchEntity {
    int userId;
    String secrettoken;
    int limit;
    int start;
    String name;
    String lat;
    String lon;

    public QuerySearchEntity(int userId, String secrettoken, int limit, int start, String name, String lat, String lon) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.limit = limit;
        this.start = start;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }
}
