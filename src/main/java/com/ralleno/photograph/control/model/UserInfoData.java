/*
 * Mutable holder for a user's nickname, icon and four counters, with one getter and one setter per
 * private field. There is no declared constructor, so a new instance starts with null strings and
 * zero counts until the setters fill it.
 */
package com.ralleno.photograph.control.model;

/**
 * @Description: 用户信息 实体类
 */
public class UserInfoData  {
    private String nickname;//name
    private String icon;//icon
    private int albumcount;//相册数
    private int albumphotonum;//照片数量
    private int commentnum;//评论数
    private int albumagree;//点赞数

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * icon is kept as a plain String; nothing here checks or loads it.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getAlbumcount() {
        return albumcount;
    }

    public void setAlbumcount(int albumcount) {
        this.albumcount = albumcount;
    }

    public int getAlbumphotonum() {
        return albumphotonum;
    }

    public void setAlbumphotonum(int albumphotonum) {
        this.albumphotonum = albumphotonum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public int getAlbumagree() {
        return albumagree;
    }

    public void setAlbumagree(int albumagree) {
        this.albumagree = albumagree;
    }
}
