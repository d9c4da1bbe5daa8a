/*
 * Declares an empty annotation with SOURCE retention, so it is dropped at compile time and never
 * reaches class files.
 */
package com.jallalor.mds.sdk.presenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GetVehicleUnitInfoPresenter$MethodCode {
}
