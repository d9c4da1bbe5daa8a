/*
 * Requests for business and technician info, plus a single-image upload.
 */
package com.jallalor.mds.sdk.file.presenter;

public interface BusinessInfoContract {
    void getBusinessInfo(String url);
    void getTechnicianInfo(String url);
    void uploadImg_presenter(String guid,String imgPath,String username,int serviceNo);
}
