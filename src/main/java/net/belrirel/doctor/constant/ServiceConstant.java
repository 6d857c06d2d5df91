/*
 * Holds fixed values used across services: an app-source string, status codes, a store name and
 * chat page size.
 */
package net.belrirel.doctor.constant;

public class ServiceConstant {
	public static final String APPFROM = "2";
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 0;
	public static final String STORE_NAME = "其它";
	// 聊天内容每页条数
	public static final int CHATPAGE_COUNT = 10;
}
