package net.belrirel.doctor.expert;

import net.belrirel.doctor.mother.AlertImageWay;

/**
 * 医生端选择图片来源的对话框，与AlertImageWay相同：show_m 的结果为 R.id.M_ALBUM_M / R.id.M_CAMERA_M，
 * 拍照的图片为临时目录下的 imagenamebycamera
 */
public class EAlertImageWay extends AlertImageWay {
}
