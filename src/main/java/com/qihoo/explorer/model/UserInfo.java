/*
 * Plain holder for an account's profile and quota figures: username, qid, avatar URL, total and
 * used size, level, node count and maximum file size. The constructor sets every field.
 */
package com.qihoo.explorer.model;

public class UserInfo {
    public String username = "";
    public String qid = "";
    public String imgUrl = "";
    public long totalSize = 0L;
    public long usedSize = 0L;
    public int level = 0;
    public long nodeCount = 0L;
    public long maxFileSize = 0L;

    public UserInfo(String username, String qid, String imgUrl, long totalSize, long usedSize, int level, long nodeCount, long maxFileSize) {
        this.username = username;
        this.qid = qid;
        this.imgUrl = imgUrl;
        this.totalSize = totalSize;
        this.usedSize = usedSize;
        this.level = level;
        this.nodeCount = nodeCount;
        this.maxFileSize = maxFileSize;
    }
}
