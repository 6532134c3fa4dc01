/*
 * Plain holder for one help entry, a title with its content; both fields stay null until set.
 */
package com.belnelia.idolclock.data;

/**
 * 使用帮助条目：标题和展开后显示的内容
 */
public class UseHelpBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
