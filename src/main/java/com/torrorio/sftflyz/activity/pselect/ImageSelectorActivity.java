/*
 * Shows a grid of every jpg, jpeg and png file found under external storage, with an optional
 * camera cell first, and lets the user toggle selections up to a limit. onCreate reads the shared
 * ImageSelector.config, copies its pathList as the starting selection and scans storage on a
 * background thread. Results are merged into images on the UI thread. Submitting, or taking a
 * photo while there is room left, writes the selection back into the configuration's pathList,
 * rebuilds the optional thumbnail container and finishes with RESULT_OK.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorio.sftflyz.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面：列出外部存储中的jpg/jpeg/png，点选(最多max张)，可拍照；
 * 点提交把结果写回配置的pathList，并在配置的容器中排出缩略图
 */
public class ImageSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_CAMERA = 100;

	private ImageConfig config;
	/**
	 * Every absolute path shown in the grid, in scan order, with a newly taken photo moved to the
	 * front. It is only changed on the UI thread.
	 */
	private final List<String> images = new ArrayList<String>();
	/**
	 * The selected paths in the order they were picked. This order is the order of the result and
	 * of the thumbnails.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;
	private TextView submit;
	/**
	 * The selection limit: the configured maxSize in multi-select mode, otherwise 1.
	 */
	private int max;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = ImageSelector.config;
		setContentView(R.layout.imageselector_activity);
		View bar = findViewById(R.id.imageselector_title_bar_layout);
		TextView back = (TextView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title_text);
		submit = (TextView) findViewById(R.id.title_right);
		if (config.steepToolBarColor != 0) {
			getWindow().setStatusBarColor(config.steepToolBarColor);
		}
		if (config.titleBgColor != 0) {
			bar.setBackgroundColor(config.titleBgColor);
		}
		if (config.titleTextColor != 0) {
			back.setTextColor(config.titleTextColor);
			title.setTextColor(config.titleTextColor);
		}
		if (config.titleSubmitTextColor != 0) {
			submit.setTextColor(config.titleSubmitTextColor);
		}
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		max = config.mutiSelect ? config.maxSize : 1;
		// Pre-selected paths count toward the limit even if the scan never finds them.
		selected.addAll(config.pathList);
		updateSubmit();
		GridView grid = (GridView) findViewById(R.id.image_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		// The recursive scan can take long, so it runs off the UI thread. Only the runOnUiThread
		// block touches images and the adapter.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<File> found = new ArrayList<File>();
				findImages(Environment.getExternalStorageDirectory(), found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (File f : found) {
							// The contains check skips paths that are already listed, such as a
							// photo added while the scan was still running.
							if (!images.contains(f.getAbsolutePath())) {
								images.add(f.getAbsolutePath());
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * 递归查找图片文件(跳过隐藏目录)
	 */
	private static void findImages(File dir, List<File> found) {
		// listFiles returns null for unreadable directories and for plain files, and both end the
		// recursion here.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Names starting with a dot are skipped, whether they are hidden folders or hidden
			// files.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				findImages(f, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				found.add(f);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.title_right) {
			submit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// View type 0 is the camera cell, which only exists when showCamera is set.
		if (adapter.getItemViewType(position) == 0) {
			openCamera();
			return;
		}
		String path = (String) adapter.getItem(position);
		// Tapping a selected image always deselects it, even when the limit is reached. Only
		// adding is blocked at the limit.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= max) {
			Toast.makeText(this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		updateSubmit();
		adapter.notifyDataSetChanged();
	}

	private void updateSubmit() {
		submit.setText("完成(" + selected.size() + "/" + max + ")");
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uses a file Uri under external storage as the capture target, and cameraFile keeps the
		// path so the result handler can find the photo.
		File dir = new File(Environment.getExternalStorageDirectory(), config.filePath);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless the camera reported success and the photo file really exists.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || cameraFile == null || !cameraFile.exists()) {
			return;
		}
		String path = cameraFile.getAbsolutePath();
		// Removing the path first keeps it from appearing twice if the scan already listed it.
		images.remove(path);
		images.add(0, path);
		// With room left, the photo is selected and the picker submits at once. With the limit
		// reached, the photo is only shown at the top of the grid.
		if (selected.size() < max) {
			selected.add(path);
			submit();
		} else {
			Toast.makeText(this, "最多只能选择" + max + "张", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 结果写回pathList(同一个列表对象)，填充容器，返回RESULT_OK
	 */
	private void submit() {
		// Fills the caller's list in place rather than replacing it, so code that holds the
		// pathList sees the new selection. selected was copied from it in onCreate, so clearing it
		// first loses nothing.
		config.pathList.clear();
		config.pathList.addAll(selected);
		if (config.container != null) {
			fillContainer(config);
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 在容器中每行perRow张排出缩略图；可删除时点右上角的×从列表与容器中移除
	 */
	private static void fillContainer(final ImageConfig c) {
		LinearLayout container = c.container;
		Context context = container.getContext();
		// Each row is 80dp tall, and the delete mark is a quarter of that size.
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		int perRow = c.perRow;
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < c.pathList.size(); i++) {
			// A new row starts every perRow images. With 5 images and perRow 3, rows begin at 0
			// and 3, and the second row holds 2 cells.
			if (i % perRow == 0) {
				row = new LinearLayout(context);
				// The weight sum stays perRow even in a short last row, so each weight-1 cell
				// keeps the same width as cells in full rows.
				row.setWeightSum(perRow);
				container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			}
			final String path = c.pathList.get(i);
			FrameLayout cell = new FrameLayout(context);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			c.loader.displayImage(context, path, image);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (c.deletable) {
				TextView delete = new TextView(context);
				delete.setText("×");
				delete.setTextColor(Color.WHITE);
				delete.setBackgroundColor(0x88000000);
				delete.setGravity(Gravity.CENTER);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting edits the shared pathList and then rebuilds the whole
						// container, so the remaining cells shift to fill the gap.
						c.pathList.remove(path);
						fillContainer(c);
					}
				});
				cell.addView(delete, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.RIGHT));
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(4, 4, 4, 4);
			row.addView(cell, lp);
		}
	}

	/**
	 * 网格：有相机时位置0为拍照格，其余为图片
	 */
	private class ImageAdapter extends BaseAdapter {

		/**
		 * Shifts image indexes by one when the camera cell takes position 0.
		 */
		private int offset() {
			return config.showCamera ? 1 : 0;
		}

		@Override
		public int getCount() {
			return images.size() + offset();
		}

		@Override
		public Object getItem(int position) {
			return position < offset() ? null : images.get(position - offset());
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
			return position < offset() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				return convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.imageselector_item_camera, parent, false);
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imageselector_item_image, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.photo_check);
			String path = (String) getItem(position);
			// The tag remembers which path a recycled view last loaded, so the bitmap is decoded
			// again only when the path changes. The check mark is refreshed every time.
			if (!path.equals(image.getTag())) {
				image.setTag(path);
				config.loader.displayImage(ImageSelectorActivity.this, path, image);
			}
			check.setImageResource(selected.contains(path) ? R.drawable.imageselector_select_checked
					: R.drawable.imageselector_select_uncheck);
			return convertView;
		}
	}
}
