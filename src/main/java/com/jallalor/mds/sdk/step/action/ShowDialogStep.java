/*
 * A dialog step: besides the BaseStep fields it carries its texts, button captions, yes and no
 * targets, an OK button setting with its target, clock and time settings, and a numeric dialog
 * type. Every setting except dialogType is kept as a string, so the reader converts flags and
 * targets itself.
 */
package com.jallalor.mds.sdk.step.action;

public class ShowDialogStep extends BaseStep {
    private String titleText;
    private String note;
    private String yesJump;
    private String noJump;
    private String yesButtonCaption;
    private String noButtonCaption;
    private String footerText;
    /**
     * Kept as a string, not a boolean; the reader decides which values count as true.
     */
    private String showOkButton;
    private String clickOkToStep;
    private String clock;
    private String time;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setYesJump(String yesJump) {
        this.yesJump = yesJump;
    }

    public void setNoJump(String noJump) {
        this.noJump = noJump;
    }

    public void setYesButtonCaption(String yesButtonCaption) {
        this.yesButtonCaption = yesButtonCaption;
    }

    public void setNoButtonCaption(String noButtonCaption) {
        this.noButtonCaption = noButtonCaption;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setShowOkButton(String showOkButton) {
        this.showOkButton = showOkButton;
    }

    public void setClickOkToStep(String clickOkToStep) {
        this.clickOkToStep = clickOkToStep;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The only int setting; it is 0 until setDialogType is called.
     */
    private int dialogType;

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getNote() {
        return note;
    }

    public String getYesJump() {
        return yesJump;
    }

    public String getNoJump() {
        return noJump;
    }

    public String getYesButtonCaption() {
        return yesButtonCaption;
    }

    public String getNoButtonCaption() {
        return noButtonCaption;
    }

    public String getShowOkButton() {
        return showOkButton;
    }

    public String getClickOkToStep() {
        return clickOkToStep;
    }

    public String getClock() {
        return clock;
    }

    public String getTime() {
        return time;
    }

    public int getDialogType() {
        return dialogType;
    }
}
