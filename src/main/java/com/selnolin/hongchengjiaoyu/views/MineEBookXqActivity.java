/*
 * Shows one e-book's details received from the list screen and, when the start button is pressed,
 * downloads the first chapter's text file and opens the reader. onCreate reads the intent extras
 * into fields and creates the download queue before init, which fills the views from those fields.
 * onClick shows a progress dialog and calls Download only when filelink is non-empty. Download
 * builds the target folder and file name from book_list's first entry and refuses a name that
 * resolves outside the folder. It then queues a NoHttp download, whose listener either starts
 * MyEbookReadActivtiy with the local path and chapter list or shows an error toast. The network
 * observer here only updates state flags, and onDestroy stops it and the download queue.
 */
package com.selnolin.hongchengjiaoyu.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixnotro.txtapp.MyEbookReadActivtiy;
import com.selnolin.domain.EBookData;
import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.receiver.NetObsever;
import com.selnolin.share.HttpIp;
import com.selnolin.utils.PreferencesUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 电子书详情界面
 *
 */
public class MineEBookXqActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * "what" tag for the single download request.
	 */
	private static final int DOWN_TXT = 0;
	/**
	 * TAG
	 */
	private static final String TAG = "Mine";
    
    /**
     * 书籍详情
     */
    private WebView web_about;
    private List<EBookData> listData = new ArrayList<EBookData>();
    private List<EBookData.EBookInfo> listChapter = new ArrayList<EBookData.EBookInfo>();
    private List<EBookData.EBookInfo.EBookList> listBook = new ArrayList<EBookData.EBookInfo.EBookList>();
    private ImageView imv_eb_pic;
	private TextView tv_eb_title,tv_eb_author,tv_eb_jianjie,tv_Zhang;
	private Button btu_eb_startread;
	private Intent in;
	private String book_desc,book_name,book_picture,author,book_id,filelink;
	private String book_url;
	/**
	 * Entries arrive as "name;url" strings built by the list screen.
	 */
	private ArrayList<String> book_list;
	ArrayList<String> pathList;
	ArrayList<String> urlList;
	private int jie;
	private int chapter = 0;
	
    private NetObsever obsever;
    private boolean isNet = true;
    private boolean isNoFirst = false;
    private boolean isFirst = false;
    String res = "";

	/**
	 * Unlike the list screen, a reconnect here only resets the flags and starts no new request.
	 */
	protected void connect() {
        if (!isNet && !isFirst) {
            isFirst = true;
            isNoFirst = false;
            isNet = true;
        }
    }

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
        obsever.stopNetStateUpdate();
        // downloadQueue is created in onCreate before init, so it exists here.
        downloadQueue.cancelAll();
        downloadQueue.stop();
    }

    /**
     * 初始化控件
     */
    public void init() {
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
    	
    	tv_Zhang = (TextView) findViewById(R.id.tv_zhang);
    	// jie and the other extras must be read before init() runs, which is why onCreate reads
    	// the intent first.
    	tv_Zhang.setText("章数："+jie+"章");
    	imv_eb_pic = (ImageView) findViewById(R.id.imv_eb_pic);
        tv_eb_title = (TextView)findViewById(R.id.tv_eb_title);
        tv_eb_title.setText(book_name);
        tv_eb_author = (TextView)findViewById(R.id.tv_eb_author);
        tv_eb_author.setText(author);
        tv_eb_jianjie = (TextView)findViewById(R.id.tv_eb_jianjie);
        // The intro text starts with the author, followed by the description on a new line.
        tv_eb_jianjie.setText(author+"\n" + book_desc);
        Glide.with(this)
        		.load(HttpIp.ImgPath+book_picture)
        		.diskCacheStrategy(DiskCacheStrategy.ALL)
        		.centerCrop()
        		.error(R.drawable.ebook_moren)
        		.placeholder(R.drawable.ebook_moren)
        		.into(imv_eb_pic);
        btu_eb_startread = (Button)findViewById(R.id.btu_eb_startread);
        btu_eb_startread.setOnClickListener(this);
        
    }
    
    // 点击开始阅读设置
  	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btu_eb_startread:
			try {
            	// The dialog is shown before the check, so each path must close it: the empty-link
            	// branch below, Download's early return, or the download listener's finish or
            	// error callback.
            	showProgressDialog("正在加载电子书...");
            	// filelink is only checked for being non-empty; the file actually downloaded comes
            	// from book_list's first entry.
            	if (filelink != null && !filelink.equals("")) {
            		Download();
                } else {
                	Toast.makeText(this, "该文件为空文件", Toast.LENGTH_SHORT).show();
                	if (mpDialog != null) {
            			mpDialog.dismiss();
            		}
                }
			} catch (SQLException e) {
				Log.e(TAG, "list.setOnItemClickListener-> SQLException error",e);
			} catch (Exception e) {
				Log.e(TAG, "list.setOnItemClickListener Exception",e);
			}
			break;
		}		
	}
  	
  	// 显示等待框
    private ProgressDialog mpDialog;
	// 下载
	private String fileName,pathName,path;
	private String urlStr;
	private DownloadQueue downloadQueue;
	public static final String		ENCODING = "UTF-8";
	public void Download(){
		// Files go to a "file" folder under external storage.
		String sdcard = Environment.getExternalStorageDirectory() + "";
		path = "file";
		String fileDir = sdcard + "/" + path;
		// 以第一章的章节名作为文件名
		fileName = book_list.get(0).split(";")[0] + ".txt";
		// A chapter name containing path parts that escape the folder stops the download; the
		// dialog is closed with no toast.
		if (!isInsideDir(new File(fileDir), fileName)) {
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
			return;
		}
		// The full local path; the reader receives it under the key "aaa".
		pathName = sdcard + "/" + path + "/" + fileName;
		// The server base plus the part after ";". Example: "Ch1;/a.txt" gives HttpIp.Ip +
		// "/a.txt".
		String url = HttpIp.Ip
		             + book_list.get(0).split(";")[1];
		DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, fileDir, fileName, true, true);
		downloadQueue.add(DOWN_TXT, downloadRequest, downloadListener);
	}

	/**
	 * Canonical paths resolve ".." and links. The target must begin with the folder path plus a
	 * separator, so the folder itself and look-alike siblings such as "file2" fail. Example: name
	 * "../x.txt" resolves to sdcard/x.txt, which is not under sdcard/file/, so the result is
	 * false. An IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private DownloadListener downloadListener = new DownloadListener() {
        @Override
		public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
        }

        @Override
		public void onProgress(int what, int progress, long fileCount) {
        }

        @Override
		public void onFinish(int what, String filePath) {
        	// The reader gets pathName as computed in Download, not the filePath argument.
        	it = new Intent();
    		it.setClass(MineEBookXqActivity.this, MyEbookReadActivtiy.class);
    		it.putExtra("aaa", pathName);
    		it.putExtra("book_name", book_name);
    		it.putExtra("book_id", book_id);
    		// The whole chapter list is forwarded unchanged, under the key "booklist".
    		it.putStringArrayListExtra("booklist", book_list);
			startActivity(it);
			// Replaces the default transition with a fade.
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out); // 淡入淡出动画
			if (mpDialog != null) {
				mpDialog.dismiss();
			}
        }

        @Override
		public void onDownloadError(int what, Exception exception) {
        	System.out.println("----------下载错误----------"+exception.getMessage());
        	if (mpDialog != null) {
				mpDialog.dismiss();
			}
        	// The error message goes only to standard output; the user sees this generic toast.
        	Toast.makeText(MineEBookXqActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
		public void onCancel(int what) {
        }
    };
	
	public void showProgressDialog(String msg) {
		// Each call creates a new dialog and overwrites the field. Because it is cancelable, the
		// back key can close it while the download keeps running.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式为圆形转条（有大有小样子）
		mpDialog.setMessage(msg);// 设置进度条提示信息
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianzishu_detail);
        changeTitle("详情");
        downloadQueue = NoHttp.newDownloadQueue();
        
        back();
        
        in=getIntent();
        jie = in.getIntExtra("jie", 0);
        book_desc = in.getStringExtra("book_desc");
        book_name = in.getStringExtra("book_name");
        book_picture = in.getStringExtra("book_picture");
        author = in.getStringExtra("author");
        filelink = in.getStringExtra("filelink");
        book_id = in.getStringExtra("book_id");
        book_list = in.getStringArrayListExtra("book_list");
        book_url = "www.ebookserver.example"+filelink;
        init();
        
        if (mpDialog != null) {
			mpDialog.dismiss();
		}
        // Stores "0" under the key "bainse" each time this screen is created.
        PreferencesUtils.putString(MineEBookXqActivity.this, "bainse", 0 + "");
    }

	/**
	 * Holds the reader intent built in the download listener's onFinish.
	 */
	private Intent it;
}
