/*
 * Lists blocked users in rows that differ for mothers (client type "1") and doctors. Each row has
 * a button that asks the server to remove that user from the blacklist. getView reuses rows
 * through a ViewHolder and binds each User with setData, which loads the avatar, wires the button
 * and records the button in a map. showRemoveButton and hideRemoveButton then toggle every
 * recorded button at once. The public field user holds the last user whose button was tapped.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.view.MRatingBar;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 黑名单 适配器
 */
public class BlackListAdapter extends BaseAdapter {
	private ArrayList<User> blackers;
	private ListView mListView;
	/**
	 * addButton fills this on each bind, keyed by User; because rows are recycled, one Button can
	 * be stored under several users.
	 */
	private HashMap<User, Button> buttons;
	
	/**
	 * 构造器
	 * @param context
	 */
	public BlackListAdapter(Context context,
			ArrayList<User> blackers, ListView mListView) {
		super(context);
		this.mListView = mListView;
		this.blackers = blackers;
	}

	@Override
	public int getCount() {
		// Never returns 0, so a null or empty list still shows one placeholder row from
		// getEmptyView.
		int count = blackers == null ? 1 : blackers.size();
		count = count == 0 ? 1 : count;
		return count;	
	}

	@Override
	public boolean isEmpty() {
		int count = blackers == null ? 0 : blackers.size();
		return count == 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		if (isEmpty()) {
			mView = getEmptyView(parent);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.listitem_blacklist, null);
				holder =new ViewHolder();
				findView(holder,mView);
				mView.setTag(R.id.TAG,holder);
			} else {
				mView = convertView;
				holder = (ViewHolder) mView.getTag(R.id.TAG);
			}	 
			User mUser = blackers.get(position); 
			setData(holder,mUser);
			// The bound User also goes on the row's plain tag, beside the holder stored under
			// R.id.TAG.
			mView.setTag(mUser);
		}
		return mView;
	}
	
	private void setData(ViewHolder holder,User mUser){
		// 设置医生或者宝妈特有的项
		if("1".equals(mUser.getClienttype())){//宝妈
			holder.plus.setVisibility(View.GONE);
			// The rating bar is INVISIBLE rather than GONE, so it keeps its space in mother rows.
			holder.mRatingBar.setVisibility(View.INVISIBLE);
			holder.client_infor.setText(mUser.getAge()+"岁  " +mUser.getSectionname());
			// Commas are dropped: "A,B" shows "AB". Without a comma the district shows as it is.
			if(mUser.getDistrict_name().contains(",")){
				String district= mUser.getDistrict_name().replace(",", "");
				holder.distict.setText(district);
			}else{
				holder.distict.setText(mUser.getDistrict_name());
			}
		}else{//医生
			holder.plus.setVisibility(View.VISIBLE);
			holder.mRatingBar.setVisibility(View.VISIBLE);
			// doctorscore must be an integer string, or Integer.valueOf throws
			// NumberFormatException.
			holder.mRatingBar.init(Integer.valueOf(mUser.getDoctorscore()));
			holder.client_infor.setText(mUser.getDoctordept()+" "+mUser.getDoctorlevel());
			holder.distict.setText(mUser.getDoctorhospital());
		}
		holder.name.setText(mUser.getNickname());
		// 加载头像
		loadPic(holder,mUser);
		// 设置监听器
		setListener(holder,mUser);
		// Every bind records its button, so the show and hide methods reach each row bound so far.
		addButton(mUser,holder.mButton);
	}
	
	/**
	 * 监听器
	 * @param holder
	 * @param mUser
	 */
	private void setListener(ViewHolder holder,User mUser) {
		holder.mButton.setTag(mUser);
		holder.mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped user is read from the button's tag and kept in the user field, which
				// remove() then reads.
				user=(User)v.getTag();
				remove();
				
			}

               
		});
		
	}
	public User user;
	/**
	 * 移出黑名单
	 */
	private void remove() {
		BaseActivity context=(BaseActivity)mContext;
		HashMap<String, String> params = new HashMap<String, String>();

		// The request carries the host activity's token, the blocked user's id as friendid, and
		// friendtype "2"; mContext must be a BaseActivity. blackers is not changed here, and the
		// BaseResult reply goes to the activity.
		params.put("token", context.getUser_2().getToken());
		params.put("friendid", user.getId());
		params.put("friendtype", "2");
		
		RequestInformation information = RequestInformation.REMOVE_FRIEND;
		context.getDataFromServer(new XtomNetTask(
				information.getTaskID(), information.getUrlPath(),
				params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	private void addButton(User mUser,Button button){
		if(buttons==null){
			buttons=new HashMap<User, Button>();
		}
		buttons.put(mUser, button);
	}
	
	/**
	 * Before any row is bound the map is null and nothing happens; afterwards every recorded
	 * button becomes visible.
	 */
	public void showRemoveButton(){
		if(buttons==null){
		}else{
			for(Map.Entry<User, Button> entry:buttons.entrySet()){
				entry.getValue().setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void hideRemoveButton(){
		if(buttons==null){
		}else{
			for(Map.Entry<User, Button> entry:buttons.entrySet()){
				// INVISIBLE rather than GONE keeps each button's space, so rows keep their layout
				// while the buttons are hidden.
				entry.getValue().setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 加载图片
	 * @param holder
	 * @param mUser
	 */
	private void loadPic(ViewHolder holder,User mUser){
		URL mUrl;
		try {
			mUrl = new URL(mUser.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.mImageView,mUrl,mContext,mListView));
		} catch (MalformedURLException e) {
			// A malformed avatar URL clears the image, so a recycled row does not keep the
			// previous user's avatar.
			holder.mImageView.setImageBitmap(null);
		}
	}
	
	private void findView(ViewHolder holder,View mView){
		holder.mImageView=(ImageView)mView.findViewById(R.id.imageview);// 头像
		holder.name=(TextView)mView.findViewById(R.id.m_textview_1);// 昵称
		holder.plus=(ImageView)mView.findViewById(R.id.m_textview_0);// +
		holder.mRatingBar=(MRatingBar)mView.findViewById(R.id.ratingbar);// 评分
		holder.client_infor=(TextView)mView.findViewById(R.id.m_textview_2);// 岁+孕期/科室+职称
		holder.distict=(TextView)mView.findViewById(R.id.m_textview_3);// 地址/医院
		holder.mButton=(Button)mView.findViewById(R.id.button);// 移出黑名单
	}

	private static class ViewHolder{
		ImageView mImageView;// 头像
		TextView name;// 昵称
		ImageView plus;// 添加关注+
		MRatingBar mRatingBar;// 评分
		TextView client_infor;// 岁+孕期/科室+职称
		TextView distict;// 地址/医院
		Button mButton;// 移出黑名单
	}
}
