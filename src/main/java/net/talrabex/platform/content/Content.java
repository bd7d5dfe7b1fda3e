package net.talrabex.platform.content;

import cn.bmob.v3.BmobObject;

/**
 * A row that carries a text.
 */
public class Content extends BmobObject {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
