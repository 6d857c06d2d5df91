/*
 * Stand-in for the xtom.frame framework: one picture to load into an ImageView.
 */
package xtom.frame.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.net.URL;

import xtom.frame.XtomObject;

public class XtomImageTask extends XtomObject {
	private ImageView imageView;
	private URL url;
	private Context context;

	public XtomImageTask(ImageView imageView, URL url, Context context) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
		if (imageView != null)
			imageView.setTag(url);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public URL getUrl() {
		return url;
	}

	public Context getContext() {
		return context;
	}

	/** Called on the main thread before the picture is fetched. */
	public void beforeload() {
	}

	/** Shows the picture, unless the view has been given another address meanwhile. */
	public void setBitmap(Bitmap bitmap) {
		if (imageView != null && url.equals(imageView.getTag()))
			imageView.setImageBitmap(bitmap);
	}

	/** Called when the picture could not be fetched or decoded. */
	public void failed() {
	}
}
