/*
 * Requests that technician and shop screens can make: load brand lists, read and write the store
 * and technician profiles, and download or upload profile images. Every call that reaches the
 * server takes the guid, and most also take the username. Each method returns void, so results
 * come back through callbacks rather than return values.
 */
package com.jallalor.mds.sdk.technicalbean;

import java.util.List;

public interface ITechnicanPresenter {

    /**
     * Both GetBrandList_presenter and getBrandList take only the guid.
     */
    void GetBrandList_presenter(String guid);

    void StoreDataGet_presenter(String guid, String username);

    /**
     * The parameters match the writable BusinessInfoBean fields, plus a street value that the bean
     * does not hold.
     */
    void StoreInfo_put_presenter(String guid, String username, String abbreviation, String shop_hours, String linkman, String province, String city, String region, String tel, String street, String address, String level, String brand, String company, String category, String repair_mode, String scope);

    void TechDataGet_presenter(String guid, String username);

    /**
     * This is the only request without a guid: it takes a source url, a local targetPath and a
     * flag.
     */
    void TechMienIamgeGet_presenter(String url, String targetPath, String flag);

    /**
     * Unlike uploadImg_presenter, which sends one path, this takes a list of file paths.
     */
    void TechMienIamgePut_presenter(String guid, String username, List<String> filePaths, int seviceno);

    void TecherInfo_put_presenter(String guid, String username, String nickname, String sex, String age, String province, String city, String region, String contact, String email, String autograph, String grade, String brand, String maintenance_type, String repair_age, String specialty);

    void getBrandList(String guid);

    void uploadImg_presenter(String guid, String filePath, String username, int serviceno);
}
