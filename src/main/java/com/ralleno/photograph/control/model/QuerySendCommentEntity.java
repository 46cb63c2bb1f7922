/*
 * Bundles userId and secrettoken with an id and the comment content; the constructor fills all
 * four package-private fields.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description: 发表评论请求 实体类
 */
public class QuerySendCommentEntity {
    int userId;
    String secrettoken;
    int id;
    String content;

    public QuerySendCommentEntity(int userId, String secrettoken, int id, String content) {
        this.userId = userId;
        this.secrettoken = secrettoken;
        this.id = id;
        this.content = content;
    }
}
