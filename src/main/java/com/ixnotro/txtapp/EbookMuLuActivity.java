/*
 * Lists a book's chapters and opens the chosen one in MyEbookReadActivtiy. Chapters arrive as the
 * "listBookChapter" string list, where each entry is a name and a URL path joined by ';'. Tapping
 * a row starts a worker thread. That thread downloads the chapter into a text file under external
 * storage, or reuses the file if it already exists. It then starts the reader with the file path,
 * book id, book name and the whole chapter list.
 */
package com.ixnotro.txtapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.BaseActivity;
import com.selnolin.share.HttpIp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class EbookMuLuActivity extends BaseActivity {
	
	private Button btn_mulu_back;
	private TextView tv_mulu_title;
	private String book_name;
	private String bookId;
	private String pathName;
	private String bookname="";
	private EbookMuLuAdapter muluAdapter;
	private ListView lv_ebook_mulu;
	private ArrayList<String> listExtra;
	
	private String muluBook;
	private String path_Name;
	private int downloadCount;
	private String urlStr;
	private String fileName;
	private Intent intent;
	private String path;
	private ProgressDialog mpDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_mulu_layout);
		Intent intent=getIntent();
		bookId = intent.getStringExtra("bookId");
		book_name = intent.getStringExtra("book_name");
		pathName = intent.getStringExtra("pathName");
        // getExtras() must not be null here, and this list drives both the rows and the downloads.
        listExtra = intent.getExtras().getStringArrayList("listBookChapter");
		Log.i("书名标题",""+book_name);
		Log.i("书名目录",""+pathName);
		init();
	}
	private void init() {
		tv_mulu_title = (TextView) findViewById(R.id.tv_mulu_title);
		btn_mulu_back = (Button) findViewById(R.id.btn_mulu_back);
		tv_mulu_title.setText(book_name);
		btn_mulu_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_ebook_mulu = (ListView) findViewById(R.id.lv_ebook_mulu);
		muluAdapter = new EbookMuLuAdapter(this, listExtra);
		lv_ebook_mulu.setAdapter(muluAdapter);
		lv_ebook_mulu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Download returns at once, and the file work and the switch to the reader happen
				// on its own thread.
				Download(position);
				muluAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Shows each chapter entry as one row with only the text before its first ';', while getItem
	 * returns the raw entry.
	 */
	public class EbookMuLuAdapter extends BaseAdapter{
		
		LayoutInflater mlayoutInflate;
		private Context mcontext; 
		private ArrayList<String> list;
		private int position;
		private int check;
		public EbookMuLuAdapter(Context context,ArrayList<String> list) {
			this.list=list;
			this.mcontext=context;
			this.mlayoutInflate=LayoutInflater.from(context);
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
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=mlayoutInflate.inflate(R.layout.book_mulu_pop_item, null);
			TextView tv_mulu_name=(TextView) v.findViewById(R.id.tv_mulu_name);
			// For "Chapter 1;/books/1.txt" the row reads "Chapter 1", and an entry with no ';' is
			// shown whole.
			tv_mulu_name.setText(list.get(position).split(";")[0].toString());
			return v;
		}
	}
	

	/**
	 * Starts a new thread on each call, and the thread writes its results into activity fields
	 * (urlStr, fileName, path_Name, intent), so each tap overwrites the values left by the
	 * previous one.
	 */
	public void Download(final int position) {
		new Thread() {
			private BufferedReader reader;
			String result = "";
			private String strLine;
			@Override
			public void run() {
				// The entry "Chapter 1;/books/1.txt" gives the URL HttpIp.Ip + "/books/1.txt" and
				// the file name "Chapter 1.txt". An entry without a part after ';' throws
				// ArrayIndexOutOfBoundsException on this thread.
				urlStr = HttpIp.Ip + listExtra.get(position).split(";")[1];
				path = "file";
				fileName = listExtra.get(position).split(";")[0] + ".txt";
				URL url = null;
				try {
					url = new URL(urlStr);
					HttpURLConnection conn;
					conn = (HttpURLConnection) url.openConnection();
					String SDCard = Environment.getExternalStorageDirectory() + "";
					path_Name = SDCard + "/" + path + "/" + fileName;
					Log.i("pathName", path_Name);
					File file = new File(path_Name);
					// Both paths are resolved canonically, so a chapter name holding "../" or
					// extra separators cannot place the file outside the "file" folder. Such names
					// are logged, and nothing is read or written.
					String baseCanonical = new File(SDCard + "/" + path).getCanonicalPath();
					if (!file.getCanonicalPath().startsWith(baseCanonical + File.separator)) {
						Log.i("pathName", "invalid file name: " + fileName);
						return;
					}
					long length = file.length();
					InputStream input = conn.getInputStream();
					if(!file.exists()){
		                String pathCace = SDCard + "/" + path;
		                File pathZ = new File(pathCace);
		                // mkdir creates only the final "file" folder, so the external storage
		                // directory itself must already exist. createNewFile then makes the empty
		                // target.
		                pathZ.mkdir();
		                file.createNewFile();
	                OutputStream output = new FileOutputStream(file, true);			
				        byte buffer[] = new byte[1024*8];
				        String temp = new String(buffer, "utf-8");
						String n = temp.replaceAll("\\r\\n", "\n");
						int len;
						// Copies the whole response in 8 KB blocks until the stream ends. A copy
						// that breaks off deletes the file, so a later click fetches it again.
						try {
						while ((len = input.read(buffer)) != -1) {
						output.write(buffer, 0, len);
						}
						output.flush();
						} catch (IOException e) {
							output.close();
							file.delete();
							// Rethrowing passes the error to the outer catch, which only prints
							// it, so the reader is not opened.
							throw e;
						}
						//下载后立刻跳转到阅读页面
		                intent = new Intent();
		                // The reader receives the file path under the key "aaa", along with the
		                // book id, the book name and the full chapter list under "booklist".
		                intent.setClass(EbookMuLuActivity.this, MyEbookReadActivtiy.class);
						intent.putExtra("aaa", path_Name);
						intent.putExtra("book_id", bookId);
						intent.putExtra("book_name", book_name);
		                intent.putStringArrayListExtra("booklist",listExtra);
		                startActivity(intent);
		                if (mpDialog != null) {
		                	mpDialog.dismiss();
		                }
		                downloadCount++;
			        output.close();
					}else{
	                // The file already exists, so nothing is downloaded and the reader opens the
	                // stored copy with the same extras as above.
	                intent = new Intent();
	                intent.setClass(EbookMuLuActivity.this, MyEbookReadActivtiy.class);
					intent.putExtra("aaa", path_Name);
					intent.putExtra("book_id", bookId);
					intent.putExtra("book_name", book_name);
	                intent.putStringArrayListExtra("booklist",listExtra);
	                startActivity(intent);
	                if (mpDialog != null) {
	                	mpDialog.dismiss();
	                }
					}
				} catch (MalformedURLException e) {
					// A malformed URL or any I/O failure is only printed, and the user stays on
					// this list with no reader opened.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
