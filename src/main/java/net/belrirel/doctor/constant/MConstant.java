/*
 * Holds shared constants, including the attribute key that getMessageDigest reads to mark a text
 * message as a voice call.
 */
package net.belrirel.doctor.constant;

/**
 * @desc：常量 公共类
 */
public class MConstant {
	public static final float ROUNDPX = 10f;
	public static final float ROUNDPX1 = 90f;
	public static final float ROUNDPX2 = 20f;
	public static final int WIDTH = 640;
    /**
     * 透传消息（扩展属性）字段，用于映射不同的处理方式
     */
	//文本消息的扩展属性
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
