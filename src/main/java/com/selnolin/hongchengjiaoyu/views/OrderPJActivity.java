/*
 * Screen for submitting a review of an order: a 1–5 star rating, a text limited to 140 characters
 * and up to three images, posted to the server as one map. The list mSelectPath is shared by the
 * grid adapter, the image picker result, the delete buttons and the upload thread. An empty string
 * in that list marks the "add" tile, which is kept last whenever fewer than three images are
 * picked. Submitting validates, shows a progress dialog, posts on a worker thread, then hands a
 * status code to handler_fabu, which dismisses the dialog and either finishes with result 101 or
 * shows an error toast.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.ImageLoader2;
import com.selnolin.utils.NetUtils;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.selnolin.utils.Tools;
import com.whh.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multiimageselector.library.MultiImageSelectorActivity;

import org.json.JSONObject;

public class OrderPJActivity extends BaseActivity implements View.OnClickListener {
    private CustomGridView gridView;
    private ImageView iv_Star_1, iv_Star_2, iv_Star_3, iv_Star_4, iv_Star_5, iv_Add;
    private Button btn_Fa;
    private EditText et_BianJi;

    /**
     * Upper bound enforced by the text watcher. The remaining-count hint uses a literal 140, so
     * both must change together.
     */
    private int num = 140;
    private TextView tv_Toast;
    /**
     * Holds local file paths or remote URLs, plus a "" placeholder for the add tile. The adapter
     * holds this same list instance, so edits here show after notifyDataSetChanged.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    private ArrayList<String> base64 = new ArrayList<String>();
    PictureAdapter adapter;
    private ProgressDialog pd_tijiao;

    private NetObsever obsever;
    /**
     * These three flags make connect() and net() react once per transition. Starting connected,
     * the first disconnect sets isNoFirst and clears isNet, and repeated disconnect callbacks are
     * ignored. The next connect sets isFirst and clears isNoFirst, so the next disconnect is acted
     * on again.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * Starts at 5, so a review sent without touching the stars carries level 5, matching the
     * all-filled star state.
     */
    private int level = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_pingjia);
        changeTitle("订单评价");

        init();
    }

    /**
     * Only acts after a recorded disconnect, and only once until net() runs again.
     */
    protected void connect() {//网络链接上之后
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * The first disconnect after a connection clears isFirst, so the following onConnect is
     * handled.
     */
    protected void net() {//网络断开之后
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is created in init(), which onCreate calls, so it is set by the time the
        // activity is destroyed.
        obsever.stopNetStateUpdate();
    }

    private void init() {
        obsever = new NetObsever(this);
        // Forwards network callbacks to connect() and net(), which only update the flags above.
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            @Override
            public void onConnect() {
                OrderPJActivity.this.connect();
            }

            @Override
            public void netState() {
                OrderPJActivity.this.net();
            }
        });

        iv_Star_1 = (ImageView) findViewById(R.id.dingdanpj_star_1);
        iv_Star_2 = (ImageView) findViewById(R.id.dingdanpj_star_2);
        iv_Star_3 = (ImageView) findViewById(R.id.dingdanpj_star_3);
        iv_Star_4 = (ImageView) findViewById(R.id.dingdanpj_star_4);
        iv_Star_5 = (ImageView) findViewById(R.id.dingdanpj_star_5);

        iv_Add = (ImageView) findViewById(R.id.dingdanpj_img_add);
        gridView = (CustomGridView) findViewById(R.id.griview);
        // Seeds the list with the placeholder so the grid first shows a single add tile.
        mSelectPath.add("");
        adapter = new PictureAdapter(mSelectPath);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Only the placeholder tile opens the picker; taps on tiles that show images do
                // nothing here.
                if (mSelectPath.get(position).equals("")) {
                    int selectedMode = 1;
                    Intent intent = new Intent(OrderPJActivity.this,
                            MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera",
                            true);
                    // 最大可选择图片数量
                    intent.putExtra("max_select_count",
                            3);
                    // 选择模式
                    intent.putExtra("select_count_mode",
                            selectedMode);
                    // 默认选择
                    if (mSelectPath != null && mSelectPath.size() > 1) {
                        ArrayList<String> img_list = new ArrayList<String>();
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            if (!TextUtils.isEmpty(mSelectPath.get(i))) {
                                img_list.add(mSelectPath.get(i));
                            }
                        }
                        intent.putExtra("default_list", img_list);
                    }
                    // 打开MultiImageSelectorActivity
                    startActivityForResult(intent, 2);
                }
            }
        });
        btn_Fa = (Button) findViewById(R.id.dingdanpj_btn);
        et_BianJi = (EditText) findViewById(R.id.dingdanpj_et);
        tv_Toast = (TextView) findViewById(R.id.tv_toast);

        et_BianJi.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = et_BianJi.getSelectionStart();// 选择完之后的开始和结束
                editEnd = et_BianJi.getSelectionEnd();
                // Over num (140) characters, the excess just before the selection end is
                // deleted, or from the start when the cursor is nearer to it. Example: typing a
                // 141st character at the end, with the cursor at 141, removes the range 140 to 141.
                if (s.length() > num) {
                    PromptManager.showToast(OrderPJActivity.this, "你输入的字数已经超出了限制");
                    // Clamped at 0 so the delete range never starts before the text when the
                    // cursor sits near the start.
                    int delStart = Math.max(0, editEnd - (s.length() - num));
                    s.delete(delStart, delStart + s.length() - num);
                    int tempSelection = delStart;
                    // setText runs this watcher again; the text is now at most num long, so that
                    // pass takes the else branch and refreshes the hint.
                    et_BianJi.setText(s);// 删除多余的文字
                    et_BianJi.setSelection(tempSelection);
                } else {
                    tv_Toast.setText("您还可以输入" + (140 - s.length()) + "个字");
                }
            }
        });

        iv_Star_1.setOnClickListener(this);
        iv_Star_2.setOnClickListener(this);
        iv_Star_3.setOnClickListener(this);
        iv_Star_4.setOnClickListener(this);
        iv_Star_5.setOnClickListener(this);
        iv_Add.setOnClickListener(this);

        btn_Fa.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the list with the full selection returned by the picker, then re-adds the add
        // tile if there is room. For example, picking 2 images gives [a, b, ""], while picking 3
        // gives [a, b, c] with no add tile.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // 获取返回的图片列表
            List<String> path = data
                    .getStringArrayListExtra("select_result");
            mSelectPath.clear();
            mSelectPath.addAll(path);

            if (mSelectPath.size() < 3) {
                mSelectPath.add("");
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Each star sets level to its position and shows star_01 on that many stars from the left
        // and star_03 on the rest.
        switch (v.getId()) {
            case R.id.dingdanpj_star_1:
                level = 1;
                iv_Star_1.setImageResource(R.drawable.star_01);
                iv_Star_2.setImageResource(R.drawable.star_03);
                iv_Star_3.setImageResource(R.drawable.star_03);
                iv_Star_4.setImageResource(R.drawable.star_03);
                iv_Star_5.setImageResource(R.drawable.star_03);
                break;

            case R.id.dingdanpj_star_2:
                level = 2;
                iv_Star_1.setImageResource(R.drawable.star_01);
                iv_Star_2.setImageResource(R.drawable.star_01);
                iv_Star_3.setImageResource(R.drawable.star_03);
                iv_Star_4.setImageResource(R.drawable.star_03);
                iv_Star_5.setImageResource(R.drawable.star_03);
                break;

            case R.id.dingdanpj_star_3:
                level = 3;
                iv_Star_1.setImageResource(R.drawable.star_01);
                iv_Star_2.setImageResource(R.drawable.star_01);
                iv_Star_3.setImageResource(R.drawable.star_01);
                iv_Star_4.setImageResource(R.drawable.star_03);
                iv_Star_5.setImageResource(R.drawable.star_03);
                break;

            case R.id.dingdanpj_star_4:
                level = 4;
                iv_Star_1.setImageResource(R.drawable.star_01);
                iv_Star_2.setImageResource(R.drawable.star_01);
                iv_Star_3.setImageResource(R.drawable.star_01);
                iv_Star_4.setImageResource(R.drawable.star_01);
                iv_Star_5.setImageResource(R.drawable.star_03);
                break;

            case R.id.dingdanpj_star_5:
                level = 5;
                iv_Star_1.setImageResource(R.drawable.star_01);
                iv_Star_2.setImageResource(R.drawable.star_01);
                iv_Star_3.setImageResource(R.drawable.star_01);
                iv_Star_4.setImageResource(R.drawable.star_01);
                iv_Star_5.setImageResource(R.drawable.star_01);
                break;

            case R.id.dingdanpj_btn:
                fabiao();
                break;
        }
    }

    /**
     * Checks the rating and the text on the UI thread, then does all network and encoding work on
     * a new thread so the UI is not blocked.
     */
    private void fabiao() {
        if (level == 0) {
            PromptManager.showToast(OrderPJActivity.this, "您还没有选择星级");
        } else if (TextUtils.isEmpty(et_BianJi.getText().toString())) {
            PromptManager.showToast(OrderPJActivity.this, "请输入评价内容");
        } else {
            pd_tijiao = new ProgressDialog(OrderPJActivity.this);
            pd_tijiao.setMessage("提交中...");
            pd_tijiao.setCanceledOnTouchOutside(false);
            pd_tijiao.show();

            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        // Integer.valueOf throws on a missing or non-numeric id. The catch below
                        // turns that into message 1, the retry toast.
                        map.put("uid", Integer.valueOf(PreferencesUtils.getString(OrderPJActivity.this, "id")));
                        map.put("sid", Integer.valueOf(getIntent().getStringExtra("id")));
                        map.put("type", 0);
                        map.put("orderid", getIntent().getStringExtra("orderid"));
                        map.put("content", et_BianJi.getText().toString());
                        map.put("level", level);

                        // Because the placeholder is always last, a "" at index 0 means no images
                        // are picked, and "logo" is left out.
                        if (!mSelectPath.get(0).equals("")) {
                            StringBuffer buffer = new StringBuffer();
                            // Goes through every entry and skips the placeholder. Entries
                            // containing "http" are passed through Tools.readStream and followed
                            // by ","; local paths become a base64 PNG data URI followed by "!".
                            // For two local images the result is
                            // "data:image/png;base64,A!data:image/png;base64,B" once the last
                            // separator is dropped.
                            for (int i = 1; i <= mSelectPath.size(); i++) {
                                if (!TextUtils.isEmpty(mSelectPath.get(i - 1))) {
                                    String imgUrl = mSelectPath.get(i - 1);
                                    if (imgUrl.contains("http")) {
                                        buffer.append(Tools.readStream(imgUrl));
                                        buffer.append(",");
                                    } else {
                                        buffer.append("data:image/png;base64," + Tools.bitmapToBase64(imgUrl));
                                        buffer.append("!");
                                    }
                                }
                            }
                            // Drops the trailing separator. The buffer is non-empty here because
                            // index 0 held a real image.
                            buffer.delete(buffer.length() - 1, buffer.length());
                            map.put("logo", buffer);
                        }

                        Log.i("params", "" + map);
                        // An empty reply maps to 1. Otherwise the code inside the "data" object
                        // selects 0 for "0" and 2 for anything else. A reply that is not JSON, or
                        // lacks those keys, throws and also yields 1.
                        String string = NetUtils.sendByClientPost(HttpIp.order_Pj, map);
                        Log.i("data", string);
                        if (TextUtils.isEmpty(string)) {
                            handler_fabu.sendEmptyMessage(1);
                        } else {
                            JSONObject obj_Data = new JSONObject(string);
                            obj_Data = obj_Data.getJSONObject("data");
                            if (obj_Data.getString("code").toString().equals("0")) {
                                handler_fabu.sendEmptyMessage(0);
                            } else {
                                handler_fabu.sendEmptyMessage(2);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler_fabu.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread, where the dialog and
     * toasts can be touched. The dialog is dismissed before any case, so it closes on every
     * outcome.
     */
    Handler handler_fabu = new Handler() {
        public void handleMessage(android.os.Message msg) {
            pd_tijiao.dismiss();
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    // Returns the caller's "index" extra, defaulting to -1, with result code 101,
                    // so the caller can tell which order was reviewed.
                    intent.putExtra("index", getIntent().getIntExtra("index", -1));
                    setResult(101, intent);
                    PromptManager.showToast(OrderPJActivity.this, "发表成功");
                    finish();
                    break;

                case 1:
                    Toast.makeText(OrderPJActivity.this, "发表失败，请重试", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(OrderPJActivity.this, "用户已评价", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Shows one tile per list entry. The placeholder entry becomes the add tile, and image tiles
     * get a delete button that edits the shared list directly.
     */
    public class PictureAdapter extends BaseAdapter {
        private List<String> list;
        private ImageLoader2 imageloader;

        public PictureAdapter(List<String> list) {
            this.list = list;
            imageloader = ImageLoader2.getInstance(3,
                    ImageLoader2.Type.LIFO);
        }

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

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so no image or visibility
            // state carries over from a recycled row.
            View view = getLayoutInflater().inflate(R.layout.item_img, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_pic_item_img);
            ImageView del = (ImageView) view.findViewById(R.id.iv_pic_item_del);
            // The placeholder shows pj_img with its delete button hidden. Remote URLs load through
            // Glide, with moren_2 as placeholder and error image. Local paths load through
            // imageloader with the delete button shown.
            if (list.get(position).equals("")) {
                iv.setImageResource(R.drawable.pj_img);
                del.setVisibility(View.GONE);
            } else {
                String u = list.get(position);
                if (u.contains("http")) {
                    Glide.with(OrderPJActivity.this)
                            .load(u)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .error(R.drawable.moren_2)
                            .placeholder(R.drawable.moren_2)
                            .into(iv);

                } else {
                    imageloader.loadImage(list.get(position), iv);
                    del.setVisibility(View.VISIBLE);
                }
            }

            // Removes the tapped entry by its captured position, strips any placeholder, then
            // appends exactly one. For example, [a, b, ""] with a deleted becomes [b, ""], and [a,
            // b, c] with b deleted becomes [a, c, ""], so the add tile comes back once there is
            // room.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPath.remove(position);

                    for (int i = 0; i < mSelectPath.size(); i++) {
                        if (mSelectPath.get(i).equals("")) {
                            mSelectPath.remove(i);
                        }
                    }

                    mSelectPath.add("");
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
