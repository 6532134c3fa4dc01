/*
 * Holds the ring upload form as plain mutable fields: the typed star name, nickname and contact,
 * plus local paths of the chosen head image, background and ring file. Nothing is checked on set,
 * and each field stays null until its setter runs, so a reader must treat null as not filled in.
 */
package com.belnelia.idolclock.data;

/**
 * 上传铃声的表单：文字字段和已选图片、铃声文件的本地路径（未选时为空）
 */
public class UploadInfo {
    private String starName;    //明星名称
    private String nickName;    //上传者昵称
    private String contact;     //联系方式
    private String headPath;    //头像路径
    private String bgPath;      //背景路径
    private String ringPath;    //铃声路径

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public String getRingPath() {
        return ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }
}
