/*
 * Request holder pairing a userId and secrettoken with a cloudalbumId, each private with a getter
 * and setter.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description:  相册照片请求实体类
 */
public class QueryPhotoEntity {
    private int userId;
    private String secrettoken;
    private int cloudalbumId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSecrettoken() {
        return secrettoken;
    }

    public void setSecrettoken(String secrettoken) {
        this.secrettoken = secrettoken;
    }

    public int getCloudalbumId() {
        return cloudalbumId;
    }

    public void setCloudalbumId(int cloudalbumId) {
        this.cloudalbumId = cloudalbumId;
    }

    /**
     * It is the only constructor, so all three values must be given at creation; the setters can
     * replace any of them afterwards.
     */
    public QueryPhotoEntity(int userId, String secrettoken, int cloudalbumId) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.cloudalbumId = cloudalbumId;
    }
}
