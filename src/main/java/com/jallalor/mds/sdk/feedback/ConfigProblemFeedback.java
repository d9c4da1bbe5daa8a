/*
 * Static settings for problem feedback: the server page URL built from AppConfig.imsBaseUrl, the
 * remote FTP root directory, the service numbers for each upload and download operation, and the
 * result codes for feedback requests.
 */
package com.jallalor.mds.sdk.feedback;

import com.jallalor.mds.sdk.config.AppConfig;

public class ConfigProblemFeedback {
	
	/**
	 * Built once when the class loads, so a later change to imsBaseUrl does not alter this URL.
	 */
	public static String url_problem = AppConfig.imsBaseUrl + ":1337/index.html";

	public static String remoteRootpath = "/var/ftp";
	public static String SERVICENO_FTP_INFO = "501";
	public static String SERVICENO_LOG_UPLOAD = "502";
	public static String SERVICENO_PROBLEM_UPLOAD = "503";
	public static String SERVICENO_DATASAVE_UPLOAD = "504";
	public static String SERVICENO_DATASAVE_DOWNLOAD_INFO = "505";
	public static String SERVICENO_DATASAVE_DEL_SERVER_FILE = "506";
	
	/**
	 * 问题反馈成功
	 */
	public static String problem_feedback_success = "0000";
	/**
	 * 用户名或密码错误
	 */
	public static String problem_feedback_pwd_user_error = "0501";
	/**
	 * 必传参数为空
	 */
	public static String problem_feedback_param_null = "0502";
	/**
	 * 参数错误
	 */
	public static String problem_feedback_param_error = "0503";
	/**
	 * 文件不存在
	 */
	public static String problem_feedback_upload_file_not_found = "0504";
	
	/**
	 * 系统处理错误
	 */
	public static String problem_feedback_system_error = "0505";
}
