package com.syvonia.pdadevice.config;

/**
 * Description: 固定变量
 */
public class APP_Constant {
	/** 无网络提示信息 */
	public static final String INTERNET_ERROR = "网络暂时无法连接";
	/** 请求错误提示信息 */
	public static final String GET_ERROR = "请求数据失败";


}
