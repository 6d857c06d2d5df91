/*
 * Builds the pages of a ViewPager, each a pull-to-refresh list that fetches its data from the
 * server the first time the page becomes current. instantiateItem inflates a page and gives it its
 * own XtomNetWorker, an OnStartListener that builds and sends requests, and an
 * OnTaskExecuteListener that puts results into the page's list. setPrimaryItem starts the first
 * load: "near" pages first go through onLocationListener, which stores coordinates on the cached
 * user, saves the position and then refreshes, while other pages refresh at once. Per-page Params
 * pick the request, and the paging counter lives in OnStartListener but is rolled back by
 * OnTaskExecuteListener when a load fails.
 */
package net.belrirel.doctor.mother.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.NetTaskExecuteListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.GroupTypeCityAdapter;
import net.belrirel.doctor.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.GroupType_Hospital;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorActivity;
import net.belrirel.doctor.mother.model.entity.GroupType_Disease;
import net.belrirel.doctor.mother.model.entity.HospitalInfo;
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

public class MDoctorPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    /**
     * One entry per page, indexed by the pager position in getCount, setPrimaryItem and
     * instantiateItem; a null list yields zero pages.
     */
    private ArrayList<Params> paramsList;
    //搜索条件参数
    private String keyid = "0";

    /**
     * The activity is used later for inflating, toasts, locating and creating net workers, so it
     * must outlive the adapter's pages.
     */
    public MDoctorPagerAdapter(MDoctorActivity mediactorActivity, ArrayList<Params> paramsList) {
        this.mActivity = mediactorActivity;
        this.paramsList = paramsList;
    }

    @Override
    public int getCount() {
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    /**
     * Page views are left in the container, which instantiateItem depends on when it looks a page
     * up by child index.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        //页面首次成为当前页时开始加载数据
        Params params = paramsList.get(position);
        // The flag makes the automatic load happen once per page; returning to a page later does
        // not reload it, only a user pull does.
        if (params.isFirstSetPrimary) {
            if (params.isNear) {
                //如果页面为附近时，让其定位后获取数据
                XtomLocation xtomLocation = new XtomLocation(mActivity);
                // object is the view returned by instantiateItem for this position, so its refresh
                // layout already carries an OnStartListener.
                View view = (View) object;
                RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
                onLocationListener listener = new onLocationListener(refreshLoadmoreLayout);
                xtomLocation.setOnLocationListener(listener);
                // Locating runs asynchronously; the refresh is started from onLocationListener
                // once a location, or the fallback, arrives.
                xtomLocation.getLoaction();
            } else {
                //其余页面，直接开始刷新
                View view = (View) object;
                RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
                // Calls the OnStartListener installed in instantiateItem, so the page must have
                // been instantiated before it becomes primary.
                refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
            }
            // Cleared right after starting, so further setPrimaryItem calls for the same page do
            // not send the request again.
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //要实现不重用，因此更换每次更换item，且直接使用position去拿childView，拿到null就添加，否则啥都不做
        View view = container.getChildAt(position);
        // The child at index position is taken as this page's view, which holds only while pages
        // are added in ascending position order and none is removed; for example pages 0 and 1
        // occupy children 0 and 1, and page 2 is then missing and gets appended as child 2.
        if (view == null) {
            View view1 = null;
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Positions 0 and 1 use one layout, positions 2 and above another; both must contain
            // the refresh layout, list and progress bar ids read below.
            if (position > 1) {
                view1 = inflater.inflate(R.layout.pageritem_rllistview_progress2, null);
            } else {
                view1 = inflater.inflate(R.layout.pageritem_rllistview_progress, null);
            }

            RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view1.findViewById(R.id.refreshLoadmoreLayout);

            Params params = paramsList.get(position);

            // Each page gets its own worker and listener, so results land only in the list of the
            // page that asked for them.
            XtomNetWorker netWorker = new XtomNetWorker(mActivity);
            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(view1, params));
            // 下拉刷新监听器
            refreshLoadmoreLayout.setOnStartListener(new OnStartListener(params, netWorker));
            //非附近页面不能上拉加载更多
            if (!params.isNear) {
                // Near pages keep load-more available; their refresh result later turns it on or
                // off depending on the page size.
                refreshLoadmoreLayout.setLoadmoreable(false);
            }

            // addView appends, so the new child index equals position as long as the
            // ascending-order rule above holds.
            container.addView(view1);
            view = view1;
        }
        return view;
    }

    /**
     * Per-page settings: isFirstSetPrimary starts true and is cleared after the first load, isNear
     * selects the location-based doctor list, and keytype either selects the other list kind or is
     * sent with the near request.
     */
    public static class Params extends XtomObject {
        boolean isFirstSetPrimary = true;
        boolean isNear;
        String keytype;

        public Params(boolean isNear, String keytype) {
            this.isNear = isNear;
            this.keytype = keytype;
        }
    }

    /**
     * 处理各页面的请求结果
     */
    private class OnTaskExecuteListener extends NetTaskExecuteListener {
        /**
         * Cleared and refilled in place on refresh and appended to on load, then the adapter is
         * notified, so this list object is never replaced.
         */
        private ArrayList<User> users = new ArrayList<>();
        private ArrayList<GroupType_Disease> deptList = new ArrayList<>();
        private ArrayList<GroupType_Disease> groups_disease = new ArrayList<>();
        private ArrayList<GroupType_Disease> diseases = new ArrayList<>();
        private ArrayList<HospitalInfo> cityList = new ArrayList<>();
        private ArrayList<GroupType_Hospital> citys = new ArrayList<>();

        private ListView listView;
        private ProgressBar progressBar;
        private LinearLayout linearlayout;
        private XtomRefreshLoadmoreLayout layout;
        private TextView content;
        private String[] strings;
        private Params params;

        private MDoctorAdapter adapter;
        private MDepartListAdapter adapter_dept;
        private GroupTypeDiseaseAdapter adapter_disease;
        private GroupTypeCityAdapter adapter_city;
        private GroupHospitalAdapter adapter_hospital;

        private OnTaskExecuteListener(View view, Params params) {
            // The list is found inside the refresh layout; the progress bar is a sibling in the
            // page view.
            layout = (XtomRefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            listView = (ListView) layout.findViewById(R.id.listview);
            this.params = params;
        }

        /**
         * Picks the empty-list message for the page kind; isNear wins over keytype, and a keytype
         * other than "2", "3" or "4" yields null. For example isNear false with keytype "4" gives
         * the friends message.
         */
        private String getEmptyString() {
            String emptyString = null;
            if (params.isNear) {
                emptyString = "您附近\n没有医生哦";
            } else if ("2".equals(params.keytype)) {
                emptyString = "您还没有\n关注医生哦";
            } else if ("3".equals(params.keytype)) {
                emptyString = "您还没有\n医生粉丝哦";
            } else if ("4".equals(params.keytype)) {
                emptyString = "您还没有\n医生好友哦";
            }
            return emptyString;
        }

        private void failed() {
            // Only shows the failure text when nothing was ever loaded; a list that was already
            // filled is left as it is, whichever list the page shows.
            if (listView.getAdapter() == null) {
                adapter = new MDoctorAdapter(mActivity, users, listView, null);
                adapter.setEmptyString("获取数据失败啦");
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
        }

        @Override
        public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
            // Swaps the progress bar for the list layout when a task reaches this callback,
            // whatever its outcome.
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int type) {
            switch (task.getId()) {
                case TaskConstant.E_GET_DR_DEPT:
                case TaskConstant.GET_GROUP_DISEASE:
                case TaskConstant.GET_CASCADE_HOSPITAL:
                case TaskConstant.GET_CLIENT_NEAR:
                    // The list requests give their tasks a description, so these branches apply
                    // to their refresh and load requests, not to savePosition. A failed load asks
                    // for the same page again next time.
                    if ("刷新".equals(task.getDescription())) {
                        layout.refreshFailed();
                        failed();
                    }
                    if ("加载".equals(task.getDescription())) {
                        layout.loadmoreFailed();
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                    }
                    break;
            }
        }

        @Override
        public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
            // Each task id fills its own list and adapter; the near list is the only one that
            // pages.
            switch (task.getId()) {
                case TaskConstant.GET_CLIENT_NEAR:
                    MResult<User> cResult = (MResult<User>) result;
                    ArrayList<User> users = cResult.getObjects();

                    if ("刷新".equals(task.getDescription())) {
                        layout.refreshSuccess();
                        this.users.clear();
                        this.users.addAll(users);
                        //返回的数量不少于每页数量时允许"加载更多"
                        if (users.size() >= SysCache.getSysInfo().getSys_pagesize()) {
                            // For example with a page size of 10, a refresh returning 10 users
                            // enables load-more and one returning 7 disables it.
                            layout.setLoadmoreable(true);
                        } else {
                            layout.setLoadmoreable(false);
                        }
                    }

                    if ("加载".equals(task.getDescription())) {
                        layout.loadmoreSuccess();
                        // An empty page is treated as the end of the data: load-more is turned off
                        // and a toast tells the user.
                        if (users.size() > 0) {
                            this.users.addAll(users);
                        } else {
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(mActivity, "已经到最后啦");
                        }
                    }

                    if (adapter == null) {
                        // Created on the first result only; later results keep the same adapter
                        // and just refresh its empty message and contents.
                        adapter = new MDoctorAdapter(mActivity, this.users, listView, params.isNear ? "" : null);
                        adapter.setEmptyString(getEmptyString());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setEmptyString(getEmptyString());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case TaskConstant.E_GET_DR_DEPT:
                    // The department list always comes from a refresh, so only the refresh layout
                    // state is reported.
                    layout.refreshSuccess();
                    MResult<GroupType_Disease> dResult = (MResult<GroupType_Disease>) result;
                    ArrayList<GroupType_Disease> depts = dResult.getObjects();
                    deptList.clear();
                    deptList.addAll(depts);
                    if (adapter_dept == null) {
                        // This branch sets no empty message, unlike the disease and hospital
                        // branches.
                        adapter_dept = new MDepartListAdapter(mActivity, deptList, "0");
                        listView.setAdapter(adapter_dept);
                    } else {
                        adapter_dept.notifyDataSetChanged();
                    }
                    break;
                case TaskConstant.GET_GROUP_DISEASE:
                    layout.refreshSuccess();
                    MResult<GroupType_Disease> diResult = (MResult<GroupType_Disease>) result;
                    ArrayList<GroupType_Disease> diseases = diResult.getObjects();

                    groups_disease.clear();
                    groups_disease.addAll(diseases);

                    if (adapter_disease == null) {
                        adapter_disease = new GroupTypeDiseaseAdapter(mActivity, groups_disease, "0");
                        adapter_disease.setEmptyString("抱歉\n该分类为空");
                        listView.setAdapter(adapter_disease);
                    } else {
                        adapter_disease.setEmptyString("抱歉\n该分类为空");
                        adapter_disease.notifyDataSetChanged();
                    }
                    // After one successful load the disease page can no longer be pulled to
                    // refresh, so its list stays as first loaded.
                    layout.setRefreshable(false);
                    break;
                case TaskConstant.GET_CASCADE_HOSPITAL:
                    layout.refreshSuccess();
                    MResult<HospitalInfo> cityResult = (MResult<HospitalInfo>) result;
                    ArrayList<HospitalInfo> citys = cityResult.getObjects();

                    cityList.clear();
                    cityList.addAll(citys);


                    if (adapter_hospital == null) {
                        adapter_hospital = new GroupHospitalAdapter(mActivity, cityList);
                        adapter_hospital.setEmptyString("没有医院信息");
                        listView.setAdapter(adapter_hospital);
                    } else {
                        adapter_hospital.setEmptyString("没有医院信息");
                        adapter_hospital.notifyDataSetChanged();
                    }
                    // Same one-time rule for the hospital page; the department and near pages stay
                    // refreshable.
                    layout.setRefreshable(false);
                    break;
            }
        }

        @Override
        public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
            // Server-reported failures are handled exactly like execution failures: refresh shows
            // the failure text if nothing was loaded, load rolls the page counter back.
            switch (task.getId()) {
                case TaskConstant.E_GET_DR_DEPT:
                case TaskConstant.GET_GROUP_DISEASE:
                case TaskConstant.GET_CASCADE_HOSPITAL:
                case TaskConstant.GET_CLIENT_NEAR:
                    if ("刷新".equals(task.getDescription())) {
                        layout.refreshFailed();
                        failed();
                    }
                    if ("加载".equals(task.getDescription())) {
                        layout.loadmoreFailed();
                        ((OnStartListener) layout.getOnStartListener()).current_page--;
                    }
                    break;
            }
        }
    }

    /**
     * 向服务器请求数据
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        private Params params;
        private XtomNetWorker netWorker;
        /**
         * Page index sent with near requests, starting at 0. A refresh resets it to 0, each load
         * adds 1 before sending, and a failed load subtracts 1; for example after a refresh and
         * two loads it is 2, and if the second load fails it returns to 1.
         */
        private Integer current_page = 0;

        private OnStartListener(Params params, XtomNetWorker netWorker) {
            this.params = params;
            this.netWorker = netWorker;
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
            // Reset before the request so a near refresh always asks for page 0.
            current_page = 0;
            if (params.isNear) {
                getDoctorByDistance("刷新");
            } else {
                // The keytype values are distinct, so at most one request is sent; any other
                // keytype sends nothing.
                if ("2".equals(params.keytype)) {
                    getDeptList();
                }
                if ("3".equals(params.keytype)) {
                    getDiseaseList();
                }
                if ("4".equals(params.keytype)) {
                    getHospitalList();
                }
            }
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
            // Only near pages send a load request; other pages have load-more disabled in
            // instantiateItem.
            current_page++;
            if (params.isNear) {
                getDoctorByDistance("加载");
            }
        }

        /**
         * 获取科室列表
         */
        private void getDeptList() {
            HashMap<String, String> params = new HashMap<String, String>();
            // The department request always uses keyid "0", while the disease and hospital
            // requests use the adapter's keyid field.
            params.put("keyid", "0");
            RequestInformation information = RequestInformation.E_GET_DR_DEPT;
            // The description string is what OnTaskExecuteListener compares against to choose the
            // refresh branch, so the two literals must match.
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, "刷新") {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new MResult<GroupType_Disease>(jsonObject) {
                        @Override
                        public GroupType_Disease parse(JSONObject jsonObject) throws DataParseException {
                            return new GroupType_Disease(jsonObject);
                        }
                    };
                }
            };

            netWorker.executeTask(task);
        }

        /**
         * 获取疾病列表
         */
        private void getDiseaseList() {
            HashMap<String, String> params = new HashMap<>();
            // Reads the token from the cached user, so a logged-in user must be in SysCache before
            // this page refreshes.
            params.put("token", SysCache.getUser().getToken());
            params.put("keyid", keyid);
            RequestInformation information = RequestInformation.GET_GROUP_DISEASE;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, "刷新") {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    log_w("jibing-->" + jsonObject);
                    return new MResult<GroupType_Disease>(jsonObject) {
                        @Override
                        public GroupType_Disease parse(JSONObject jsonObject) throws DataParseException {
                            return new GroupType_Disease(jsonObject);
                        }
                    };
                }
            };

            netWorker.executeTask(task);
        }

        /**
         * 获取医院列表
         */
        private void getHospitalList() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("keyid", keyid);
            // The hospital request sends keytype "2" whatever the page's own keytype is.
            params.put("keytype", "2");
            params.put("token", SysCache.getUser().getToken());
            RequestInformation information = RequestInformation.GET_CASCADE_HOSPITAL;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, "刷新") {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    log_w("医院列表--》" + jsonObject);
                    return new MResult<HospitalInfo>(jsonObject) {
                        @Override
                        public HospitalInfo parse(JSONObject jsonObject) throws DataParseException {
                            return new HospitalInfo(jsonObject);
                        }
                    };
                }
            };

            netWorker.executeTask(task);
        }

        /**
         * The same builder serves refresh and load, the description deciding which branch handles
         * the result; lat and lng come from the cached user, which onLocationListener fills before
         * the first refresh.
         */
        private void getDoctorByDistance(String description) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("keytype", this.params.keytype);
            params.put("lng", SysCache.getUser().getLng());
            params.put("lat", SysCache.getUser().getLat());
            // Sent as a decimal string, e.g. page 2 becomes "2".
            params.put("current_page",current_page+"");

            RequestInformation information = RequestInformation.GET_CLIENT_NEAR;
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    log_w("near-->" + jsonObject);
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

        /**
         * Sends the cached user's coordinates; its task id has no case in either switch of
         * OnTaskExecuteListener, so only onPostExecute reacts to its result.
         */
        public void savePosition() {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SysCache.getUser().getToken());
            params.put("lng", SysCache.getUser().getLng());
            params.put("lat", SysCache.getUser().getLat());

            RequestInformation information = RequestInformation.SAVE_POSITION;
            // Built without a description, so none of the description checks apply to this task.
            XtomNetTask task = new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
                @Override
                public Object parse(JSONObject jsonObject) throws DataParseException {
                    return new BaseResult(jsonObject);
                }
            };

            netWorker.executeTask(task);
        }
    }

    /**
     * 定位监听
     */
    private class onLocationListener implements XtomLocation.onLocationListener {

        /**
         * The page's refresh layout, whose OnStartListener was set in instantiateItem and is
         * reused here to save the position and refresh.
         */
        private RefreshLoadmoreLayout layout;

        private onLocationListener(RefreshLoadmoreLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onStartLocation() {
        }

        @Override
        public void onLocationFailed() {
            // Falls back to the XtomLocation.JiNan coordinates, index 0 taken as latitude and
            // index 1 as longitude, then continues through the success path.
            SysCache.getUser().setLat(String.valueOf(XtomLocation.JiNan[0]));
            SysCache.getUser().setLng(String.valueOf(XtomLocation.JiNan[1]));
            onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
        }

        @Override
        public void onLoactionSuccess(Double lng, Double lat) {
            // Closes the shared process dialog before the page starts its own refresh.
            XtomProcessDialog.cancel();
            SysCache.getUser().setLat(String.valueOf(lat));
            SysCache.getUser().setLng(String.valueOf(lng));
            // The cast holds because instantiateItem always installs this adapter's
            // OnStartListener on the page layout.
            OnStartListener listener = (OnStartListener) layout.getOnStartListener();
            // The position is sent before the refresh, and both read the coordinates stored just
            // above, so the stores must come first.
            listener.savePosition();
            layout.getOnStartListener().onStartRefresh(layout);
        }
    }
}
