/*
 * Shows topic-join records in one of two modes, fixed by keytype at construction: "1" for joined
 * topics and "2" for applications, as the inline comments mark them. getView inflates or reuses a
 * row, then loadpic, setdata and setListener fill it from one ApplyTopicInfo. That record's
 * client_infor is a comma string read as id, client type and name. Row taps open item dialogs, and
 * an accept or refuse goes through acceptApply, which posts a CHECK_JOIN request through the
 * hosting ApplyMyTopicActivity. The public fields type and index keep the last checktype sent and
 * the last accepted row.
 */
package net.belrirel.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.ApplyMyTopicActivity;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.TopicInfoActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.ApplyTopicInfo;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * mContext must be an ApplyMyTopicActivity for acceptApply and an XtomActivity for image loading;
 * both casts fail at run time otherwise.
 */
public class ApplyTopicAdapter extends BaseAdapter{

	private ArrayList<ApplyTopicInfo> topicList;
	/**
	 * Only "1" and "2" are checked anywhere. With any other value rows get no click handler, and
	 * setdata fills only the name and the time.
	 */
	private String keytype;
	public ApplyTopicAdapter(Context mContext, ArrayList<ApplyTopicInfo> topicList,String keytype) {
		super(mContext);
		this.topicList = topicList;
		this.keytype=keytype;
	}

	@Override
	public int getCount() {
		// Never returns 0: a null or empty list still yields one row, which getView fills with the
		// empty view because isEmpty is then true.
		int count = topicList == null ? 1 : topicList.size();
		count = count == 0 ? 1 : count;
		return count;
	}

	@Override
	public boolean isEmpty() {
		// Unlike getCount, this reports the real emptiness, so getView can tell the placeholder
		// row from a data row.
		int count = topicList == null ? 0 : topicList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = null;
		if (isEmpty()) {
			mView = getEmptyView(parent);
		} else {
			ViewHolder holder;
			// Child views are looked up only for a freshly inflated row; a recycled row reuses the
			// ViewHolder stored under R.id.TAG.
			if (convertView == null) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.applytopic_layout, null);
				holder =new ViewHolder();
				findView(holder,mView);
				mView.setTag(R.id.TAG,holder);
			} else {
				mView = convertView;
				holder = (ViewHolder) mView.getTag(R.id.TAG);
			}	 
			final	ApplyTopicInfo infor=topicList.get(position);	
		    loadpic(holder, infor);
			setdata(holder,infor,position);
			setListener(holder,infor,position);
			// The current item is stored on the row, so the click listener reads the item the
			// recycled row shows now.
			mView.setTag(R.id.authorrule,infor);
			// Joined topics: every row opens the three-item dialog, whatever its checktype.
			if("1".equals(keytype)){//加入的专题
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplyTopicInfo infor=(ApplyTopicInfo) v.getTag(R.id.authorrule);//获取topic数据
						log_i("infor.getChecktype="+infor.getChecktype());
						showDialog1(infor,position);
					}
				});
			}
			// Applications: only a pending entry (checktype "1") reacts to a row tap, by opening
			// the refuse dialog; decided entries ignore it.
			if("2".equals(keytype)){//申请的专题
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplyTopicInfo infor=(ApplyTopicInfo) v.getTag(R.id.authorrule);//获取topic数据
						if("1".equals(infor.getChecktype())){
							showDialog2(infor,position);//dialog
						}
					}
				});
			}
		}
		return mView;
	}
	
	
    /*弹出Dialog*/
    protected void showDialog1(final ApplyTopicInfo infor,int position) {
    	// Item indexes follow R.array.edit_topic1: 0 opens the topic by topic_id, 1 opens the
    	// joiner's home page and 2 only closes. position is not read.
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
    	builder.setItems(R.array.edit_topic1, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			switch (which) {
    			case 0:
    				Intent intent=new Intent(mContext,TopicInfoActivity.class);
					intent.putExtra("topic_id",infor.getTopic_id());
					mContext.startActivity(intent);	 
					dialog.cancel();
    				break;
    				//查看加入人信息
    			case 1:
    				// Field 1 of client_infor picks the page and field 0 is the client_id, so
    				// "15,2,Name" opens the doctor page for client 15. Any type other than "1" or
    				// "2" opens nothing. With fewer than two fields, split(",")[1] throws
    				// ArrayIndexOutOfBoundsException.
    				if("1".equals(infor.getClient_infor().split(",")[1])){
    					Intent intent1=new Intent(mContext,MMotherHomePageActivity.class);
    					intent1.putExtra("client_id",infor.getClient_infor().split(",")[0]);
    					intent1.putExtra("keytype","1");
    					mContext.startActivity(intent1);	 
    				}                  
    				if("2".equals(infor.getClient_infor().split(",")[1])){
    					Intent intent1=new Intent(mContext,MDoctorHomePageActivity.class);
    					intent1.putExtra("client_id",infor.getClient_infor().split(",")[0]);
    					intent1.putExtra("keytype","1");
    					mContext.startActivity(intent1);	    			
    				}
    				dialog.cancel();
    				break;
    			case 2:
    				dialog.cancel();
    				break;
    			default:
    				break;
    			}
    		}
    	});
    	builder.create().show();
    }
    
    /*弹出Dialog*/
    protected void showDialog2(final ApplyTopicInfo infor,int position) {
    	// Item 0 of R.array.edit_topic2 sends checktype "3", which setdata shows as refused; item
    	// 1 only closes.
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
    	builder.setItems(R.array.edit_topic2, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			switch (which) {
    			    //拒绝
    			case 0:
					type="3";
				    acceptApply(infor,type);	
				    notifyDataSetChanged();
					dialog.cancel();
    				break;
    			case 1:
    				dialog.cancel();
    				break;
    			default:
    				break;
    			}
    		}
    	});
    	builder.create().show();
    	
    }
    /**
     * Last checktype passed to acceptApply: "2" from the accept button, "3" from the refuse
     * dialog.
     */
    public String type;
    /**
     * Position of the row whose accept button was last tapped; refusals do not set it.
     */
    public int index;
    /*通过*/
    public void acceptApply(ApplyTopicInfo infor,String checktype) {
    	// Sends the cached user's token, the topic, the applicant's id from field 0 of
    	// client_infor, and the decision code. parse wraps the reply in a BaseResult, and what
    	// follows is left to ApplyMyTopicActivity.
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("token", SysCache.getUser().getToken());
    	params.put("topic_id",infor.getTopic_id());
    	params.put("client_id",infor.getClient_infor().split(",")[0]);
    	params.put("checktype",checktype);
    	RequestInformation information = RequestInformation.CHECK_JOIN;
    	((ApplyMyTopicActivity) mContext)
    			.getDataFromServer(new XtomNetTask(information.getTaskID(),
    				information.getUrlPath(), params) {
    				@Override
    				public Object parse(JSONObject jsonObject)
    						throws DataParseException {
    					return new BaseResult(jsonObject);
    				}
    			});
    }
    
    
    /*下载图片*/
    private void loadpic(ViewHolder holder,ApplyTopicInfo infor){
    	// A well-formed avatar URL gets a transparent background and an async load through the
    	// activity's imageWorker. A malformed one falls back to the launcher icon as the
    	// background.
    	URL mUrl;
    	try {
    		mUrl = new URL(infor.getAvatar());
    		holder.avatar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
    		((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.avatar,mUrl,mContext));
    	} catch (MalformedURLException e) {
    		holder.avatar.setBackgroundResource(R.drawable.ic_launcher);
    	}
    }
    
    /*设置数据*/
    private void setdata(ViewHolder holder,ApplyTopicInfo infor,int position){
    	// Field 2 of client_infor is the shown name, so three comma-separated fields are needed
    	// here.
    	holder.textview1.setText(infor.getClient_infor().split(",")[2]); 
    	String time=infor.getRegdate();
    	// regdate is shown only after BaseUtil.transTime converts it.
    	holder.textview2.setText(new BaseUtil().transTime(time));	
    	if("1".equals(keytype)){
    		// Checktype "2" means agreed and "3" means refused; a pending one shows neither.
    		holder.textview3.setText("");
    		if("2".equals(infor.getChecktype())){
				holder.textview3.setText("同意");
			}
			if("3".equals(infor.getChecktype())){
				holder.textview3.setText("拒绝");
			}		
    		holder.textview4.setText("我加入专题：");
    		// Titles longer than six characters are cut to six plus "...": a nine-character title
    		// shows its first six characters followed by "...".
    		if(infor.getTitle().length()>6){
    			holder.textview5.setText(infor.getTitle().substring(0, 6)+"...");
    		}else{
    			holder.textview5.setText(infor.getTitle());
    		}		
    		// Joined-topic rows never show the textview6 status or the accept button.
    		holder.textview6.setVisibility(View.GONE);
    		holder.button.setVisibility(View.GONE);
    	}
    	if("2".equals(keytype)){
    		// Application rows show their state in textview6, or offer the accept button, instead
    		// of using textview3.
    		holder.textview3.setVisibility(View.GONE);
    		holder.textview4.setText("申请加入专题：");
    		if(infor.getTitle().length()>6){
    			holder.textview5.setText(infor.getTitle().substring(0, 6)+"...");
    		}else{
    			holder.textview5.setText(infor.getTitle());
    		}	
    		// The item and its holder are stored in the button's tags under R.id.button and
    		// R.id.avatar, so a click acts on the row as it is bound now.
    		holder.button.setTag(R.id.button, infor);
    		holder.button.setTag(R.id.avatar, holder);
    		// Pending entries get the accept button. A tap sends checktype "2", records the
    		// position in index, and swaps the button for the accepted label at once, without
    		// waiting for a reply.
    		if("1".equals(infor.getChecktype())){
    			holder.button.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					ApplyTopicInfo infor=(ApplyTopicInfo) v.getTag(R.id.button);
    					ViewHolder holder=(ViewHolder) v.getTag(R.id.avatar);
    					type="2";
    					acceptApply(infor,type);	
    					index=position;
    					holder.button.setVisibility(View.GONE);
    					holder.textview6.setVisibility(View.VISIBLE);
    					holder.textview6.setText("已接受");
    					notifyDataSetChanged();
    				}
    				
    			});
    			holder.button.setVisibility(View.VISIBLE);
    			holder.textview6.setVisibility(View.GONE);
    		}else{
    			// Decided entries hide the button; textview6 gets the agreed label for checktype
    			// "2" or the refused label for "3".
    			holder.button.setVisibility(View.GONE);
    			holder.textview6.setVisibility(View.VISIBLE);
    			if("2".equals(infor.getChecktype())){
    				holder.textview6.setText("已同意");
    			}
    			if("3".equals(infor.getChecktype())){
    				holder.textview6.setText("已拒绝");
    			}
    			
    		}
    		
    	}

    }
    
    /*查看个人信息*/
    private void setListener(ViewHolder holder,final ApplyTopicInfo infor,final int position){
    	// Tapping the avatar opens the same home page as option 1 of showDialog1, chosen by field
    	// 1 of client_infor; position is not read.
    	holder.avatar.setTag(R.id.avatar, infor);
    	holder.avatar.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ApplyTopicInfo infor=(ApplyTopicInfo) v.getTag(R.id.avatar);//获取topic数据
    			if("1".equals(infor.getClient_infor().split(",")[1])){
    				Intent intent2=new Intent(mContext,MMotherHomePageActivity.class);
    				intent2.putExtra("client_id",infor.getClient_infor().split(",")[0]);
    				intent2.putExtra("keytype","1");
    				mContext.startActivity(intent2);	 
    			}                  
    			if("2".equals(infor.getClient_infor().split(",")[1])){
    				Intent intent2=new Intent(mContext,MDoctorHomePageActivity.class);
    				intent2.putExtra("client_id",infor.getClient_infor().split(",")[0]);
    				intent2.putExtra("keytype","1");
    				mContext.startActivity(intent2);	    			
    			}
    		}
    	});
    	
    }
    
    
    /**
     * Called once per inflated row; afterwards the holder lives in the row's R.id.TAG tag.
     */
    private void findView(ViewHolder holder,View mView){
    	holder.avatar=(ImageView) mView.findViewById(R.id.e_avator);//头像  
    	holder.textview1=(TextView)mView.findViewById(R.id.e_textview1);
    	holder.textview2=(TextView)mView.findViewById(R.id.e_textview2);
    	holder.textview3=(TextView)mView.findViewById(R.id.e_textview3);
    	holder.textview4=(TextView)mView.findViewById(R.id.e_textview4);
    	holder.textview5=(TextView)mView.findViewById(R.id.e_textview5);
    	holder.textview6=(TextView)mView.findViewById(R.id.e_textview6);
    	holder.button=(Button) mView.findViewById(R.id.button);//同意
    }

    
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		ImageView avatar;
		TextView textview1,textview2,textview3;
		TextView textview4;
		TextView textview5;
		TextView textview6;
		Button button;		//同意按钮
	}
	
	

}
