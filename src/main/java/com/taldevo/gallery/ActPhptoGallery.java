/*
 * Lists the image folders from AlbumHelper and opens ActImageList for the tapped one, passing that
 * folder's items and the single-pick flag. When ActImageList returns RESULT_OK, this screen passes
 * the same data on to its own caller and closes, so one confirmation ends both screens. Any other
 * result leaves the folder list open.
 */
package com.taldevo.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 显示图片文件夹,点击文件夹进入查看文件夹图片
 */
public class ActPhptoGallery extends ZuniActivity {
	AlbumHelper helper;
	/**
	 * One entry per folder; the tapped grid position indexes this list in onItemClick.
	 */
	List<ImageBucket> dataList;
	GridView grid;
	ImageBucketAdapter adapter;// 自定义的适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		initData();
		findView();
	}

	/**
	 * 加载显示数据
	 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
	}

	/**
	 * 初始化
	 */
	void findView() {
		findViewById(R.id.btn_left_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.hor_back_in,
								R.anim.hor_back_out);
					}
				});
		grid = (GridView) findViewById(R.id.gv_gallery);
		adapter = new ImageBucketAdapter(this, dataList,
				ImageTarget);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(ActPhptoGallery.this,
						ActImageList.class);
				in.putExtra(ActImageList.Intent_KEY,
						(Serializable) dataList.get(position).imageList);
				// The caller's "isFromSelectImage" extra becomes ActImageList's "isOne" flag,
				// which selects single-pick mode.
				in.putExtra("isOne",
						getIntent().getBooleanExtra("isFromSelectImage", false));
				// Request code 100 is not checked later; onActivityResult acts on resultCode
				// alone.
				startActivityForResult(in, 100);
				overridePendingTransition(R.anim.hor_in, R.anim.hor_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// data is forwarded as received: it holds "imagePath" in single mode and no extras in
			// multi mode.
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行adapter.notifyDataSetChanged()，刷新显示
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the helper.init call in onCreate.
		helper.clearHelper();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
	}

}
