/*
 * Lets another screen tell the implementer to save its usage time now.
 */
package net.belrirel.doctor;

/**
 * 主界面实现：保存本次使用时长(SAVE_USE_TIME)，退出登录前由设置页调用
 */
public interface ActiveTimeListener {
	void saveTime();
}
