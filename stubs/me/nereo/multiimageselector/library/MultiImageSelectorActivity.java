/*
 * Stand-in for the multi-image-selector library's MultiImageSelectorActivity, written for this
 * app: a grid of the images in the device's pictures folder (newest first, sub-folders
 * included), optionally led by a camera cell. Extras in: "show_camera" (boolean),
 * "max_select_count" (int, default 9), "select_count_mode" (0 picks one image and returns at
 * once, 1 picks several) and "default_list" (paths already chosen). It returns RESULT_OK with
 * the chosen paths as the "select_result" string list: on "完成", after a single pick, or after a
 * photo is taken. Uses the layouts and ids of me.nereo.multiimageselector.R.
 */
package me.nereo.multiimageselector.library;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import me.nereo.multiimageselector.R;

public class MultiImageSelectorActivity extends Activity {

	private static final String EXTRA_SHOW_CAMERA = "show_camera";
	private static final String EXTRA_SELECT_COUNT = "max_select_count";
	private static final String EXTRA_SELECT_MODE = "select_count_mode";
	private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	private static final String EXTRA_RESULT = "select_result";
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;
	private static final int DEFAULT_MAX = 9;
	private static final int REQUEST_CAMERA = 100;
	private static final String STATE_CAMERA_URI = "camera_uri";

	private boolean showCamera;
	private int maxCount;
	private int mode;
	private final ArrayList<String> selected = new ArrayList<String>();
	private final List<String> images = new ArrayList<String>();
	private ImageAdapter adapter;
	private Button commit;
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = Math.max(1, intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_MAX));
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null) {
			selected.addAll(defaults);
		}
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
		}

		setContentView(R.layout.activity_default);
		ViewGroup holder = (ViewGroup) findViewById(R.id.image_grid);
		LayoutInflater.from(this).inflate(R.layout.fragment_multi_image, holder, true);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		if (mode == MODE_SINGLE) {
			commit.setVisibility(View.GONE);
		}

		loadImages();
		adapter = new ImageAdapter();
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showCamera && position == 0) {
					openCamera();
				} else {
					choose((String) adapter.getItem(position));
				}
			}
		});
		showCount();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CAMERA_URI, cameraUri);
	}

	/** Every image file under the pictures folder, newest first. */
	private void loadImages() {
		images.clear();
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				return d < 0 ? -1 : d > 0 ? 1 : a.getPath().compareTo(b.getPath());
			}
		});
		for (File f : files) {
			images.add(f.getAbsolutePath());
		}
	}

	private static void collect(File dir, List<File> out) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				if (!f.getName().startsWith(".")) {
					collect(f, out);
				}
			} else if (isImage(f.getName()) && f.length() > 0) {
				out.add(f);
			}
		}
	}

	private static boolean isImage(String name) {
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
				|| n.endsWith(".bmp") || n.endsWith(".webp");
	}

	private void choose(String path) {
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			finishWithResult();
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		commit.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	/** The camera app writes the photo into a new media entry in the pictures folder. */
	private void openCamera() {
		if (mode == MODE_MULTI && selected.size() >= maxCount) {
			Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (capture.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
			return;
		}
		String name = "IMG_" + System.currentTimeMillis() + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT >= 29) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
		}
		try {
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			cameraUri = null;
		}
		if (cameraUri == null) {
			Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
			return;
		}
		capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(capture, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			getContentResolver().delete(cameraUri, null, null);
			cameraUri = null;
			Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || cameraUri == null) {
			return;
		}
		Uri uri = cameraUri;
		cameraUri = null;
		String path = resultCode == RESULT_OK ? pathOf(uri) : null;
		if (path == null || !new File(path).isFile() || new File(path).length() == 0) {
			getContentResolver().delete(uri, null, null);
			return;
		}
		if (mode == MODE_SINGLE) {
			selected.clear();
		}
		selected.add(path);
		finishWithResult();
	}

	private String pathOf(Uri uri) {
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				return convertView != null ? convertView
						: LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.list_item_camera, parent, false);
			}
			View view = convertView != null ? convertView
					: LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.list_item_image, parent, false);
			String path = (String) getItem(position);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView check = (ImageView) view.findViewById(R.id.checkmark);
			if (mode == MODE_SINGLE) {
				check.setVisibility(View.GONE);
			} else {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(selected.contains(path) ? R.drawable.default_check_s : R.drawable.default_check);
			}
			Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop()
					.error(R.drawable.default_error).into(image);
			return view;
		}
	}
}
