/*
 * Holds three strings, img, go_type and go_to_value, which its accessors store and return
 * unchanged. It is Serializable, and each field stays null until it is set.
 */
package com.example.vo;

import java.io.Serializable;

public class AdVO implements Serializable {
    private String img;
    private String go_type;
    private String go_to_value;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGo_type() {
        return go_type;
    }

    public void setGo_type(String go_type) {
        this.go_type = go_type;
    }

    public String getGo_to_value() {
        return go_to_value;
    }

    public void setGo_to_value(String go_to_value) {
        this.go_to_value = go_to_value;
    }
}
