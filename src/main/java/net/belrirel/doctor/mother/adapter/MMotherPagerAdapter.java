/*
 * Builds the pages of a ViewPager, each listing other users fetched from the server under one
 * Params: nearby users by location, or users sharing a keytype value ("24", "27" or "28"). Each
 * page owns a XtomNetWorker whose results go to its OnTaskExecuteListener, while its
 * OnStartListener, attached to the page's refresh layout, sends the requests. The first time a
 * page becomes primary it starts a refresh, after a location lookup for the nearby page. For
 * keytypes 27 and 28 a refresh is a chain: the listener answers an info response by changing
 * Params.flag and keyid and calling onStartRefresh again, until the list request is sent. Location
 * and token are read from the cached user in SysCache.
 */
package net.belrirel.doctor.mother.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.NetTaskExecuteListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.util.XtomLocation;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * The adapter keeps no views of its own; pages stay in the container once added.
 */
public class MMotherPagerAdapter  extends  PagerAdapter{
    private BaseSetFragment mFragment;
    private Activity mActivity;

    /**
     * Per-page request state shared by OnStartListener and OnTaskExecuteListener; flag and keyid
     * are rewritten while the 27 and 28 chains run, so this one object decides which request a
     * refresh sends next.
     */
    public static class Params extends XtomObject {
        String   clienttype;

       /**
        * isNear selects the location-based request; keytype and keyid go into list requests, and
        * clienttype is sent only with the list request.
        */
       public Params(boolean isNear,String keytype,String keyid, String clienttype) {
            this.isNear = isNear;
            this.keytype = keytype;
            this.keyid = keyid;
            this.clienttype = clienttype;

        }
        /**
         * Cleared by setPrimaryItem after the first load, so selecting the page again does not
         * reload it.
         */
        boolean isFirstSetPrimary =true;
        boolean isNear;
         String keytype;
         String keyid; //周围值没有keyid
         /**
          * The 28 chain also sets "2", meaning the doctor info is in and the list request comes
          * next.
          */
         String flag ="0";//0代表请求个人信息中  1代表请求医院或者医生信息中
         /**
          * Taken from the cached user when the Params is built; the requests themselves read the
          * token from SysCache.
          */
         String token = SysCache.getUser().getToken();
    }


    private ArrayList<Params>  paramsList;


    /**
     * The fragment's activity is read once here, so the adapter must be built while the fragment
     * has one; it is used for location, net workers and toasts.
     */
    public MMotherPagerAdapter(BaseSetFragment fragment , ArrayList<Params> paramsList) {
        this.mFragment = fragment;
        this.mActivity = mFragment.getActivity();
        this.paramsList  =  paramsList;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return  paramsList == null ? 0 : paramsList.size();
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)   {
        // ViewPager calls this whenever a page is primary, often repeatedly; the isFirstSetPrimary
        // check makes the first load happen once per Params.
        Params  params = paramsList.get(position);
        if(params.isFirstSetPrimary) { //初始的时候 要选择首页的数据
            // The nearby page first needs coordinates; the location listener stores them and then
            // starts the refresh itself, reaching the OnStartListener through the same layout.
            if (params.isNear) {
                XtomLocation xtomLocation = new XtomLocation(mActivity);
                View view = (View)object;
                RefreshLoadmoreLayout   refreshLoadmoreLayout =  (RefreshLoadmoreLayout)view.findViewById(R.id.refreshLoadmoreLayout);
                xtomLocation.setOnLocationListener(new onLocationListener(refreshLoadmoreLayout));
                xtomLocation.getLoaction();
            }else{
                View view = (View)object;
                RefreshLoadmoreLayout   refreshLoadmoreLayout =  (RefreshLoadmoreLayout)view.findViewById(R.id.refreshLoadmoreLayout);
                // Calls the listener directly, so the first request starts without a pull gesture.
                refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
            }
            // Cleared right after starting, before any result arrives; a failed first load is then
            // left to pull to refresh.
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A child already at this index is returned as is, with its worker and listeners kept;
        // otherwise a page is inflated and wired.
        View view = container.getChildAt(position);
        if(view == null){
            // Inflated without a parent and then added to the container explicitly below.
            view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.pageritem_rllistview_progress1,null);
            RefreshLoadmoreLayout   refreshLoadmoreLayout =  (RefreshLoadmoreLayout)view.findViewById(R.id.refreshLoadmoreLayout);  //拿到刷新控件
            Params  params = paramsList.get(position);
            // One worker per page, so every task's callbacks reach this page's
            // OnTaskExecuteListener and not another page's.
            XtomNetWorker netWorker =  new XtomNetWorker(mActivity);
            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view,params));
            // The start listener is stored on the layout; later code gets it back through
            // getOnStartListener and casts it to OnStartListener to reach current_page and
            // savePosition.
            refreshLoadmoreLayout.setOnStartListener(new OnStartListener(params, netWorker));
            container.addView(view);
        }
        return view;
    }




    /**
     * Bound to one page's refresh layout; on success or failure it leaves coordinates in the
     * cached user and starts that page's refresh.
     */
    private class onLocationListener implements XtomLocation.onLocationListener{

        @Override
        public void onStartLocation() {
        }
        @Override
        public void onLocationFailed() {
            // 定位失败，用的是固定地址
            SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
            // Index 0 of XtomLocation.JiNan is stored as latitude and index 1 as longitude, and
            // the success handler is then called with the same pair in (lng, lat) order, so the
            // nearby request runs with these values.
            SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
            onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
        }
        @Override
        public void onLoactionSuccess(Double lng, Double lat) {
            // The progress dialog is closed before anything else.
            XtomProcessDialog.cancel();
            // Coordinates must be in SysCache before the refresh, because getMotherByDistance and
            // savePosition read lat and lng from there, not from these arguments.
            SysCache.getUser().setLat(String.valueOf(lat));
            SysCache.getUser().setLng(String.valueOf(lng));
            OnStartListener onStartListener = (OnStartListener)refreshLoadmoreLayout.getOnStartListener();
            // savePosition and the refresh go out on the same worker; the position task has no
            // description and an id outside the listener's switches, so only onPostExecute reacts
            // to it.
            onStartListener.savePosition();
            onStartListener.onStartRefresh(refreshLoadmoreLayout);
        }
        private RefreshLoadmoreLayout refreshLoadmoreLayout;

        private onLocationListener(RefreshLoadmoreLayout refreshLoadmoreLayout){
            this.refreshLoadmoreLayout = refreshLoadmoreLayout;
        }
    }




    /**
     * Handles every task result of one page: fills the users list shown by the list adapter, sets
     * the header (headline) views, and drives the 27 and 28 chains forward by rewriting Params and
     * calling onStartRefresh again.
     */
    private class OnTaskExecuteListener extends NetTaskExecuteListener {
        private   XtomRefreshLoadmoreLayout layout;
        /**
         * This same list object is passed to each MMotherReplaceAdapter built for list results and
         * failures, and refreshes clear and refill it in place.
         */
        private   ArrayList<User>    users = new  ArrayList<User>();
        private   Params  params;
        private   ProgressBar progressBar;
        /**
         * Null until the first list result or failure; for 27 and 28 it is replaced on each
         * finished refresh.
         */
        private   MMotherReplaceAdapter adapter;
        private   LinearLayout headline;
        private   TextView textView;
        private   ImageView e_plus;
        private   ImageView renzheng;
        private   ImageView ic_24hdoctor;
        private   TextView e_deptandlevel;
        private  ListView listView;
        /**
         * doctor holds the doctor info of the 28 chain; myInfor holds the own info, whose hospital
         * or doctor id later becomes keyid.
         */
        private  User  doctor;
        private   User  myInfor;
        /**
         * Header views are looked up inside headline and the list inside the refresh layout, so
         * the page layout must nest them that way.
         */
        private OnTaskExecuteListener ( View rlListView,Params params) {
            this.layout =   (XtomRefreshLoadmoreLayout) rlListView.findViewById(R.id.refreshLoadmoreLayout);
            this.progressBar = (ProgressBar) rlListView.findViewById(R.id.progressbar);
            this.headline =(LinearLayout) rlListView.findViewById(R.id.layout);
            this.textView =(TextView)headline.findViewById(R.id.textview);
            this.e_plus = (ImageView)headline.findViewById(R.id.m_imageview_0);
            this.renzheng = (ImageView)headline.findViewById(R.id.m_imageview_1);
            this.ic_24hdoctor = (ImageView)headline.findViewById(R.id.m_imageview_2);
            this.e_deptandlevel =(TextView)headline.findViewById(R.id.m_textview_0);
            this.listView = (ListView)layout.findViewById(R.id.listview);
            this.params = params;
        }


         /**
          * Sets the header for keytype 24 from the cached user's section name and for 27 from the
          * cached user's hospital name, hiding the icons and the second text line in both; other
          * keytypes are left untouched.
          */
         private void init(){
             if("24".equals(params.keytype)){ //同状态值的头部信息
                 textView.setText(SysCache.getUser().getSectionname());
                 e_plus.setVisibility(View.GONE);
                 renzheng.setVisibility(View.GONE);
                 ic_24hdoctor.setVisibility(View.GONE);
                 e_deptandlevel.setVisibility(View.GONE);
             }
             if("27".equals(params.keytype)){  //同一个医院值 的头部信息
                 e_plus.setVisibility(View.GONE);
                 e_plus.setVisibility(View.GONE);
                 renzheng.setVisibility(View.GONE);
                 ic_24hdoctor.setVisibility(View.GONE);
                 e_deptandlevel.setVisibility(View.GONE);
                 // An empty-like name hides the header text instead of showing it blank.
                 if(isNull(SysCache.getUser().getMyhospital_name())){
                    textView.setVisibility(View.GONE);
                 }else{
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(SysCache.getUser().getMyhospital_name());
                 }
             }
         }

         /**
          * Treats null, "", the literal "null" and "无" as empty; e.g. "null" gives true and "0"
          * gives false, which is why callers test "0" separately.
          */
         private boolean isNull(String object){
             if(object == null ||"".equals(object)||"null".equals(object)|| "无".equals(object)){
                 return true;
             }
             return false;
         }

        /**
         * The nearby text wins over any keytype, then 24, 27 and 28 are tested in turn; e.g.
         * isNear false with keytype "28" gives the doctor text, and an unknown keytype gives null.
         */
        private String getEmptyString() {

            return  (params.isNear) ? "您附近\n没有妈咪哦" : "24".equals(params.keytype) ? "您还没有\n同状态的妈咪哦" :
                            ("27".equals(params.keytype)) ? "您没有同\n医院的妈咪" : ("28".equals(params.keytype)) ? "您没有同\n医生的妈咪哦":null;
        }

        /**
         * Only builds an adapter when none exists, so a failed refresh after an earlier success
         * keeps the old list and its empty text.
         */
        private void failed(){
            if(adapter ==null){
                // The last argument is "" for the nearby page and null otherwise.
                adapter = new MMotherReplaceAdapter(mFragment,users, listView, (params.isNear) ?  "":null);
                adapter.setEmptyString("获取数据失败啦");
                listView.setAdapter(adapter);
            }
        }
        /**
         * Hides every header view; used when the own info has no hospital or doctor to list by.
         */
        private void  maneagedata(){
            textView.setVisibility(View.GONE);
            e_plus.setVisibility(View.GONE);
            e_plus.setVisibility(View.GONE);
            renzheng.setVisibility(View.GONE);
            ic_24hdoctor.setVisibility(View.GONE);
            e_deptandlevel.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
        }
        @Override
        public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
            // Runs after every task on this worker, including savePosition and the info requests.
            // The nearby page has no header to show; it is made INVISIBLE, so it keeps its space.
            progressBar.setVisibility(View.GONE);
            if(params.isNear){
                headline.setVisibility(View.INVISIBLE);
                layout.setVisibility(View.VISIBLE);
            }else{
                headline.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                layout.setPadding(0, 0, 0, 0);
            }
        }
        @Override
        public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
            // Task ids 11, 28 and 54 are handled alike. These are task ids, not keytype values. The
            // task description tells a refresh from a load more; a failed load more asks for the
            // same page again next time.
            switch (task.getId()){
                case TaskConstant.GET_INFOR :
                case TaskConstant.GET_CLIENT_LIST :
                case TaskConstant.GET_CLIENT_NEAR :
                    if("刷新".equals(task.getDescription())){
                        layout.refreshFailed();
                        failed();
                    }
                    if("加载".equals(task.getDescription())){
                        layout.loadmoreFailed();
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                    }
                    break;
            }
        }
        @Override
        public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
            switch (task.getId()) {
                case TaskConstant.GET_CLIENT_LIST :
                case TaskConstant.GET_CLIENT_NEAR :
                    MResult<User> cResult = (MResult<User>) result;
                    // The local list shadows the field, which is reached as this.users.
                    ArrayList<User> users = cResult.getObjects();

                    if("刷新".equals(task.getDescription())){
                        layout.refreshSuccess();
                        // A refresh replaces the list content, while a load more below only
                        // appends.
                        this.users.clear();
                        this.users.addAll(users);
                        // Fewer than three results on a refresh turn load more off; e.g. 2 users
                        // gives false, 3 gives true.
                        if (users.size() >= 3) {
                            layout.setLoadmoreable(true);
                        }else{
                            layout.setLoadmoreable(false);
                        }
                    }
                    if("加载".equals(task.getDescription())){
                        layout.loadmoreSuccess();
                        // An empty page ends load more; current_page is not lowered here, unlike
                        // in the failure handlers.
                        if (users.size() > 0) {
                            this.users.addAll(users);
                            adapter.notifyDataSetChanged();
                        } else {
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
                        }
                    }
                    // The nearby and 24 pages keep one adapter: it is created on the first list
                    // result and afterwards only given its empty text and notified.
                    if(params.isNear || "24".equals(params.keytype)){
                        if(adapter ==null){
                            adapter = new MMotherReplaceAdapter(mFragment,this.users, listView, (params.isNear) ? "" :null);
                            adapter.setEmptyString(getEmptyString());
                            listView.setAdapter(adapter);
                        }else{
                            adapter.setEmptyString(getEmptyString());
                            adapter.notifyDataSetChanged();
                        }
                        // init then sets the header from the cached user after each list result of
                        // these pages.
                        init();
                    }
                    // For keytype 27 a finished refresh resets flag to "0" and keeps the hospital id
                    // in keyid for load more. The next refresh therefore starts again with the
                    // info request, which asks by the own user id, instead of reusing the hospital.
                    // A load more keeps the adapter, so the list stays where it was scrolled.
                    if("27".equals(params.keytype) && "刷新".equals(task.getDescription())){  //同医院信息的请求
                        params.flag ="0";
                        params.keyid = myInfor.getMyhospital_id();
                        adapter = new MMotherReplaceAdapter(mFragment,this.users, listView,(params.isNear) ? "" :null);
                        adapter.setEmptyString("您还没有\n同医院的妈咪哦");
                        listView.setAdapter(adapter);
                    }
                    // For keytype 28 a finished refresh also resets flag to "0", with keyid kept
                    // as the doctor id for load more. A pull to refresh then runs the whole chain
                    // again: own info, doctor info, list.
                    if("28".equals(params.keytype) && "刷新".equals(task.getDescription())) {  //同医生信息的请求
                        params.flag ="0";
                        params.keyid = myInfor.getMydoctor_id();
                        adapter = new MMotherReplaceAdapter(mFragment,this.users, listView,(params.isNear) ? "" :null);
                        adapter.setEmptyString("您还没有\n同医生的妈咪哦");
                        listView.setAdapter(adapter);
                     }
                    break;
                case TaskConstant.GET_INFOR:
                    // Only the first user of the result is read; whether it is the own info or the
                    // doctor info depends on keytype and flag.
                    MResult<User> mResult = (MResult<User>) result;
                    User user = mResult.getObjects().get(0);
                    if("27".equals(params.keytype)){ //获取我的信息请求之后
                         myInfor = user;
                        // A hospital id that is empty-like or "0" ends the chain: the refresh is
                        // marked done and the list shows a prompt with no data.
                        if(isNull(myInfor.getMyhospital_id()) || "0".equals(myInfor.getMyhospital_id())){
                            layout.refreshSuccess();
                            adapter = new MMotherReplaceAdapter(mFragment,null, listView,(params.isNear) ? "" :null);
                            adapter.setEmptyString("您没有填写资料,\n请先填写资料哦");
                            listView.setAdapter(adapter);
                            maneagedata(); //隐藏头部布局
                        }else{
                            // flag "1" makes the re-entered onStartRefresh send the list request,
                            // using the hospital id stored in keyid just below.
                            params.flag = "1";
                            init();

                            params.keyid =  myInfor.getMyhospital_id();
                            // The name from the fresh own info replaces the cached one that init
                            // has just set.
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(myInfor.getMyhospital_name());
                            layout.getOnStartListener().onStartRefresh(layout);
                        }
                    }
                    if("28".equals(params.keytype)){  //同一个医生的请求
                    // With flag "0" this response is the own info; with "1" it is the doctor info
                    // requested by keyid.
                    if("0".equals(params.flag)){
                        // The refresh is marked done as soon as the own info arrives, before the
                        // doctor and list requests follow.
                        layout.refreshSuccess();
                        myInfor = user;
                       if(isNull(myInfor.getMydoctor_id()) || "0".equals(myInfor.getMydoctor_id())){
                          adapter = new MMotherReplaceAdapter(mFragment,null, listView,(params.isNear) ? "" :null);
                           adapter.setEmptyString("您没有填写资料,\n请先填写资料哦");
                           listView.setAdapter(adapter);
                           maneagedata();
                       }else{
                        // Example: own info with doctor id "12" sets flag "1" and keyid "12", so
                        // onStartRefresh, seeing a flag other than "2", asks getInfor for info by
                        // keyid "12".
                        params.flag = "1";
                        params.keyid =  myInfor.getMydoctor_id();
                        layout.getOnStartListener().onStartRefresh(layout);
                       }
                     }else if("1".equals(params.flag)){
                        //这里面显示医生信息
                        doctor = user;
                        textView.setVisibility(View.VISIBLE);
                        e_plus.setVisibility(View.VISIBLE);
                        // Each icon shows only when the doctor's flag value is exactly "1".
                        if ("1".equals(doctor.getDoctorflag())) {
                            renzheng.setVisibility(View.VISIBLE);
                        } else {
                            renzheng.setVisibility(View.GONE);
                        }
                        if ("1".equals(doctor.getGroupflag())) {
                            ic_24hdoctor.setVisibility(View.VISIBLE);
                        } else {
                            ic_24hdoctor.setVisibility(View.GONE);
                        }
                        e_deptandlevel.setVisibility(View.VISIBLE);
                        textView.setText(doctor.getNickname());
                        // Department and level are joined with no separator.
                        e_deptandlevel.setText(String.valueOf(doctor.getDoctordept()) + doctor.getDoctorlevel());

                        // flag "2" with keyid set to the doctor id lets onStartRefresh send the
                        // list request; the list result then resets flag to "0".
                        params.flag = "2";
                        params.keyid =  myInfor.getMydoctor_id();
                        layout.getOnStartListener().onStartRefresh(layout);
                     }
                   }
                    break;
            }
        }
        @Override
        public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
            // Server-reported failures of these three tasks are handled the same way as in
            // onExecuteFailed.
            switch (task.getId()) {
                case TaskConstant.GET_INFOR:
                case TaskConstant.GET_CLIENT_LIST:
                case TaskConstant.GET_CLIENT_NEAR :
                    if("刷新".equals(task.getDescription())){
                        layout.refreshFailed();
                        failed();
                    }
                    if("加载".equals(task.getDescription())){
                        layout.loadmoreFailed();
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                    }
                    break;
            }
        }
    }
    /**
     * Sends this page's requests; the refresh layout calls it on pull to refresh and load more,
     * and the adapter code calls onStartRefresh directly to start or continue a chain.
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        private Params      params;
        private XtomNetWorker    netWorker;
        private OnStartListener (Params params,    XtomNetWorker netWorker){
            this.params = params;
            this.netWorker =  netWorker;
        }
        /**
         * Page index sent with each list request: 0 on refresh, one higher on each load more,
         * lowered again by the failure handlers.
         */
        private Integer  current_page = 0;

        private boolean isNull(String object){
            if(object == null ||"".equals(object)||"null".equals(object)|| "无".equals(object)){
                return true;
            }
            return false;
        }
        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
           // Every refresh starts at page 0, including each re-entered step of a chain.
           current_page = 0;
            if(params.isNear ){  //周围值请求
               getMotherByDistance("刷新");
           }else{
                if("24".equals(params.keytype)){ //同一级别值请求
                    getMotherList("刷新");
                }
                // flag "0" asks for the own info first; any other flag goes straight to the list
                // with the keyid already set.
                if("27".equals(params.keytype)){  //同一个医院值请求
                    if("0".equals(params.flag)){
                        getInfor();
                    }else {
                        getMotherList("刷新");
                    }
                }
                if("28".equals(params.keytype)) {  //同一个医生值请求
                    // Any flag other than "2" goes back to the info request. With flag "2" the
                    // list is fetched only when the doctor id her info gave is not empty and not
                    // "0" (the cached user keeps the one she signed in with).
                    if(!"2".equals(params.flag)){
                        // Params.token is renewed here from the cached user, though the request
                        // itself reads the token from SysCache.
                        params.token =  SysCache.getUser().getToken();
                        getInfor();
                    }else if(!isNull(params.keyid) && !"0".equals(params.keyid)){
                        getMotherList("刷新");
                    }
                }
            }
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
               // Raised before the request so the next page is asked for; e.g. the first load more
               // after a refresh sends "1".
               current_page = current_page + 1;
              // Load more for keytypes 24, 27 and 28 always goes to the list request with the
              // current keyid, without the info steps.
              if(params.isNear ){
                  getMotherByDistance("加载");
              }else{
                  getMotherList("加载");
              }
        }
        /**
         * Is a step of a refresh, so a failure ends the refresh like the list request's does.
         */
        private void getInfor(){
            // The local map shadows the Params field, which is reached as this.params.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", SysCache.getUser().getToken());
            // The keytype sent here is fixed and does not come from Params.
            params.put("keytype","1");
            // With flag "0" the own info is asked for; otherwise keyid comes from Params, set by
            // the step before in the 27 and 28 chains.
            params.put("keyid", "0".equals(this.params.flag) ? SysCache.getUser().getId() : this.params.keyid);

            RequestInformation information = RequestInformation.GET_INFOR;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, "刷新") {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    // Each response is parsed into an MResult of User, which the listener reads
                    // through getObjects.
                    return new MResult<User>(jsonObject) {
                        @Override
                        public User parse(JSONObject jsonObject) throws DataParseException {
                            return new User(jsonObject);
                        }
                    };
                }
            };
            netWorker.executeTask(task);
        }
        //刷新周围数据
        private void getMotherByDistance(String action) {
            // The nearby request carries keytype, coordinates and page, but no keyid or
            // clienttype.
            HashMap<String, String> params = new HashMap<>();
            params.put("token",   SysCache.getUser().getToken());
            params.put("keytype", this.params.keytype);
            params.put("lng", SysCache.getUser().getLng());
            params.put("lat", SysCache.getUser().getLat());
            params.put("current_page", current_page.toString());
            RequestInformation information = RequestInformation.GET_CLIENT_NEAR;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, action) {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new MResult<User>(jsonObject) {
                        @Override
                        public User parse(JSONObject jsonObject)
                                throws DataParseException {
                            return new User(jsonObject);
                        }
                    };
                }
            };
            netWorker.executeTask(task);
        }

        //刷新信息列表
        private void getMotherList(String action) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("keytype", this.params.keytype);
            // keyid is whatever the chain left in Params: the hospital id for 27, the doctor id
            // for 28.
            params.put("keyid", this.params.keyid);
            params.put("current_page", current_page.toString());
            params.put("clienttype",this.params.clienttype);

            RequestInformation information = RequestInformation.GET_CLIENT_LIST;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, action) {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new MResult<User>(jsonObject) {
                        @Override
                        public User parse(JSONObject jsonObject) throws DataParseException {
                            return new User(jsonObject);
                        }
                    };
                }
            };
            netWorker.executeTask(task);
        }

        //保存经纬度
        public void savePosition() {
            HashMap<String, String> params = new HashMap<>();
            params.put("token",   SysCache.getUser().getToken());
            params.put("lng", SysCache.getUser().getLng());
            params.put("lat", SysCache.getUser().getLat());

            RequestInformation information = RequestInformation.SAVE_POSITION;
            // Built without a description, so the refresh and load branches of the failure
            // handlers never match it.
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            };
            netWorker.executeTask(task);
        }

 }



}
