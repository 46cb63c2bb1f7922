/*
 * Groups userId, secrettoken, lableId, name and priceId; the constructor sets all five
 * package-private fields, and no accessors are defined.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description:   拍照预约单品 实体类
 */
public class QuerySaveOrderEntity {
    int userId;
    String secrettoken;
    int lableId;
    String name;
    int priceId;

    public QuerySaveOrderEntity(int userId, String secrettoken, int lableId, String name, int priceId) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.lableId = lableId;
        this.name = name;
        this.priceId = priceId;
    }
}
