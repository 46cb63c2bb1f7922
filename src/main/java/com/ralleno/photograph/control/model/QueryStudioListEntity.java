/*
 * Carries nine request values: userId, code, type, codetype, limit and start as ints, and
 * secrettoken, lat and lon as Strings. The constructor sets each one, and no accessors are
 * defined.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description:   搜索影楼列表 请求实体类
 */
public class QueryStudioListEntity {

    int userId;
    String secrettoken;
    int code;
    int type;
    int limit;
    int start;
    String lat;
    String lon;
    int codetype;

    public QueryStudioListEntity(int userId, String secrettoken, int code, int type, int limit, int start, String lat, String lon, int codetype) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.code = code;
        this.type = type;
        this.limit = limit;
        this.start = start;
        this.lat = lat;
        this.lon = lon;
        this.codetype = codetype;
    }
}
