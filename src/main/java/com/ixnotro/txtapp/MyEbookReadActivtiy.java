/*
 * Hosts the book reader and picks one of two page views from the saved effect setting. Mode 0 sets
 * a layout, builds a MySlideTextShow, routes touches through a GestureDetector bound to it, and
 * loads the file shortly afterwards. Mode 1 hands the activity to MyPaperTextShow and loads the
 * file at once. The file path, book id, book name and chapter list all come from the starting
 * intent. Back ends the activity.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.MineEBookXqActivity;

import java.util.ArrayList;

/**
 * 网文阅读界面
 * 
 *
 */
public class MyEbookReadActivtiy extends Activity {
	private boolean fromShortcut = false;				//用于判断是否从阅读记录为入口的一个布尔量
	
	private DrawerLayout mDrawerlayout;
	private String pathName;
	private String book_name;
	private String bookId;
	private String string;
	private String muluPath;
	private BookPageService bookPageService;
	private PopupWindow topPopuWindow , bottomPopuWindow;
	private View customView;
	private View view;
	private View ll_ebook_bottom;
	private Button btn_ebook_back;
	private Button btn_mulu_note;
	private ArrayList<String> listExtra;
	private BookDAO bookDAO;
	private ProgressDialog dialog;
	private ListView mListView;
	private int screenWidth ;
	private int screenHeigh ;
	private float x;
	private float y;
	private EbookBackgroundDialog backgroundDialog;
	
	private EbookLightDialog lightDialog;
	private EbookFontSizeDialog fontSizeDialog;
	
	//在这里控制翻页效果,0:滑动 ，1:翻页
	//If it's 0,the page model will be SlideTextShow;If it's 1,the page model will be PaperTextShow
	private int pageMode = 1;
	private int type_path = 1;
	
	private MyPaperTextShow myPaperTextShow;
	private MySlideTextShow mySlideTextShow;

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        // SetupShared is initialized with the application before its effect number is read on the
        // next line.
        SetupShared.initSetupShared(getApplication());
		// The saved effect number replaces the field's default of 1, and a value other than 0 or 1
		// leaves the screen without any page view.
		pageMode = SetupShared.getEffectNum();
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		//获取书籍路径
		Intent intent = getIntent();
        pathName = intent.getStringExtra("aaa");
        book_name = intent.getStringExtra("book_name");
        bookId = intent.getStringExtra("book_id");
        // getExtras() must not be null here, and the chapter list is read under "booklist", as
        // EbookMuLuActivity sends it.
        listExtra =intent.getExtras().getStringArrayList("booklist");
        Log.i("MyEbookReadActivtiy", pathName);
        Log.i("MyEbookReadActivtiy", book_name);
        Log.i("MyEbookReadActivtiy", bookId);
        Log.i("MyEbookReadActivtiy", listExtra+"");
        init(pathName);
	}
    
    private void init(final String filePath){
    	/**
    	 * 下面主要是针对翻页效果的分别设置
    	 * 使用第一种控件类似于滑页效果；使用第二种可以模拟仿纸式翻页的效果
    	 */
    	switch (pageMode) {
		case 0:
			//设置阅读界面布局文件，改变阅读页面效果
			setContentView(R.layout.ebook_read_content_layout);
			
			//设置并初始化阅读页面
			mySlideTextShow = new MySlideTextShow(MyEbookReadActivtiy.this,bookId,
					book_name, pathName, listExtra);
			mySlideTextShow.init();
			//坚听手势，判断屏幕接触事件
			detector = new GestureDetector(getBaseContext(), mySlideTextShow);
			
			//延迟加载书籍
			mySlideTextShow.getViewFlipper().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// This is posted on the flipper's queue with a 300 ms delay, so loading
					// happens after onCreate has returned.
					mySlideTextShow.loadBook(filePath);
				}
			}, 300);
			break;
		case 1:
			//主要是仿纸式翻页的效果出现在这里
			myPaperTextShow = new MyPaperTextShow(MyEbookReadActivtiy.this);
			// Paper mode sets no content view here and loads synchronously inside onCreate.
			myPaperTextShow.loadBook(filePath);
			break;
		default:
			break;
		}
    }
    
    
    /**
     * Only assigned in mode 0, and stays null otherwise.
     */
    private GestureDetector detector ; 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mode check keeps touches away from detector, which is null outside mode 0.
		if(pageMode == 0){
			return detector.onTouchEvent(event); 
		}else{
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 返回按键的监听事件，如果从阅读记录进入，则返回的时候打开MineEBookXqActivity
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  // Back on key-down finishes the reader; other keys go to the default handling.
	  if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) { 
		  if(fromShortcut)		//从阅读记录进入阅读界面的时候执行下面的语句
		  {
			  Intent newIntent = new Intent(getBaseContext(),MineEBookXqActivity.class);
			  startActivity(newIntent);
		  }
	    // Returning true consumes the key, so the default back handling does not also run.
	    finish(); 
		return true;
	} else {
		return super.onKeyDown(keyCode, event);
	 }

}
}
