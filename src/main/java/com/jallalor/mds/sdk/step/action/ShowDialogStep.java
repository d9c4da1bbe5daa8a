package com.jallalor.mds.sdk.step.action;

public class ShowDialogStep extends BaseStep {
    private String titleText;
    private String messageKey;
    private String buttonOne;
    private String colorNameTwo;
    private String buttonThree;
    private String subtitle;
    private String footerText;
    private String uppercaseFlag;
    private String hintText;
    private String iconName;
    private String colorName;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setButtonOne(String buttonOne) {
        this.buttonOne = buttonOne;
    }

    public void setColorNameTwo(String colorNameTwo) {
        this.colorNameTwo = colorNameTwo;
    }

    public void setButtonThree(String buttonThree) {
        this.buttonThree = buttonThree;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setUppercaseFlag(String uppercaseFlag) {
        this.uppercaseFlag = uppercaseFlag;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    private int dialogType;

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getButtonOne() {
        return buttonOne;
    }

    public String getColorNameTwo() {
        return colorNameTwo;
    }

    public String getButtonThree() {
        return buttonThree;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUppercaseFlag() {
        return uppercaseFlag;
    }

    public String getHintText() {
        return hintText;
    }

    public String getIconName() {
        return iconName;
    }

    public String getColorName() {
        return colorName;
    }

    public int getDialogType() {
        return dialogType;
    }
}
