/* Stand-in for the ad library's action button of a creative: plain Gson data, colours as "#RRGGBB" or "#AARRGGBB". */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdButton {
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("text_color")
    private String textColor;
    @Expose
    @SerializedName("button_color")
    private String buttonColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }
}
