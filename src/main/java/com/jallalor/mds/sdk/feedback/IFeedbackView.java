package com.jallalor.mds.sdk.feedback;

public interface IFeedbackView {
}
