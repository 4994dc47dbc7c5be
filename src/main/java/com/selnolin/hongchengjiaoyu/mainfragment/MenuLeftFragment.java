/*
 * Builds the left sliding-menu panel: a header with the saved user's avatar, nickname and points,
 * and a two-page ViewPager whose first page lists exam types and whose second lists the courses of
 * the chosen type. Login state is read from PreferencesUtils keys such as "id", "logo" and
 * "nickname" when the view is built and again on every onStart. All three network requests share
 * one NoHttp RequestQueue and go through MyOnResponseListener, which dispatches on the what code
 * and shows MyDialog while a request runs. Picking a type stores tid and loads its courses;
 * picking a course writes the choice to preferences, opens HintActivity and closes the menu.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.GradeData;
import com.selnolin.domain.TestTypeM;
import com.selnolin.domain.UserQian;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.hongchengjiaoyu.views.HintActivity;
import com.selnolin.hongchengjiaoyu.views.Login;
import com.selnolin.hongchengjiaoyu.views.MainActivity;
import com.selnolin.hongchengjiaoyu.views.MineIntegral;
import com.selnolin.hongchengjiaoyu.views.PersonalInformation;
import com.selnolin.hongchengjiaoyu.views.SlidingmenuBaseActivity;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.whh.view.CircularImage;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {

    private TextView tv_login, tv_kemu, fragment_center_tv_nicheng, tv_jifen;
    private CircularImage fragment_center_iv_photo; // 用户头像
    private ViewPager vp_left;

    /**
     * The pages that MyMainAdapter serves, in order: index 0 is the exam-type list, index 1 the
     * course list.
     */
    private ArrayList<ListView> basePagers;

    private ListView listView1;
    private ListView listView2;
    private ChooseTypeAdapter adapter;
    private CouseAdapter adapter1;
    /**
     * Parallel arrays rebuilt by showData on every successful type response: entry i holds the
     * name and the id of listType item i.
     */
    private String[] str;
    private String[] inte;

    private RelativeLayout rl_choose_type_exam, rl_choose_type_exam_current;
    private ImageView iv_choose_type_icon;
    private TextView tv_choose_type_exam_current;
    SlidingmenuBaseActivity context;
    /**
     * Id of the exam type last tapped on page one. It starts as "0", is sent as the tid query
     * parameter by getData, and is copied into preferences when a course is picked.
     */
    public String tid = "0";
    private View mView;

    /**
     * Backing list of ChooseTypeAdapter. showData clears and refills it in place, so the adapter
     * keeps the same list reference and notifyDataSetChanged is enough.
     */
    private List<TestTypeM.TypeData> listType = new ArrayList<TestTypeM.TypeData>();
    private TestTypeM testTypeData;

    /**
     * Backing list of CouseAdapter, refilled in place by showData1 in the same way.
     */
    private List<GradeData.GradeInfo> list = new ArrayList<GradeData.GradeInfo>();// 年级
    private GradeData data;
    private ProgressDialog pd_get;
    private boolean isNet = true;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    /**
     * Request codes passed to requestQueue.add. The shared listener reads them back as what to
     * tell the responses apart, so each must be distinct.
     */
    private static final int GET_DATA = 1;
    private static final int INITDATA = 2;
    private static final int GETINTEGRAL = 0;
    public int position;
    private int index;

    private List<UserQian> list_User = new ArrayList<UserQian>();
    private String[] textStr, intStr;
    /**
     * Holds the "data" object of the latest points response.
     */
    JSONObject job_In;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first because it inflates mView and finds the TextViews and ListViews that
        // the response handlers later write to.
        initView(inflater, container);

        // The queue and the dialog must exist before any request is added, because the listener's
        // onStart shows myDialog as soon as a request begins.
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(getActivity());
        // The points request is sent here whether or not an id is saved. onStart sends it again
        // when the user is logged in.
        getIntegral();

        // Loads the exam types for page one. Their response goes to showData through the INITDATA
        // case.
        initdata();

        return mView;
    }

    @Override
    public void onStart() {
        // onStart runs after onCreateView and each time the fragment comes back into view, so
        // returning from Login or PersonalInformation refreshes the header from preferences.
        super.onStart();
        // A non-empty saved "id" is this file's test for a logged-in user.
        if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
            getIntegral();
            if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "logo"))) {
                // The avatar URL is HttpIp.ImgPath followed by the saved logo path. moren_2 is
                // shown while loading and on error; with no logo, center_zl_img is used.
                Glide.with(getActivity()).load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo")).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(fragment_center_iv_photo);
            } else {
                fragment_center_iv_photo.setImageResource(R.drawable.center_zl_img);
            }
            fragment_center_tv_nicheng.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "nickname"))) {
                fragment_center_tv_nicheng.setText(PreferencesUtils.getString(getActivity(), "nickname"));
            } else {
                fragment_center_tv_nicheng.setText("还未设置昵称");
            }
        } else {
            // In the logged-out branch a saved logo is still shown, but the points label is reset
            // to 0 and list_User is emptied.
            if (!TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "logo"))) {
                Glide.with(getActivity()).load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo")).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(fragment_center_iv_photo);
            } else {
                fragment_center_iv_photo.setImageResource(R.drawable.center_zl_img);
            }
            fragment_center_tv_nicheng.setText("请先登录账号");
            tv_login.setVisibility(View.VISIBLE);
            tv_jifen.setText("我的积分：0");
            list_User.clear();
        }
    }

    /**
     * The URL carries service=User.userCurrentIntegral and uid set to the saved id.
     * REQUEST_NETWORK_FAILED_READ_CACHE falls back to the cached reply when the network request
     * fails, and the reply reaches showIntegralData through the GETINTEGRAL case.
     */
    private void getIntegral() {
        Request<String> inforequest = NoHttp.createStringRequest(HttpIp.WIp_Base + "service=User.userCurrentIntegral&uid=" + PreferencesUtils.getString(getActivity(), "id"));
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GETINTEGRAL, inforequest, onResponseListener);
    }

    /**
     * Takes the "info" object of a points reply. If it has no "integral" key, the JSONException is
     * caught and logged and the label keeps its old text.
     */
    protected void showIntegralData(JSONObject arr) {
        try {
            tv_jifen.setText("我的积分："+arr.getString("integral"));
            Log.i("显示我的积分", arr.getString("integral"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates left_menu without attaching it to container; onCreateView returns it as the
     * fragment's view.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.left_menu, container, false);
        fragment_center_iv_photo = (CircularImage) mView.findViewById(R.id.fragment_center_iv_photo); // 头像
        tv_login = (TextView) mView.findViewById(R.id.tv_login);
        tv_kemu = (TextView) mView.findViewById(R.id.tv_kemu);
        fragment_center_tv_nicheng = (TextView) mView.findViewById(R.id.fragment_center_tv_nicheng);// 昵称
        tv_jifen = (TextView) mView.findViewById(R.id.tv_jifen);// 积分
        // A logged-out user starts at 0 points until onStart or a reply updates the label.
        if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
            tv_jifen.setText("我的积分：0");
        }
        vp_left = (ViewPager) mView.findViewById(R.id.vp_left);// 年级viewpager
        vp_left.setBackgroundResource(R.drawable.app_02);

        fragment_center_iv_photo.setOnClickListener(this);
        fragment_center_tv_nicheng.setOnClickListener(this);

        // Both page lists are created in code rather than inflated, with a 1-pixel white divider
        // and a transparent selector.
        listView1 = new ListView(getActivity());
        listView1.setDivider(new ColorDrawable(Color.WHITE));
        listView1.setDividerHeight(1);
        listView1.setSelector(R.color.transparent);

        listView2 = new ListView(getActivity());
        listView2.setDivider(new ColorDrawable(Color.WHITE));
        listView2.setDividerHeight(1);
        listView2.setSelector(R.color.transparent);

        basePagers = new ArrayList<ListView>();
        basePagers.add(listView1);
        basePagers.add(listView2);

        // The pager adapter is set only after both lists are in basePagers, because its getCount
        // and instantiateItem read that list.
        vp_left.setAdapter(new MyMainAdapter());
        tv_jifen.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_kemu.setOnClickListener(this);

        if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "logo"))) {
            fragment_center_iv_photo.setImageResource(R.drawable.center_zl_img);
        } else {
            Glide.with(getActivity()).load(HttpIp.ImgPath + PreferencesUtils.getString(getActivity(), "logo")).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren_2).placeholder(R.drawable.moren_2).into(fragment_center_iv_photo);
        }

        // 点击考试类型时
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a type stores its id, smoothly pages forward by one (from page 0 to page
                // 1), shows the tapped row's current marker and requests that type's courses. For
                // example, tapping a row whose id is "5" sends tid=5.
                MenuLeftFragment.this.tid = listType.get(position).getId();
                vp_left.setCurrentItem(vp_left.getCurrentItem() + 1, true);
                view.findViewById(R.id.rl_choose_type_exam_current).setVisibility(View.VISIBLE);
                getData();
            }
        });

        // 点击课程时
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's index. The lines below save tid and the course id under
                // both "gid" and "cegid", the course name under both "gradename_id" and
                // "gradeName_noid", and set both flags true.
                index = position;
                PreferencesUtils.putString(getActivity(), "tid", tid);
                PreferencesUtils.putString(getActivity(), "gid", list.get(position).getId());
                PreferencesUtils.putString(getActivity(), "cegid", list.get(position).getId());
                PreferencesUtils.putString(getActivity(), "gradename_id", list.get(position).getName());
                PreferencesUtils.putString(getActivity(), "gradeName_noid", list.get(position).getName());
                PreferencesUtils.putBoolean(getActivity(), "isJieBie", true);
                PreferencesUtils.putBoolean(getActivity(), "isLeiXing", true);
                // Sets result code 101 with extra first=1 on the hosting activity before
                // HintActivity starts.
                Intent data = new Intent(getActivity(), MainActivity.class);
                data.putExtra("first", 1);
                getActivity().setResult(101, data);
                startActivity(new Intent(getActivity(), HintActivity.class));
                // This assumes the hosting activity is a MainActivity; toggle closes the sliding
                // menu.
                MainActivity mActivity = (MainActivity) getActivity();
                mActivity.toggle();
            }
        });

    }

    /**
     * Copies the parsed types into listType. The adapter is created and attached on the first call
     * and only notified on later calls.
     */
    protected void showData() {
        if (testTypeData != null) {
            listType.clear();
            listType.addAll(testTypeData.getInfo());
        }
        if (adapter == null) {
            adapter = new ChooseTypeAdapter();
            listView1.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Both arrays are sized to the current type count; with 3 types, each gets length 3.
        inte = new String[testTypeData.getInfo().size()];
        str = new String[testTypeData.getInfo().size()];

        for (int i = 0; i < testTypeData.getInfo().size(); i++) {
            str[i] = testTypeData.getInfo().get(i).getT_name();
            inte[i] = testTypeData.getInfo().get(i).getId().toString();
        }

    }

    /**
     * Same pattern for courses. If data is null, the previous course list stays as it is.
     */
    protected void showData1() {

        if (data != null) {
            list.clear();
            list.addAll(data.getInfo());
        }

        if (adapter1 == null) {
            adapter1 = new CouseAdapter();
            listView2.setAdapter(adapter1);
        } else {
            adapter1.notifyDataSetChanged();
        }
    }

    /**
     * Requests every exam type with service=Test.GetType under code INITDATA.
     */
    private void initdata() {
        Request<String> inforequest = NoHttp.createStringRequest(HttpIp.WIp_Base + "service=Test.GetType");
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(INITDATA, inforequest, onResponseListener);
    }

    /**
     * Requests the courses of the type in tid with service=Test.GetSubject under code GET_DATA.
     */
    private void getData() {
        Request<String> inforequest = NoHttp.createStringRequest(HttpIp.WIp_Base + "service=Test.GetSubject&tid=" + tid);
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);

    }

    @Override
    public void onClick(View v) {
        // Each case first checks for a saved id and sends a logged-out user to Login.
        switch (v.getId()) {
            case R.id.fragment_center_iv_photo: // 头像时
                if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(), Login.class));
                } else {
                    startActivity(new Intent(getActivity(), PersonalInformation.class));
                }
                break;
            case R.id.fragment_center_tv_nicheng:// 昵称
                if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(), Login.class));
                } else {
                    startActivity(new Intent(getActivity(), PersonalInformation.class));
                }

                break;
            // A logged-out tap on the login label opens Login and also finishes the hosting
            // activity; a logged-in tap only hides the label.
            case R.id.tv_login:// 登陆
                if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(), Login.class));
                    getActivity().finish();
                } else {
                    tv_login.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_jifen:// 积分
                if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(), Login.class));
                } else {
                    startActivity(new Intent(getActivity(), MineIntegral.class));
                }
                break;
            // The subject label reloads the types, reattaches the type adapter and jumps back to
            // page 0 without animation.
            case R.id.tv_kemu:// 科目
                if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "id"))) {
                    startActivity(new Intent(getActivity(), Login.class));
                } else {
                    initdata();
                    if (adapter != null)
                        listView1.setAdapter(adapter);
                    vp_left.setCurrentItem(0);
                }
                break;
        }

    }

    /**
     * Lists the entries of listType using choose_type_exam_item_layout rows; each item id is its
     * position.
     */
    public class ChooseTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listType.size();
        }

        @Override
        public Object getItem(int position) {
            return listType.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when needed; every row, recycled or new, is bound on each
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_type_exam_item_layout, null);
            }
                // These are fragment fields, so each bound row overwrites the references
                // held from earlier rows.
                rl_choose_type_exam = (RelativeLayout) convertView.findViewById(R.id.rl_choose_type_exam);
                iv_choose_type_icon = (ImageView) convertView.findViewById(R.id.iv_choose_type_icon);
                tv_choose_type_exam_current = (TextView) convertView.findViewById(R.id.tv_choose_type_exam_current);
                rl_choose_type_exam_current = (RelativeLayout) convertView.findViewById(R.id.rl_choose_type_exam_current);
                int left_tid = 0;

                Log.e("TAG", "tid" + left_tid);
                if (listType.size() > 0) {
                    if (position == -1)
                        rl_choose_type_exam_current.setVisibility(View.VISIBLE);
                    else
                        rl_choose_type_exam_current.setVisibility(View.GONE);
                }

                // The row shows the type's t_name, and its icon is loaded from HttpIp.ImgPath plus
                // t_logo, with moren_icon as placeholder and error image.
                tv_choose_type_exam_current.setText(listType.get(position).getT_name());
                Glide.with(getActivity()).load(HttpIp.ImgPath + listType.get(position).getT_logo()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .error(R.drawable.moren_icon).placeholder(R.drawable.moren_icon).into(iv_choose_type_icon);

            return convertView;
        }
    }

    /**
     * Lists the courses in list using item_couse rows; each item id is its position.
     */
    public class CouseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_couse, null);
            }
            iv_choose_type_icon = (ImageView) convertView.findViewById(R.id.iv_choose_type_icon);
            rl_choose_type_exam_current = (RelativeLayout) convertView.findViewById(R.id.rl_choose_type_exam_current);

            // As in ChooseTypeAdapter, name and icon are rebound on every call, so recycled rows
            // show the current item.
            String left_tid = PreferencesUtils.getString(getActivity(), "gid");
            Log.e("TAG", "tid" + left_tid);
            if (listType.size() > 0) {
                if ("left_tid-1".equals("position"))
                    rl_choose_type_exam_current.setVisibility(View.VISIBLE);
                else
                    rl_choose_type_exam_current.setVisibility(View.GONE);
            }
            // The course name goes to tv_couse, and the icon is loaded from the course's logo path
            // with the same placeholder and error image as the type rows.
            TextView tv_Name = (TextView) convertView.findViewById(R.id.tv_couse);
            tv_Name.setText(list.get(position).getName());
            Glide.with(getActivity()).load(HttpIp.ImgPath + list.get(position).getLogo()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .error(R.drawable.moren_icon).placeholder(R.drawable.moren_icon).into(iv_choose_type_icon);

            return convertView;
        }

    }

    /**
     * Serves the two ListViews in basePagers as pages. destroyItem removes a page's view from the
     * pager container.
     */
    private class MyMainAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page's ListView to the container and returns its getRootView() as the page
            // key. isViewFromObject matches a view to that key by identity.
            ListView view = basePagers.get(position);
            View rootView = view.getRootView();
            container.addView(view);
            return rootView;
        }

        @Override
        public int getCount() {
            return basePagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Cancels pending requests and stops the queue so that no replies are handled after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    /**
     * A single listener class serves all three request types and switches on what to route each
     * reply.
     */
    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            // The dialog appears when any request starts and is dismissed in onFinish.
            myDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            // A reply with a null body is ignored, and the dialog is still dismissed in onFinish.
            if (response.get() != null) {
                switch (what) {
                    // Course reply: the "data" object must carry code "0" to be parsed into
                    // GradeData and shown. Any other code shows the server's msg as a toast, and a
                    // parse error is only logged.
                    case GET_DATA:
                        try {
                            JSONObject job = new JSONObject(response.get()).getJSONObject("data");
                            if (job.getString("code").equals("0")) {
                                Gson gson = new Gson();
                                data = gson.fromJson(new JSONObject(response.get()).getJSONObject("data").toString(), GradeData.class);
                            }
                            if (job.getString("code").equals("0")) {
                                showData1();
                            } else {
                                PromptManager.showToast(getActivity(), job.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Type reply: the whole "data" object is parsed into TestTypeM, and its code
                    // decides between showData and a toast of msg. Any exception, including parse
                    // errors, is only logged.
                    case INITDATA://考试类型的请求
                        Gson gson = new Gson();
                        try {
                            testTypeData = gson.fromJson(new JSONObject(response.get()).getJSONObject("data").toString(), TestTypeM.class);

                            if (testTypeData.getCode().equals("0")) {
                                showData();
                            } else {
                                PromptManager.showToast(getActivity(), testTypeData.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Points reply: on code "0", the nested "info" object is passed to
                    // showIntegralData; otherwise msg is shown as a toast.
                    case GETINTEGRAL:
                        try {
                            job_In = new JSONObject(response.get()).getJSONObject("data");
                            if (job_In.getString("code").toString().equals("0")) {
                                showIntegralData(job_In.getJSONObject("info"));
                            } else {
                                PromptManager.showToast(MenuLeftFragment.this.getActivity(), job_In.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }

        /**
         * A failed request shows no message; onFinish still dismisses the dialog.
         */
        @Override
        public void onFailed(int what, Response<String> response) {

        }

        /**
         * Runs after success or failure, so the dialog opened in onStart is closed either way.
         */
        @Override
        public void onFinish(int what) {
            if (myDialog.isShowing() && myDialog != null) {
                myDialog.dismiss();
            }
        }

    }

}
