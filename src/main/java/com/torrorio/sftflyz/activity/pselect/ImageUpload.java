/*
 * Collects photos for a record, uploads them with the fields received from the launching intent,
 * and returns result code 1003 when the upload succeeds. The image picker is opened with the
 * current path list. The confirm button sends those paths plus number, workmemo, name and flag
 * through CaseManager.Savepic, and PicRequestCallBack closes the progress dialog and, on a
 * positive reply, calls backdata. Separately, a nine-cell draggable grid is backed by
 * dataSourceList; the drag listener reorders it and the adapter's delete icons shrink it, and both
 * then refresh gridAdapter.
 */
package com.torrorio.sftflyz.activity.pselect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.usercase.CaseUserZpmlList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUpload extends Activity implements View.OnClickListener {
    private Button quxiao_btn;
    private Button queding_btn;
    private CaseManager caseManager;
    private String subtitle;
    private Button btn_tohome;
    private TextView common_title_text;
    private EditText list_name;
    private String workmemo, name,flag;
    /**
     * Holds the intent's number extra with its fraction dropped; it is sent as decimal text.
     */
    private Long number = 0L;
    double numberValue = 0;

    private TextView mail_image;

    public static final int REQUEST_CODE = 1001;

    private ImageConfig imageConfig;
    /**
     * Paths of the chosen images; the picker config gets this list as its starting selection, and
     * the confirm button refuses to upload while it is empty.
     */
    private ArrayList<String> path = new ArrayList<String>();
    //拖动 图片
    private GridAdapter gridAdapter;
    private ProgressDialog dialog;

    /**
     * Backing list shared by gridAdapter and the drag listener; each entry is a map holding a
     * drawable id under item_image.
     */
    private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageupload);
        common_title_text = (TextView) this
                .findViewById(R.id.common_title_text);
        btn_tohome = (Button) this.findViewById(R.id.nor_btn_tohome);
        btn_tohome.setOnClickListener(this);

        list_name=(EditText) this.findViewById(R.id.list_name);
        mail_image=(TextView)findViewById(R.id.mail_image);
        queding_btn = (Button) this.findViewById(R.id.mail_queding);
        queding_btn.setVisibility(View.VISIBLE);
        quxiao_btn = (Button) this.findViewById(R.id.mail_quxiao);
        quxiao_btn.setVisibility(View.VISIBLE);
        queding_btn.setOnClickListener(this);
        quxiao_btn.setOnClickListener(this);
        mail_image.setOnClickListener(this);
        caseManager = new CaseManager(this);
        Intent intent = getIntent();
        subtitle = intent.getStringExtra("subtitle");
        workmemo = intent.getStringExtra("workmemo");
        name = intent.getStringExtra("name");
        flag = intent.getStringExtra("flag");
        // The number extra is required and must parse as a double; a missing or non-numeric value
        // throws here. The cast drops the fraction toward zero, so "12.7" becomes 12 and "-3.9"
        // becomes -3.
        numberValue = Double.valueOf(intent.getStringExtra("number"));
        number = (long)numberValue;
        common_title_text.setText(subtitle);
        list_name.setText(name);
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在保存中请稍后...");
        dialog.setProgressStyle(4);

        //拖动 图片
        DragGridView mDragGridView = (DragGridView) findViewById(R.id.dragGridView);

        // Seeds nine placeholder cells, all with the same drawable, which the grid shows and lets
        // the user drag or delete.
        for (int i = 0; i < 9; i++) {
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("item_image", R.drawable.main_07);
            dataSourceList.add(itemHashMap);
        }

        gridAdapter = new GridAdapter(ImageUpload.this,dataSourceList);
        mDragGridView.setAdapter(gridAdapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {


                // Moves the dragged entry to the drop slot by bubbling it through adjacent swaps,
                // shifting the entries in between by one. For from 1 and to 3, [A,B,C,D] becomes
                // [A,C,B,D] and then [A,C,D,B]; the final set writes the saved entry to slot to,
                // where the swaps already left it.
                HashMap<String, Object> temp = dataSourceList.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(dataSourceList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(dataSourceList, i, i - 1);
                    }
                }
                dataSourceList.set(to, temp);
                gridAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but each view id matches at most one, so only one branch
        // runs per click.
        if (v.getId() == R.id.mail_queding) {
            if (path == null || path.size() <= 0) {
                Toast.makeText(ImageUpload.this, "请选择图片！", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("number", ""+number);
            map.put("workmemo", workmemo);
            map.put("name", name);
            map.put("flag", flag);
            // The dialog opens before the request and is cancelled in both onSuccess and onFailure
            // of PicRequestCallBack.
            dialog.show();
            caseManager.Savepic(new PicRequestCallBack(), map, path.toArray(new String[path.size()]));
        }
        if(v.getId()==R.id.mail_quxiao){
            finish();
        }
        if (v.getId() == R.id.mail_image) {
            //初始化参数
            imageConfig = new ImageConfig.Builder(
                    // GlideLoader 可用自己用的缓存库
                    new GlideLoader())
                    // 如果在4.4以上，如果想改变顶部状态栏的颜色，就设置这个
                    .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                    // 标题的背景颜色
                    .titleBgColor(getResources().getColor(R.color.titleBlue))
                    // 提交按钮字体的颜色
                    .titleSubmitTextColor(getResources().getColor(R.color.white))
                    // 标题颜色
                    .titleTextColor(getResources().getColor(R.color.white))
                    // 开启多选
                    .mutiSelect()
                    // 多选时的大小
                    .mutiSelectMaxSize(8)
                    // 已经选择过的图片
                    .pathList(path)
                    // 拍照后存放的图片路径
                    .filePath("/temp")
                    // 开启拍照功能
                    .showCamera()
                    .requestCode(REQUEST_CODE)
                    .build();
            // 开启图片选择器
            ImageSelector.open(ImageUpload.this, imageConfig);
        }
        if (v.getId() == R.id.nor_btn_tohome) {
            this.finish();
        }
    }
    @Override
    public void finish() {
        super.finish();

    }
    /**
     * Returns to the caller with result code 1003 and a bundle under bd whose sx entry is the
     * given number as text, then closes; a successful upload calls this with 1, so sx is "1".
     */
    public void backdata(int sx) {

        Intent intent = new Intent();
        intent.setClass(ImageUpload.this, CaseUserZpmlList.class);
        Bundle bd = new Bundle();
        bd.putString("sx", sx+"");
        intent.putExtra("bd", bd);
        setResult(1003, intent);
        finish();
    }
    private class PicRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onStart() {
        }
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The reply body must be an integer string or parseInt throws; above zero returns to
            // the caller, and anything else only shows a failure toast.
            int results = Integer.parseInt(responseInfo.result);
            if (results > 0) {
                Toast.makeText(ImageUpload.this, "上传成功", Toast.LENGTH_LONG).show();
                dialog.cancel();
                backdata(1);
            } else {
                Toast.makeText(ImageUpload.this, "上传失败", Toast.LENGTH_LONG).show();
                dialog.cancel();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(ImageUpload.this, "网络异常", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }


    }
    /**
     * Renders the drag grid from the same list object onCreate passes in, so removals from
     * dataSourceList appear here after notifyDataSetChanged.
     */
    public class GridAdapter extends BaseAdapter {

        private Context context;

        private List<HashMap<String, Object>> list;

        /**
         * This constructor leaves list unset, so setData must run before getCount or getView.
         */
        public GridAdapter(Context context) {
            this.context = context;
        }

        public GridAdapter(Context context, List<HashMap<String, Object>> list) {
            this.context = context;
            if (list != null)
                this.list = list;
            else
                this.list = new ArrayList<HashMap<String, Object>>();
        }

        /**
         * A null argument becomes a new empty list, giving a count of zero.
         */
        public void setData(List<HashMap<String, Object>> list) {
            if (list != null)
                this.list = list;
            else
                this.list = new ArrayList<HashMap<String, Object>>();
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
            // Ids are positions, so an entry's id changes when it moves or an earlier one is
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled view is reused only when it is a LinearLayout, whose tag is then taken as
            // the Holder; otherwise grid_item is inflated and its two image views cached.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = View.inflate(context, R.layout.grid_item, null);
                holder = new Holder();
                holder.activity_item_ivImage = (ImageView) convertView.findViewById(R.id.activity_item_ivImage);
                holder.activity_item_ivDelete = (ImageView) convertView.findViewById(R.id.activity_item_ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Map<String, Object> map = this.list.get(position);
            // The picture depends only on the position, not on the map's item_image: 0 shows
            // main_07, 1 shows main_08, and 2 and above show main_09.
            if (position==0) {
                holder.activity_item_ivImage.setImageResource(R.drawable.main_07);
            }
            else if (position==1) {
                holder.activity_item_ivImage.setImageResource(R.drawable.main_08);
            }
            else if (position==2) {
                holder.activity_item_ivImage.setImageResource(R.drawable.main_09);
            }
            else{
                holder.activity_item_ivImage.setImageResource(R.drawable.main_09);
            }
            //点击删除
            holder.activity_item_ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the position captured when this view was bound and removes from
                    // dataSourceList, the list this adapter shows, then redraws; the toast appends
                    // that position.
                    dataSourceList.remove(position);
                    gridAdapter.notifyDataSetChanged();
                    Toast.makeText(ImageUpload.this,"删除成功!"+position,Toast.LENGTH_SHORT).show();
                }
            });

            return convertView;
        }


        /**
         * Caches the cell's picture and delete icon so a reused view skips findViewById.
         */
        class Holder {
            public ImageView activity_item_ivImage;
            public ImageView activity_item_ivDelete;
        }
    }
}
