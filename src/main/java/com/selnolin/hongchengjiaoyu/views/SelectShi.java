/*
 * Lists the cities under a province and passes the chosen one on to SelectArea. onCreate shows a
 * progress dialog and starts a worker thread that calls the Location.GetCity service with the
 * "pid" extra. The worker posts its outcome to handler_get, which dismisses the dialog and then
 * either fills list through showData or toasts the server message. Tapping a row stores the city
 * in preferences and its position in index. Depending on the pay, home, school and type launch
 * extras, it then either opens SelectArea for a result, which onActivityResult relays back, or
 * opens it and closes this screen. A NetObsever callback refetches after connectivity returns, but
 * only while no row has been tapped.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.domain.TempCityM;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.NetUtils;
import com.selnolin.share.Params;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectShi extends BaseActivity {
    private ListView lv_City;
    private List<TempCityM> list = new ArrayList<TempCityM>();

    private Activity context;
    private MyAdapter adapter;

    private ProgressDialog pd_get;
    /**
     * Built on the main thread, so handleMessage runs there and may touch views. A what of 0
     * carries the service's info array, 2 carries a message string, and 1 (empty response) only
     * closes the dialog.
     */
    private Handler handler_get = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // getData assigns pd_get before it starts the thread that posts here, so pd_get is set
            // whenever a message arrives.
            if (pd_get.isShowing())
                pd_get.dismiss();

            switch (msg.what) {
                case 0:
                    JSONArray arr = (JSONArray) msg.obj;
                    showData(arr);
                    break;

                case 2:
                    PromptManager.showToast(context, (String) msg.obj);
                    break;

                case 1:
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_select_shi);

        context = this;
        changeTitle("选择城市");

        // init assigns lv_City, which showData needs once the fetch returns.
        init();

        getData();
    }

    /**
     * These flags debounce the observer. net() records one loss, and connect() acts only on the
     * first reconnect after a loss.
     */
    private NetObsever obsever;
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * Example: at start isNet is true, so a reconnect does nothing. After net() clears isNet and
     * isFirst, the next reconnect refetches if type is still 0 and sets isFirst, so further
     * connect events are ignored until net() runs again.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            if (0 == type) {
                getData();
            }

            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * isNoFirst lets only the first of a run of loss events clear isNet and isFirst.
     */
    protected void net() {
        if (!isNoFirst) {
            isNoFirst = true;
            isFirst = false;
            isNet = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the state updates requested in init.
        obsever.stopNetStateUpdate();
    }

    /**
     * Stays 0 until a row is tapped; the click handler sets it to 1, so a later reconnect no
     * longer refetches.
     */
    private int type = 0;

    /**
     * Called from showData after each successful parse.
     */
    private void setListener() {
        lv_City.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Keeps the position for onActivityResult, which reads list.get(index).
                type = 1;
                index = arg2;
                Intent intent = new Intent(SelectShi.this, SelectArea.class);

                // The chosen id is saved under cecid whichever branch follows.
                PreferencesUtils.putString(SelectShi.this, "cecid", list.get(arg2).getId());
                intent.putExtra("cid", list.get(arg2).getId());
                intent.putExtra("name", list.get(arg2).getName());

                // Extras are checked in the order pay, home, school, then type. The first three
                // wait for SelectArea's result under request code 100; the last forwards and
                // finishes.
                if (getIntent().getIntExtra("pay", -1) != -1) {
                    intent.putExtra("pay", getIntent().getIntExtra("pay", -1));
                    intent.putExtra("cid", list.get(arg2).getId());
                    startActivityForResult(intent, 100);
                } else if (getIntent().getIntExtra("home", -1) == 1) {
                    intent.putExtra("home", 1);
                    intent.putExtra("name", list.get(arg2).getName());
                    intent.putExtra("cid", list.get(arg2).getId());
                    startActivityForResult(intent, 100);
                } else if (getIntent().getStringExtra("school") != null) {
                    // Proceeds only when the school extra equals the saved paddress. paddress then
                    // becomes that value, a space and the city name, e.g. "A" becomes "A B", and
                    // the updated value is passed on. If they differ, the tap opens nothing.
                    String name = PreferencesUtils.getString(SelectShi.this, "paddress");

                    if (getIntent().getStringExtra("school").equals(name)) {
                        PreferencesUtils.putString(SelectShi.this, "paddress",
                                name + " " + list.get(arg2).getName());
                        intent.putExtra("cid", list.get(arg2).getId());
                        intent.putExtra("school", PreferencesUtils.getString(SelectShi.this, "paddress"));
                        startActivityForResult(intent, 100);
                    }

                } else {
                    // For type 1 or 2 the type is passed through, and name becomes the incoming
                    // name with the city name appended, replacing the name set above. Other types
                    // send only cid and the city name.
                    if (getIntent().getIntExtra("type", -1) == 1) {
                        intent.putExtra("type", getIntent().getIntExtra("type", -1));
                        intent.putExtra("name", getIntent().getStringExtra("name") + list.get(arg2).getName());
                    }else if(getIntent().getIntExtra("type", -1) == 2){
                        intent.putExtra("type", getIntent().getIntExtra("type", -1));
                        intent.putExtra("name", getIntent().getStringExtra("name") + list.get(arg2).getName());
                    }
                    // This screen closes, so SelectArea has nothing to report back here.
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Position of the last tapped row. onActivityResult reads list at this position, so list must
     * not be reloaded between the tap and the result.
     */
    private int index;

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // A null result intent, e.g. when SelectArea closes without setting a result, closes this
        // screen too.
        if (arg2 == null) {
            finish();
        } else {
            // Only request 100 with result 101 is relayed; any other result leaves this screen
            // open.
            if (arg0 == 100
                    && arg1 == 101) {
                if (arg2.getIntExtra("address", -1) == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("address", 1);
                    setResult(101, intent);
                    finish();
                } else if(arg2.getIntExtra("home", -1) == 1){
                    Intent intent = new Intent();
                    intent.putExtra("city", list.get(index).getName());
                    // CityName drops the last character of the name, e.g. a four-character name
                    // keeps its first three.
                    Params.CityName = list.get(index).getName().substring(0, list.get(index).getName().length() - 1);
                    intent.putExtra("home", 1);
                    setResult(101, intent);
                    finish();
                }else {
                    // shiname joins the city name and the areaname extra with no separator.
                    Intent intent = new Intent();
                    intent.putExtra("shiname", list.get(index).getName()
                            + arg2.getStringExtra("areaname"));
                    setResult(101, intent);
                    finish();
                }
            }
        }
    }
    private void init() {
        obsever = new NetObsever(this);
        obsever.requestNetStateUpdate(new NetObsever.NetStateListener() {
            @Override
            public void onConnect() {
                connect();
            }

            @Override
            public void netState() {
                net();
            }
        });

        lv_City = (ListView) findViewById(R.id.select_shi_list);
    }

    /**
     * Each call creates a new dialog and replaces pd_get. The pid extra must be a decimal integer
     * string; a missing or non-numeric value throws inside the try and ends as message 2.
     */
    private void getData() {
        pd_get = new ProgressDialog(this);
        pd_get.setMessage("获取数据中...");
        pd_get.setCanceledOnTouchOutside(false);
        pd_get.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("service", "Location.GetCity");
                    params.put("pid", Integer.valueOf(getIntent().getStringExtra("pid")));
                    String jsonStr = NetUtils.sendByGet(HttpIp.Ip_Base, params);

                    Log.i("Shi", jsonStr);

                    // An empty body sends 1, which only dismisses the dialog and leaves the list
                    // unchanged.
                    if (TextUtils.isEmpty(jsonStr)) {
                        handler_get.sendEmptyMessage(1);
                    } else {
                        // Expects a top-level object with a data object holding code. Code "0"
                        // hands data.info to the handler; any other code hands over data.msg.
                        JSONObject job = new JSONObject(jsonStr)
                                .getJSONObject("data");

                        if (job.getString("code").toString().equals("0")) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = job.getJSONArray("info");
                            handler_get.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = job.getString("msg");
                            handler_get.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from network or JSON, sends 2 without a message object.
                    handler_get.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Rows replace the earlier ones, so a second fetch after a reconnect lists each city once.
     * A parse error partway through keeps the rows added so far but sets no adapter or listener.
     */
    protected void showData(JSONArray arr) {
        try {
            list.clear();
            for (int i = 0; i < arr.length(); i++) {
                TempCityM cityM = new TempCityM();

                cityM.setId(arr.getJSONObject(i).getString("id").toString());
                cityM.setName(arr.getJSONObject(i).getString("name").toString());

                list.add(cityM);
            }

            adapter = new MyAdapter();
            lv_City.setAdapter(adapter);

            setListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads list directly, so a redraw shows whatever list currently holds. showData installs a
     * new adapter after each reload.
     */
    private class MyAdapter extends BaseAdapter {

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
            // Recycled rows reuse the holder kept in their tag. New rows are inflated without a
            // parent and tagged.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.select_city_item, null);
                holder.tv_City = (TextView) convertView
                        .findViewById(R.id.select_shi_name);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            holder.tv_City.setText(list.get(position).getName());

            return convertView;
        }

        class ViewHolder {
            TextView tv_City;
        }
    }
}
