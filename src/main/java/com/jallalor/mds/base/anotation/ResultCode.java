package com.jallalor.mds.base.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Module:   ResultCode.java
 * 结果码注释类
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
}
