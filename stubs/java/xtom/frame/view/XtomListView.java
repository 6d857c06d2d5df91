/*
 * Stand-in for the xtom.frame framework: a list that loads its rows' pictures.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class XtomListView extends ListView {
	private XtomImageWorker imageWorker;

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageWorker = new XtomImageWorker(context);
	}

	/** Loads the picture of the row at position (index names a picture within the row). */
	public void addTask(int position, int index, XtomImageTask task) {
		imageWorker.loadImage(task);
	}
}
