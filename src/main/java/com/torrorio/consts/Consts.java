package com.torrorio.consts;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量与登录后的会话信息
 */
public class Consts {

	/** 服务器地址,以 / 结尾;romurl 的返回值可以替换它 */
	public static String URL = "http://localhost:8080/";

	public static String SESSIONID = "";

	/** 登录返回的 json 加密后的值,每个请求都带上 */
	public static String userjson = "";

	public static String DOWNURL;

	/** 应用版本号,与 versionName 相同,下载时作为 appv 发送 */
	public static final String APPV = "1.0";

	public static String Empty = "";

	/** 登录用户信息 */
	public static Map<String, Object> user;

	public static Map<String, Activity> ACmap = new HashMap<String, Activity>();
}
