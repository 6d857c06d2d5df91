/*
 * Hosts the expert's main screen. It swaps between EEServiceFragment and EPatientFragment inside
 * content_fragment1 from the title buttons, and opens MChatMessageActivity from the messages
 * button. On creation it registers a receiver for the "net.belrirel.doctor.msg" broadcast, whose
 * extras drive the unread badge, then requests the homepage for the cached user and shows the
 * service page. The receiver stays registered from onCreate until onDestroy. The server callbacks
 * are empty, so the parsed homepage result is not used in this class.
 */
package net.belrirel.doctor.expert.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MChatMessageActivity;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class EServiceFragment extends EBaseFragment implements View.OnClickListener
{
    private Button button_title_left, button_title_right,button_title_messages;
    private Activity activity;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * The badge view found by findView.
     */
    private TextView tv_msg;
    /**
     * Copied from the broadcast extras; of these, only count is used, and it decides whether the
     * badge is shown.
     */
    private int zixun, active, notice, newblog, apply, replay, count;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Kept so that onDestroy unregisters the receiver on the same activity it was registered
        // with.
        activity = getActivity();
        this.setContentView(R.layout.e_fragment_service);
        super.onCreate(savedInstanceState);
        mFilter = new IntentFilter("net.belrirel.doctor.msg");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handleEvent(intent);
            }
        };
        activity.registerReceiver(mReceiver, mFilter);// 注册广播接收器
        getInfor();

        // The service page is the first page shown.
        toogleFragment(EEServiceFragment.class, null);
    }

    private void handleEvent(Intent intent)
    {
        String action = intent.getAction();
        if ("net.belrirel.doctor.msg".equals(action))
        {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt yields 0 for any key the broadcast did not send, so a missing "count"
            // hides the badge.
            zixun = bundle.getInt("zixun");
            active = bundle.getInt("active");
            notice = bundle.getInt("notice");
            newblog = bundle.getInt("newblog");
            apply = bundle.getInt("apply");
            replay = bundle.getInt("replay");
            count = bundle.getInt("count");

            setMessageCount(count);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 获取主页信息
     */
    private void getInfor()
    {

        // Requires a user in SysCache, because both the token and keyid come from it; keytype is
        // sent as "1".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SysCache.getUser().getToken());
        params.put("keytype", "1");
        params.put("keyid", SysCache.getUser().getId());
        RequestInformation information = RequestInformation.GET_HOMEPAGE;
        this.getDataFromServer(new XtomNetTask(information.getTaskID(),
                information.getUrlPath(), params)
        {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException
            {
                // The response is wrapped in MResult, with each item built through the
                // User(JSONObject) constructor.
                return new MResult<User>(jsonObject)
                {
                    @Override
                    public User parse(JSONObject obj)
                            throws DataParseException
                    {
                        return new User(obj);
                    }
                };
            }

        });

    }

    @Override
    protected void callBackForServerSuccess(XtomNetTask netTask,
            BaseResult result)
    {

    }

    @Override
    protected void callBackForServerFailed(XtomNetTask netTask,
            BaseResult result)
    {

    }

    @Override
    protected void findView()
    {

        button_title_left = (Button) rootView
                .findViewById(R.id.button_title_left);
        button_title_right = (Button) rootView
                .findViewById(R.id.button_title_right);
        button_title_messages = (Button) rootView
                .findViewById(R.id.button_title_messages);
        tv_msg = (TextView) rootView.findViewById(R.id.main_message_count);
    }

    /**
     * The badge is shown only for a count above 0; a count of 0 or less hides it. If the badge
     * view has not been found yet, the method only logs.
     */
    public void setMessageCount(int count)
    {
        Log.w("msg-->", count + "");
        if (tv_msg != null)
        {
            Log.w("msg-->", "tv_msg!=null");
            if (count > 0)
            {
                tv_msg.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_msg.setVisibility(View.GONE);
            }

        }
        else
        {
            Log.w("msg-->", "tv_msg==null");
        }
    }

    @Override
    protected void setListener()
    {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        button_title_messages.setOnClickListener(this);	
    }

    @Override
    protected void callBeforeDataBack(XtomNetTask netTask)
    {

    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask)
    {

    }

    /**
     * Fragment之间的跳转
     * 
     * @param cls
     *            跳转Fragment的类
     * @param bundle
     *            传到目标Fragment的值
     */
    public void toogleFragment(Class<? extends Fragment> cls, Bundle bundle)
    {
        // The tag is the class name, so the child manager holds at most one instance per class.
        // Example: the first right-button tap creates an EPatientFragment with doctor_id, and
        // later taps find it by tag and only show it, so a later bundle is ignored.
        FragmentManager fm = getChildFragmentManager();
        String tag = cls.getName();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment f = fm.findFragmentByTag(tag);
        if (f == null)
        {
            try
            {
                f = cls.newInstance();
                f.setArguments(bundle);
                transaction.add(R.id.content_fragment1, f, tag);
            }
            catch (Exception e)
            {
                
            }
        }

        // Lists fragments already in the manager; every one except the target is hidden, so only
        // one page is visible.
        List<Fragment> fs = fm.getFragments();
        if (fs != null)
        {
            for (Fragment fa : fs)
            {
                if (!fa.equals(f))
                    transaction.hide(fa);
            }
        }
        transaction.show(f);
        // commit schedules the transaction to run later on the main thread rather than applying it
        // at once.
        transaction.commit();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_title_left:// 切换到服务页
            	toogleFragment(EEServiceFragment.class, null);
                break;
            case R.id.button_title_right:// 切换到患者页
                Bundle bundle = new Bundle();
                // Supplies the "doctor_id" that EPatientFragment reads from its arguments in
                // onCreate.
                bundle.putString("doctor_id", SysCache.getUser().getId());
                toogleFragment(EPatientFragment.class, bundle);
                break;
            case R.id.button_title_messages:
                // Logs a Umeng analytics event before opening the chat list; the case then falls
                // through to default, which only breaks.
                MobclickAgent.onEvent(activity, "Massage");
                Intent it = new Intent(getActivity(), MChatMessageActivity.class);
                getActivity().startActivity(it);
            default:
                break;
        }   
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
       
        // Pairs with the registerReceiver call in onCreate.
        activity.unregisterReceiver(mReceiver);
    }

}
