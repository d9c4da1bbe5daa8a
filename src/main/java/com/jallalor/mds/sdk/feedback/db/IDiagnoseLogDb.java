package com.jallalor.mds.sdk.feedback.db;

public interface IDiagnoseLogDb {
}
