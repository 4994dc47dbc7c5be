/*
 * Shows the signed-in user's e-books in a grid and opens a detail screen for the tapped book.
 * onCreate creates the request queue and dialog, then init wires the network observer and the grid
 * click handler, and only after that does getData queue a NoHttp string request for the user's
 * list. The response listener shows the dialog while the request runs. It parses the "data" object
 * into EBookData with Gson, and on code "0" showData copies the books into the shared list and
 * binds a new adapter. A tap flattens that book's chapters into "catalog;url" strings and sends
 * them, with the book's fields, to MineEBookXqActivity. When the network returns after a loss, the
 * list is fetched again while checktype is 0, and onDestroy stops the observer and the queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selnolin.domain.EBookData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.hongchengjiaoyu.utils.MyDialog;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.selnolin.utils.PromptManager;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PullToRefreshLayout;

import org.json.JSONObject;

/***
 * 我的电子书界面
 *
 */
public class MineEBook extends BaseActivity{
    /**
     * Tag passed as "what" to requestQueue.add and matched again in onSucceed's switch, so the
     * listener can tell which request answered.
     */
    private static final int GET_DATA = 0;
    private RequestQueue requestQueue;
    private MyDialog myDialog;
    /**
     * Reset to 0 on every onStart; connect() only fetches the list again while it is 0.
     */
    private int checktype = 0;
    private boolean isFirstIn = true;
    private GridView lv_EBook;
    private MineEBookAdapter adapter;
    private EBookData data;
    private PullToRefreshLayout ptrl;
    private RelativeLayout loadmore_view;
    /**
     * Reused across taps and cleared on each click; each entry has the form "catalog;url".
     */
    ArrayList<String> booklist = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mine_ebook);
        changeTitle("我的电子书");
        requestQueue = NoHttp.newRequestQueue();
        myDialog = new MyDialog(this);

        back();
        init();
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checktype = 0;
    }

    //=======================================================网络状态变化=============================================================

    private NetObsever obsever;
    /**
     * These three flags make one loss and one reconnect act once each: net() sets isNet false, and
     * connect() then fetches once and sets isFirst, so later duplicate connect reports do nothing
     * until another loss.
     */
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;

    /**
     * Acts only after a loss recorded by net(). Example: a loss leads to net(), giving isNet=false
     * and isFirst=false; the next onConnect fetches the list and sets isFirst=true and isNet=true;
     * a second onConnect then fails the check and is ignored.
     */
    protected void connect() {
        if (!isNet && !isFirst) {
            if(checktype == 0){
                getData();
            }
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

    /**
     * The first loss report flips the flags; repeated loss reports are ignored until connect()
     * clears isNoFirst.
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
        // obsever is created in init(), which onCreate always calls, so it is non-null here.
        obsever.stopNetStateUpdate();
        // Pending requests are cancelled before the queue itself is stopped.
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    //=======================================================网络状态变化=============================================================

    /**
     * 初始化控件
     */
    private void init() {

        // The observer calls connect() when the network returns and net() when it is lost.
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

        lv_EBook = (GridView) findViewById(R.id.activity_mine_message_list);
        lv_EBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Without this clear, chapters from earlier taps would pile up in the shared field
            	// and be sent with the new book.
            	booklist.clear();
            	for (int i = 0; i < list.get(position).getBook_list().size(); i++) {
            		// The detail screen splits these strings on ";", with index 0 as the chapter
            		// name and index 1 as the URL path. Example: catalog "Ch1" and url "/a.txt"
            		// give "Ch1;/a.txt".
            		booklist.add(list.get(position).getBook_list().get(i).getCatalog()+";"+list.get(position).getBook_list().get(i).getCatalogurl());
            		Log.i("电子书章节名称",list.get(position).getBook_list().get(i).getCatalog());
            		Log.i("电子书章节txt",list.get(position).getBook_list().get(i).getCatalogurl());
            		Log.i("电子书章节",list.get(position).getBook_list().get(i).getCatalogurl());
				}
                Intent intent = new Intent(MineEBook.this,MineEBookXqActivity.class);
                intent.putExtra("book_name", list.get(position).getBook_name());
                intent.putExtra("book_picture", list.get(position).getBook_picture());
                intent.putExtra("book_desc", list.get(position).getEbook_desc());
                intent.putExtra("author", list.get(position).getAuthor());
                intent.putExtra("filelink", list.get(position).getFilelink());
                intent.putExtra("book_id", list.get(position).getId());
                // The chapter count, which the detail screen shows as "章数".
                intent.putExtra("jie", list.get(position).getBook_list().size());
                intent.putStringArrayListExtra("book_list", booklist);
                Log.i("下载链接",""+list.get(position).getFilelink());
                Log.i("电子书文件链接", ""+booklist.toString());
                startActivity(intent);
            }
        });
    }


    // 获取我的电子书列表
    private void getData() {
        // The user id read from preferences under "id" is appended to the query string.
        String infoUrl = HttpIp.WIp_Base + "service=Ebook.ebookList&" + "uid=" + PreferencesUtils.getString(MineEBook.this,"id");
        Request<String> inforequest = NoHttp.createStringRequest(infoUrl);
        // Tries the network first and falls back to the cached response only when the network
        // request fails.
        inforequest.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        MyOnResponseListener onResponseListener = new MyOnResponseListener();
        requestQueue.add(GET_DATA, inforequest, onResponseListener);
    }

    class MyOnResponseListener extends SimpleResponseListener<String> {
        @Override
        public void onStart(int what) {
            super.onStart(what);
            // Shown here and dismissed in onFinish, which runs after success or failure.
            myDialog.show();
        }

        /**
         * 成功回调
         */
        @Override
        public void onSucceed(int what, Response<String> response) {
            // An empty body is ignored, so the grid keeps whatever it showed before.
            if (!TextUtils.isEmpty(response.get())) {
                switch (what) {
                    case GET_DATA:
                        Gson gson = new Gson();
                        try {
                            // Only the "data" object is mapped. Malformed JSON, a missing "data"
                            // key or a null code throws, and the catch below only prints it, so
                            // the list stays unchanged.
                            data = gson.fromJson(new JSONObject(response.get()).getJSONObject("data").toString(), EBookData.class);
                            // The code is compared as the string "0"; any other code shows the
                            // server's message as a toast.
                            if (data.getCode().toString().equals("0")) {
                                showData();
                            } else {
                                PromptManager.showToast(MineEBook.this, data.getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }


        /**
         * 失败回调
         */
        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
            // The dialog is dismissed only if it exists and is still showing.
            if (myDialog != null && myDialog.isShowing())
                myDialog.dismiss();
        }
    }

    /**
     * This one list object is shared by showData, the click handler and the adapter, which keeps
     * the same reference.
     */
    private List<EBookData.EBookInfo> list = new ArrayList<EBookData.EBookInfo>();

    protected void showData() {
        // Clearing before addAll replaces the contents rather than appending, and a fresh adapter
        // is bound on each successful load.
        list.clear();
        list.addAll(data.getInfo());
        adapter = new MineEBookAdapter(MineEBook.this, list);
        lv_EBook.setAdapter(adapter);
    }

    // 自定义适配器
    public class MineEBookAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Context context;
        /**
         * 数据源
         */
        private List<EBookData.EBookInfo> list;
        private LayoutInflater inflater;

        public MineEBookAdapter(Context context, List<EBookData.EBookInfo> list) {
            this.context = context;
            // Keeps the caller's list reference, so changes to the activity's list are what this
            // adapter reads.
            this.list = list;
            this.inflater = LayoutInflater.from(context);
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
            // Row ids are just positions, not book ids.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates and builds a holder only for new rows; recycled views reuse the holder
            // stored in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_mine_dianzishu, null);
                MineEBookAdapter.ViewHolder holder = new MineEBookAdapter.ViewHolder();
                holder.tv_BookName = (TextView) view.findViewById(R.id.mine_ebook_tv_title);
                holder.tv_Content =  (TextView) view.findViewById(R.id.mine_ebook_tv_content);
                holder.tv_Teacher = (TextView) view.findViewById(R.id.mine_ebook_tv_teacher);
                holder.iv_Picture = (ImageView) view.findViewById(R.id.mine_ebook_iv);
                view.setTag(holder);
            }
            // Every call rebinds all fields, so a recycled row shows the current item and not the
            // one it held before.
            MineEBookAdapter.ViewHolder holder = (MineEBookAdapter.ViewHolder) view.getTag();
            holder.tv_BookName.setText(list.get(position).getBook_name());
            holder.tv_Content.setText(list.get(position).getEbook_desc());
            holder.tv_Teacher.setText(list.get(position).getAuthor());
            // The image URL is HttpIp.ImgPath plus the book's picture path, and the same default
            // drawable is used while loading and on error.
            Glide.with(MineEBook.this)
                    .load(HttpIp.ImgPath + list.get(position).getBook_picture())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .error(R.drawable.ebook_moren)
                    .placeholder(R.drawable.ebook_moren)
                    .into(holder.iv_Picture);
            return view;
        }

        class ViewHolder {
            TextView tv_BookName;
            TextView tv_Content;
            TextView tv_Teacher;
            ImageView iv_Picture;
        }
    }
}
