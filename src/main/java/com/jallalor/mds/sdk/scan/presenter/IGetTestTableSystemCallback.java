/*
 * Receives the activation path list of testable systems from the resource query, or a failure
 * message when the query fails.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

/**
 * Outcome of the testable-system query.
 */
public interface IGetTestTableSystemCallback {

    void getResourceTestTableResult(ActivatePathList activatePathList);

    void getResourceTestTableFailure(String message);
}
