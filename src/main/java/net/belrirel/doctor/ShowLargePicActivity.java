/*
 * Full-screen image viewer. The "imagelist" extra supplies URL strings, and each ViewPager page is
 * an ImageView loaded through the shared imageWorker. The pager opens at the "position" extra, and
 * tapping any image closes the screen.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 查看大图：图片在ViewPager中左右滑动，点击关闭
 */
public class ShowLargePicActivity extends BaseActivity {
	private ArrayList<String> imagelist;
	private int position;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		imagelist = mIntent.getStringArrayListExtra("imagelist");
		position = mIntent.getIntExtra("position", 0);
	}

	@Override
	protected void findView() {
		pager = (ViewPager) findViewById(R.id.t_pager);
	}

	@Override
	protected void setListener() {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra gives zero pages instead of a null dereference.
				return imagelist == null ? 0 : imagelist.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int i) {
				ImageView image = new ImageView(mContext);
				try {
					imageWorker.loadImage(new XtomImageTask(image, new URL(imagelist.get(i)), mContext));
				} catch (MalformedURLException e) {
					// A malformed URL leaves that page as an empty ImageView that still closes the
					// viewer on tap.
					log_w("图片地址有误");
				}
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int i, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the pages exist; without the extra the viewer starts at page
		// 0.
		pager.setCurrentItem(position);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
