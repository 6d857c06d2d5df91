/*
 * Fetches the logged-in user's homepage record and shows four patient counters from it, each of
 * which opens the service screen when tapped. onCreate sets the layout and sends the request,
 * findView and setListener bind the counters, and the reply reaches callBackForServerSuccess,
 * which copies counts from the first returned User into the text views. The Activity captured in
 * onCreate is reused for navigation in onClick.
 */
package net.belrirel.doctor.expert.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

public class EInfluenceFragment extends EBaseFragment implements View.OnClickListener{


    private Activity activity;
    private TextView tv_title;
    private TextView tv_patient_count;
    private TextView tv_24;
    private TextView tv_online;
    private TextView tv_zhenhou;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for onClick, which casts it to MainActivity, so the fragment must be hosted by that
        // activity.
        activity = getActivity();
        setContentView(R.layout.e_fragment_influence);
        super.onCreate(savedInstanceState);
        // Runs from onCreate rather than onResume, so the counters are fetched once per fragment
        // creation and not refreshed on return.
        getInfor();
    }



    @Override
    public void onResume() {
        super.onResume();
    }



    private void getInfor() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Token and id both come from the cached user, so a user must already be stored in
        // SysCache before this fragment is created.
        params.put("token", SysCache.getUser().getToken());
        params.put("keytype", "1");
        params.put("keyid", SysCache.getUser().getId());
        RequestInformation information = RequestInformation.GET_HOMEPAGE;
        getDataFromServer(
                new XtomNetTask(information.getTaskID(), information
                        .getUrlPath(), params) {

                    @Override
                    public Object parse(JSONObject jsonObject)
                            throws DataParseException {
                        // The reply is wrapped in an MResult whose objects are each built by the
                        // User JSON constructor; the first of them feeds the counters.
                        return new MResult<User>(jsonObject) {

                            @Override
                            public User parse(JSONObject jsonObject)
                                    throws DataParseException {
                                return new User(jsonObject);
                            }
                        };

                    }
                });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_patient_count = (TextView) rootView.findViewById(R.id.tv_patient_num);
        tv_24 = (TextView) rootView.findViewById(R.id.tv_24);
        tv_online = (TextView) rootView.findViewById(R.id.tv_online);
        tv_zhenhou = (TextView) rootView.findViewById(R.id.tv_zhenhou);
    }

    @Override
    protected void setListener() {
        tv_title.setText("患者");
        // All four counters share this fragment as their listener.
        for (View counter : new View[] { tv_patient_count, tv_24, tv_online, tv_zhenhou }) counter.setOnClickListener(this);

    }

    @Override
    protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
        switch (netTask.getId()){

            // Only GET_HOMEPAGE updates the counters; results from any other task are
            // ignored.
            case TaskConstant.GET_HOMEPAGE:
                MResult<User> base = (MResult)result;
                base.getObjects().get(0);
                if(base!=null){
                    // The mapping is positional: tv_24 shows the question count, tv_online the
                    // service count and tv_zhenhou the track count.
                    tv_patient_count.setText(base.getObjects().get(0).getPatientcount());
                    tv_zhenhou.setText(base.getObjects().get(0).getPatienttrack_count());
                    tv_online.setText(base.getObjects().get(0).getPatientservice_count());
                    tv_24.setText(base.getObjects().get(0).getPatientquestion_count());
                }
                break;
            default:
                break;
        }



    }

    @Override
    protected void callAfterDataBack(XtomNetTask netTask) {

    }

    @Override
    protected void callBeforeDataBack(XtomNetTask netTask) {

    }

    /**
     * Failures are not handled here, so the counters keep whatever text the layout gives them.
     */
    @Override
    protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {

    }

    /**
     * The clicked view is not inspected; every counter opens EServiceFragment with no extra
     * arguments.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) activity).toogleFragment(EServiceFragment.class, null);
    }
}
