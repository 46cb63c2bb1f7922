/*
 * Request holder with private userId, secrettoken, cloudalbumId and path, each with a getter and
 * setter; it has QueryPhotoEntity's three fields plus path.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description: 保存照片请求实体类
 */
public class SavePhotoPathEntity {
    private int userId;
    private String secrettoken;
    private int cloudalbumId;
    private String path;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * It is the only constructor, so a path must be supplied when the object is made; setPath can
     * replace it later, and nothing here checks the value.
     */
    public SavePhotoPathEntity(int userId, String secrettoken, int cloudalbumId, String path) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.cloudalbumId = cloudalbumId;
        this.path = path;
    }
}
