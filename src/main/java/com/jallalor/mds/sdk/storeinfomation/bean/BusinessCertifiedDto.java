/*
 * Read-only certification status of a store. It holds an overall state, then an image reference,
 * an int state and a reviewer comment for each of three documents: the business license and the
 * front and reverse of the ID card. Only getters exist, so the values come from parsing a reply,
 * and the int fields read 0 unless something fills them.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

public class BusinessCertifiedDto {
    private int state;
    private String businessLicense;
    private int businessState;
    private String businessComment;
    private String idCardFront;
    private int cardFrontState;
    private String cardFrontComment;
    private String idCardReverse;
    private int cardReverseState;
    private String cardReverseComment;

    public int getState() {
        return state;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public int getBusinessState() {
        return businessState;
    }

    public String getBusinessComment() {
        return businessComment;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public int getCardFrontState() {
        return cardFrontState;
    }

    public String getCardFrontComment() {
        return cardFrontComment;
    }

    public String getIdCardReverse() {
        return idCardReverse;
    }

    public int getCardReverseState() {
        return cardReverseState;
    }

    public String getCardReverseComment() {
        return cardReverseComment;
    }
}
