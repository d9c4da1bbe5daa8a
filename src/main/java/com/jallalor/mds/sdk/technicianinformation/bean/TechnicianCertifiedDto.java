/*
 * Technician certification status: an overall state, then an image reference, an int state and a
 * comment for each of the front and the reverse of the ID card. It matches BusinessCertifiedDto
 * minus the business-license fields, and it is read-only after parsing.
 */
package com.jallalor.mds.sdk.technicianinformation.bean;

public class TechnicianCertifiedDto {
    private int state;
    private String idCardFront;
    private int cardFrontState;
    private String cardFrontComment;
    private String idCardReverse;
    private int cardReverseState;
    private String cardReverseComment;

    public int getState() {
        return state;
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
