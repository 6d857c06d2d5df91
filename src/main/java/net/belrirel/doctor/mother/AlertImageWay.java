/*
 * Shows a two-choice dialog that starts either the gallery picker or the camera, using request
 * codes chosen by the entry point called. The result arrives later in the activity's
 * onActivityResult. Camera shots always go to one fixed file, so each capture replaces the
 * previous one.
 */
package net.belrirel.doctor.mother;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.belrirel.doctor.R;

import xtom.frame.util.XtomFileUtil;

/**
 * 选择图片来源的对话框：相册或拍照，结果在界面的onActivityResult中按请求码处理。
 * 拍照的图片存为临时目录(XtomFileUtil.getTempFileDir)下的 imagenamebycamera
 */
public class AlertImageWay {
	/**
	 * This field is public and mutable. Code reading the captured file must build the path from
	 * the same current value, or it looks in the wrong place.
	 */
	public static String imagenamebycamera = "camera.jpg";

	/** 添加图片：相册 R.id.M_ALBUM_M，拍照 R.id.M_CAMERA_M */
	public static void show_m(Activity activity) {
		show(activity, R.id.M_ALBUM_M, R.id.M_CAMERA_M);
	}

	/** 替换已选的图片：相册 R.id.M_ALBUM_M_1，拍照 R.id.M_CAMERA_M_1 */
	public static void show_m_1(Activity activity) {
		show(activity, R.id.M_ALBUM_M_1, R.id.M_CAMERA_M_1);
	}

	/** 病历添加图片：相册 R.id.M_ALBUM_M，拍照 R.id.M_CAMERA_M */
	public static void show_b(Activity activity) {
		// Delegates to show_m, so its results come back with the same request codes and cannot be
		// told apart from show_m's in onActivityResult.
		show_m(activity);
	}

	private static void show(final Activity activity, final int albumCode, final int cameraCode) {
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setItems(new String[] { "从相册选择", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the gallery; any other index opens the camera.
						if (which == 0) {
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), albumCode);
						} else {
							File file = new File(XtomFileUtil.getTempFileDir(activity) + imagenamebycamera);
							Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(it, cameraCode);
						}
					}
				}).show();
	}
}
