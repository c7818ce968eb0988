/*
 * Shows a pull-to-refresh, paged list of the materials of one case, named by the number and
 * workmemo extras, and lets the user view a material, delete one, choose a staff member for the
 * case or open TongzhiApply. Each action fills the shared p_map and posts a Handler message whose
 * what code picks the CaseManager call and its callback. The handler reads p_map only when the
 * message runs, so the map held at that moment is what gets sent. CaseDocRequestCallBack fills
 * CaseYwAdapter in one of three modes, CaseDwrRequestCallBack fills the staff chooser, and the
 * save and delete callbacks close the progress dialog and then either return to CaseZpList with
 * result 1002 or reload the list.
 */
package com.torrorio.sftflyz.activity.caselist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.util.SDUtils;
import com.torrorio.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 案件的业务材料列表
 */
public class CaseZpmlList extends Activity implements View.OnClickListener, XListView.IXListViewListener,
        View.OnKeyListener {
    private Context context;
    private XListView xListView;
    private Button btn_tohome;// 返回首页
    private EditText mail_main_search;
    private TextView common_title_text;
    /**
     * Rows now on screen. Modes 1 and 2 of CaseDocRequestCallBack replace it and hand it to the
     * adapter, which keeps the same list object. Mode 3 appends to it in place, so
     * notifyDataSetChanged shows the new rows without another setData.
     */
    private List<Map<String, Object>> list;
    private CaseYwAdapter caseYwAdapter;
    private CaseManager caseManager;
    /**
     * Request parameters shared by every handler message. SaveData and DeleteData swap in a new
     * map, and onRefresh, onLoadMore and onKey then write their keys into whichever map this field
     * holds.
     */
    private Map<String, String> p_map;
    /**
     * Next page to ask for. It is reset to 1 by refresh and search and goes up by one after each
     * successful load that returns a non-null list.
     */
    private Integer page = 1;
    private Integer pageMax = 15;
    private Integer lx = 1;
    /**
     * Whole-number form of the number extra, sent back as text in every request and every started
     * activity.
     */
    private Long number = 0L;
    private Integer no = 0;
    private String subtitle;
    private String workmemo;
    private String flag = "";
    private String cbr = "";
    private String flyzdw = "";
    private String sqr = "";
    private String bsqr = "";
    private String laay = "";
    private String djbm = "";
    private String cbdw = "";
    private Button quxiao_btn, queding_btn, show_btn;
    /**
     * Names shown in the staff chooser, built by DwData with the same order as listblr. It stays
     * empty until the staff request succeeds, so a chooser opened earlier has no rows.
     */
    String[] CCXZN = new String[]{};
    /**
     * Raw staff rows from the staff request. SaveData indexes it with the chooser position, which
     * relies on CCXZN having been built from this same list.
     */
    List<Map<String, Object>> listblr = null;
    /**
     * Scratch value for parsing numeric text that may carry a fraction before truncating it, e.g.
     * "1024.0" becomes 1024.
     */
    double c = 0;
    //加载中
    private ProgressDialog dialog;
    /**
     * 用于异步请求的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The callback is given the same code, so its onSuccess knows whether to
                    // replace or append rows.
                    caseManager.findCasezpyw(new CaseDocRequestCallBack(1), p_map);
                    break;
                case 2:
                    caseManager.findCasezpyw(new CaseDocRequestCallBack(2), p_map);
                    break;
                case 3:
                    caseManager.findCasezpyw(new CaseDocRequestCallBack(3), p_map);
                    break;
                case 4:
                    // Staff list request, answered by CaseDwrRequestCallBack, which fills listblr
                    // and CCXZN.
                    caseManager.findzpdwr(new CaseDwrRequestCallBack(), p_map);
                    break;
                case 5:
                    caseManager.savezpdwr(new CaseDwrsaveRequestCallBack(), p_map);
                    break;
                case 6:
                    caseManager.delList(new DelRequestCallBack(), p_map);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_yw_box);
        context = this;

        xListView = (XListView) findViewById(R.id.case_doc_box_list);
        common_title_text = (TextView) findViewById(R.id.common_title_text);
        mail_main_search = (EditText) findViewById(R.id.mail_main_search);
        mail_main_search.setOnKeyListener(this);
        btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
        btn_tohome.setOnClickListener(this);

        Intent intent = getIntent();
        // The lx and number extras must be present: Integer.valueOf on null throws
        // NumberFormatException and Double.valueOf on null throws NullPointerException.
        lx = Integer.valueOf(intent.getStringExtra("lx"));
        // number may arrive with a fraction such as "37.0", so it is parsed as a double and
        // truncated, giving 37.
        c = Double.valueOf(intent.getStringExtra("number"));
        number = (long) c;
        subtitle = intent.getStringExtra("subtitle");
        workmemo = intent.getStringExtra("workmemo");
        flag = intent.getStringExtra("flag");
        cbr = intent.getStringExtra("cbr");
        flyzdw = intent.getStringExtra("flyzdw");
        sqr = intent.getStringExtra("sqr");
        bsqr = intent.getStringExtra("bsqr");
        laay = intent.getStringExtra("laay");
        djbm = intent.getStringExtra("djbm");
        cbdw = intent.getStringExtra("cbdw");

        common_title_text.setText(subtitle);
        common_title_text.setOnClickListener(this);

        xListView.setDividerHeight(0);
        xListView.setPullRefreshEnable(true);// 设置允许下拉刷新
        xListView.setPullLoadEnable(true);// 设置允许上拉加载
        xListView.setXListViewListener(this);// 设置监听
        queding_btn = (Button) findViewById(R.id.mail_queding);
        quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
        show_btn = (Button) findViewById(R.id.mail_show);
        queding_btn.setOnClickListener(this);
        quxiao_btn.setOnClickListener(this);
        show_btn.setOnClickListener(this);
        // lx 1 shows both the mail_queding and mail_quxiao buttons. lx 2 shows only mail_queding,
        // which opens TongzhiApply.
        if (lx.intValue() == 1) {
            queding_btn.setVisibility(View.VISIBLE);
            quxiao_btn.setVisibility(View.VISIBLE);
        } else if (lx.intValue() == 2) {
            queding_btn.setVisibility(View.VISIBLE);
        }
        show_btn.setVisibility(View.VISIBLE);
        // The adapter gets lx so each row can decide whether to show its delete link.
        caseYwAdapter = new CaseYwAdapter(this, lx);
        list = new ArrayList<Map<String, Object>>();

        caseManager = new CaseManager(this);
        p_map = new HashMap<String, String>();
        // The first request has no text key; onRefresh, onLoadMore and onKey add one later.
        p_map.put("page", "" + page);
        p_map.put("pageMax", "" + pageMax);
        p_map.put("lx", "" + lx);
        p_map.put("flag", flag);
        p_map.put("number", "" + number);
        p_map.put("workmemo", workmemo);
        // Posting with a 1 ms delay runs the request after onCreate returns, on the main looper.
        // The list request is queued before the staff request.
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 1);

        //获取单位人员列表信息
        msg = Message.obtain();
        msg.what = 4;
        handler.sendMessageDelayed(msg, 1);

        // One dialog serves both saving and deleting; SaveData and DeleteData set its message
        // before each show.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在保存中请稍后...");
        dialog.setProgressStyle(4);

    }

    @Override
    public void onClick(View v) {
        // The mail_quxiao id opens the staff chooser, while mail_queding opens TongzhiApply.
        if (v.getId() == R.id.mail_quxiao) {
            //选择办理人
            showDialog_Layout(CaseZpmlList.this);
        }
        // Request code 1003 is the one onActivityResult checks before reloading.
        if (v.getId() == R.id.mail_queding) {
            Intent intent = new Intent(this, TongzhiApply.class);
            intent.putExtra("subtitle", subtitle);
            intent.putExtra("number", "" + number);
            intent.putExtra("workmemo", workmemo);
            intent.putExtra("cbr", cbr);
            intent.putExtra("flyzdw", flyzdw);
            intent.putExtra("sqr", sqr);
            intent.putExtra("bsqr", bsqr);
            intent.putExtra("laay", laay);
            intent.putExtra("djbm", djbm);
            intent.putExtra("cbdw", cbdw);
            startActivityForResult(intent, 1003);
        }
        // Opens SlidingCase at "0", while ShowData opens it at a chosen material.
        if (v.getId() == R.id.mail_show) {//查看按钮
            Intent intent = new Intent(this, SlidingCase.class);
            intent.putExtra("subtitle", subtitle);
            intent.putExtra("number", "" + number);
            intent.putExtra("no", "0");
            intent.putExtra("workmemo", workmemo);
            startActivity(intent);
        }
        // Leaves with sx 1, the same result as the back key.
        if (v.getId() == R.id.nor_btn_tohome) {
            backClick(1);
        }
    }

    /**
     * 选择办理人的弹出框
     *
     * @param context
     */
    private void showDialog_Layout(Context context) {
        // The chooser lists CCXZN as it is when the dialog opens; staff loaded later appear only
        // the next time it is opened.
        final AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.case_blz_alert, null);
        ((TextView) textEntryView.findViewById(R.id.abt)).setText(R.string.case_label01);
        final ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, CCXZN) {
            @SuppressLint("ResourceAsColor")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(15);
                return tv;
            }
        });
        // Pre-checks the first name so a plain confirm selects it.
        lv.setItemChecked(0, true);

        builder.setView(textEntryView, 0, 0, 0, 0);
        builder.setButton("确定",// 设置按钮的显示标题

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The checked position indexes both CCXZN and listblr. A value below zero
                        // means nothing is checked, and then nothing is saved.
                        int position = lv.getCheckedItemPosition();
                        if (position >= 0) {
                            SaveData(lv.getCheckedItemPosition());
                            builder.dismiss();
                        }
                    }
                });
        builder.setButton2("取消",// 设置按钮的显示标题
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        builder.dismiss();
                    }
                });
        builder.show();// 显示 AlertDialog
    }

    /**
     * 保存data数据
     */
    public void SaveData(int position) {
        // Replaces p_map with a map holding only the four save keys. The handler runs later, so
        // the save request reads this map. A row missing user_id or user_name throws a
        // NullPointerException at toString.
        Map<String, Object> ms = listblr.get(position);
        p_map = new HashMap<String, String>();
        p_map.put("number", "" + number);
        p_map.put("workmemo", workmemo);
        p_map.put("cbrid", ms.get("user_id").toString());
        p_map.put("cbr", ms.get("user_name").toString());
        Message msg = Message.obtain();
        msg.what = 5;
        // The dialog stays up until CaseDwrsaveRequestCallBack cancels it on success, failure or a
        // non-positive result.
        handler.sendMessageDelayed(msg, 1);
        dialog.setMessage("正在保存中请稍后...");
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1 again, with whatever search text is in the box, even
        // empty text.
        page = 1;
        p_map.put("page", "" + page);
        p_map.put("text", mail_main_search.getText().toString());
        p_map.put("lx", "" + lx);
        p_map.put("flag", flag);
        p_map.put("number", "" + number);
        p_map.put("workmemo", workmemo);
        Message msg = Message.obtain();
        msg.what = 2;
        // The 2000 ms delay holds the pull-refresh header on screen for at least that long before
        // the request starts.
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void onLoadMore() {
        // page has already been advanced by the last successful load, so after a first load of
        // page 1 this asks for page 2.
        p_map.put("page", "" + page);
        p_map.put("text", mail_main_search.getText().toString());
        p_map.put("lx", "" + lx);
        p_map.put("flag", flag);
        p_map.put("number", "" + number);
        p_map.put("workmemo", workmemo);
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 2000);
    }


    /**
     * 从TongzhiApply返回刷新
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TongzhiApply's result must carry request and result code 1003 and a bd bundle. A bd
        // bundle that is missing, or lacks sx, throws at this line.
        if (1003 == requestCode && 1003 == resultCode && data != null) {
            if (data.getBundleExtra("bd").getString("sx").equals("1")) {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 确认删除的弹出框
     */
    private void saveDialog_Layout(final String no) {
        final AlertDialog builder = new AlertDialog.Builder(context)
                .create();
        View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.case_doc_select_sign_alert, null);
        builder.setCancelable(false); // 按Back键不会关闭对话框
        builder.setView(textEntryView, 0, 0, 0, 0);
        builder.setButton("是",// 设置按钮的显示标题

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DeleteData(no);
                        builder.dismiss();
                    }
                });
        builder.setButton2("否",// 设置按钮的显示标题
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        builder.dismiss();
                    }
                });
        builder.show();// 显示 AlertDialog
    }


    /**
     * 删除data数据
     */
    public void DeleteData(String no) {
        // Gson reads JSON numbers into Object maps as Double, so no arrives like "5.0". It is
        // parsed and truncated so the request sends "5".
        c = Double.valueOf(no);
        // The delete request reads this fresh three-key map; a later onRefresh adds its keys to
        // it.
        p_map = new HashMap<String, String>();
        p_map.put("workmemo", workmemo);
        p_map.put("number", "" + number);
        p_map.put("no", "" + (int) c);
        Message msg = Message.obtain();
        msg.what = 6;
        handler.sendMessageDelayed(msg, 1);
        dialog.setMessage("正在删除中请稍后...");
        dialog.show();
    }

    /**
     * 查看材料
     */
    public void ShowData(String allno) {
        // Same truncation as DeleteData; the result is kept in the no field and passed to
        // SlidingCase as text.
        c = Double.valueOf(allno);
        no = (int) c;
        Intent intent = new Intent(this, SlidingCase.class);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("number", "" + number);
        intent.putExtra("no", "" + no);
        intent.putExtra("workmemo", workmemo);
        startActivity(intent);
    }

    /**
     * 搜索框
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The listener gets both key down and key up events; only the key up searches, so one
        // Enter press posts message 1 once. The search starts again from page 1.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 是回车键
            // These keys are written even for blank text, and page is reset, so a following
            // load-more asks for page 1.
            p_map.put("number", "" + number);
            p_map.put("workmemo", workmemo);
            p_map.put("lx", "" + lx);
            page = 1;
            p_map.put("page", "" + page);
            // Strips the line breaks that Enter can insert and writes the cleaned text back into
            // the box.
            String text = mail_main_search.getText().toString().replace("\r", "").replace("\n", "");
            mail_main_search.setText(text);
            // Blank text posts nothing, so the list keeps its current rows.
            if (text != null && !text.trim().equals("")) {
                p_map.put("text", text);
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 1);
            }
        }
        // Returning false lets the EditText go on handling the key itself.
        return false;
    }

    /**
     * 生成单位人员姓名列表
     */
    @SuppressLint("ResourceAsColor")
    private void DwData(List<Map<String, Object>> list) {
        // A null or empty staff list gives an empty name array. A row without user_name throws a
        // NullPointerException.
        if (list != null && list.size() > 0) {
            CCXZN = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> m = list.get(i);
                CCXZN[i] = m.get("user_name").toString();
            }
        } else {
            CCXZN = new String[]{};
        }
    }

    /**
     * 回到上一步
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns through backClick with sx 1. Every key, back included, then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick(1);
        }
        return false;
    }


    /**
     * 返回CaseZpList
     */
    public void backClick(int sx) {
        // The caller reads the sx value from the bd bundle, and result code 1002 tells it this
        // screen ended.
        Intent intent = new Intent();
        intent.setClass(this, CaseZpList.class);
        Bundle bd = new Bundle();
        bd.putString("sx", "" + sx);
        intent.putExtra("bd", bd);
        setResult(1002, intent);
        finish();
    }


    /******************************************************************************数据访问类***********************************************************************************************/
    /*****************************************************************案件材料获取*****************************************************************/
    private class CaseDocRequestCallBack extends RequestCallBack<String> {
        /**
         * Mode matching the handler code: 1 replaces rows on an initial or search load, 2 replaces
         * rows on pull refresh, 3 appends rows on load more.
         */
        private int refresh_loader;

        public CaseDocRequestCallBack(int refresh_loader) {
            this.refresh_loader = refresh_loader;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String json = responseInfo.result;
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The response must be a JSON object; its list entry becomes a list of maps whose
            // numbers are Doubles. A missing entry gives null, handled by the else branch below.
            List<Map<String, Object>> templist = (List<Map<String, Object>>) ((Map<String, Object>) gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType())).get("list");
            if (templist != null) {
                if (refresh_loader == 1) {
                    list = templist;
                    caseYwAdapter.setData(list);
                    xListView.setAdapter(caseYwAdapter);
                    // Only a first page decides whether load-more stays on: 11 or more rows enable
                    // it and fewer disable it. For example, 9 rows turn it off and 15 rows leave
                    // it on.
                    if (page == 1) {
                        if (list.size() < 15) {
                            xListView.setPullRefreshEnable(true);
                        }
                        if (list.size() >= 11) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);
                        }
                    }
                    page++;
                }
                if (refresh_loader == 2) {
                    list = templist;
                    caseYwAdapter.setData(list);
                    xListView.setAdapter(caseYwAdapter);
                    // Closes the pull-refresh header and stamps the time shown in it.
                    xListView.stopRefresh();
                    xListView.setRefreshTime(SDUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm"));
                    caseYwAdapter.notifyDataSetChanged();
                    page++;
                }
                if (refresh_loader == 3) {
                    if (templist != null) {
                        for (Map<String, Object> m : templist) {
                            list.add(m);
                        }
                        page++;
                    } else {
                        templist = new ArrayList<Map<String, Object>>();
                    }
                    // Scrolls to the first appended row. With 15 rows shown and 10 new, the
                    // selection is row 15.
                    xListView.setSelection(list.size() - templist.size());
                    xListView.stopLoadMore();
                    caseYwAdapter.notifyDataSetChanged();
                }
            } else {
                // With no list in the reply, both indicators are closed and page is left as it
                // was, so the next load asks for the same page.
                xListView.setPullRefreshEnable(true);
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Closes whichever header or footer was open so the list does not stay in its loading
            // state.
            Toast.makeText(CaseZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }
    }

    /*****************************************************************获取单位人员信息*****************************************************************/
    private class CaseDwrRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @SuppressWarnings({"unchecked", "deprecation"})
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String json = responseInfo.result;
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            // listblr and CCXZN are rebuilt from the same list, which keeps chooser positions
            // valid as indexes into listblr.
            listblr = (List<Map<String, Object>>) map.get("list");
            DwData(listblr);
        }

        /**
         * Failure is silent: the chooser stays as it was, empty if no earlier load worked.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }

    /*****************************************************************专派业务分派保存*****************************************************************/
    private class CaseDwrsaveRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The reply body must be a whole number, or parseInt throws NumberFormatException. A
            // positive count means the save worked, and the screen closes with sx 1.
            int results = Integer.parseInt(responseInfo.result);
            if (results > 0) {
                Toast.makeText(CaseZpmlList.this, "指定办理人成功!", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                backClick(1);
            } else {
                dialog.cancel();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(CaseZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
    }


    /**
     * 案件材料列表的adapter
     */
    public class CaseYwAdapter extends BaseAdapter {
        /**
         * Layout context used to inflate rows.
         */
        private Context context;
        private List<Map<String, Object>> list;

        /**
         * Stays 1 when the list-taking constructor is used, since only the first constructor sets
         * it.
         */
        private Integer lx = 1;

        public CaseYwAdapter(Context context, Integer lx) {
            this.context = context;
            this.lx = lx;
        }

        public CaseYwAdapter(Context context, List<Map<String, Object>> list) {
            this.context = context;
            if (list != null) {
                this.list = list;
            } else {
                this.list = new ArrayList<Map<String, Object>>();
            }
        }

        /**
         * Keeps the given list object, so adds made to it elsewhere show after
         * notifyDataSetChanged. Null becomes an empty list so getCount never fails.
         */
        public void setData(List<Map<String, Object>> list) {
            if (list != null) {
                this.list = list;
            } else {
                this.list = new ArrayList<Map<String, Object>>();
            }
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
            Holder holder;
            // A recycled view is reused only when it is a LinearLayout; otherwise a new row is
            // inflated and its Holder is stored as the tag.
            if (convertView != null && convertView instanceof LinearLayout) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.flyz_list_item, null);
                holder = new Holder();
                holder.box_item_title = (TextView) convertView
                        .findViewById(R.id.box_item_title);
                holder.box_item_date = (TextView) convertView
                        .findViewById(R.id.box_item_date);
                convertView.setTag(holder);
            }

            final Map<String, Object> map = list.get(position);
            try {
                //每个条目的点击事件
                holder.box_item_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowData(map.get("no").toString());
                    }
                });
                //权限
                if (lx.intValue() == 1) {
                    if (map.get("name").toString().equals("法律援助申请登记表")) {
                        holder.box_item_date.setVisibility(View.GONE);
                    } else if (map.get("name").toString().equals("援助结果")) {
                        holder.box_item_date.setVisibility(View.VISIBLE);
                        holder.box_item_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDialog_Layout(map.get("no").toString());
                            }
                        });
                    } else {
                        holder.box_item_date.setVisibility(View.VISIBLE);
                        holder.box_item_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDialog_Layout(map.get("no").toString());
                            }
                        });
                    }
                } else if (lx.intValue() == 2) {
                    if (map.get("name").toString().equals("法律援助申请登记表")) {
                        holder.box_item_date.setVisibility(View.GONE);
                    } else if (map.get("name").toString().equals("援助结果")) {
                        holder.box_item_date.setVisibility(View.VISIBLE);
                        holder.box_item_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDialog_Layout(map.get("no").toString());
                            }
                        });
                    } else {
                        holder.box_item_date.setVisibility(View.VISIBLE);
                        holder.box_item_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDialog_Layout(map.get("no").toString());
                            }
                        });
                    }
                }
                // Rows are numbered from 1 with three leading spaces, e.g. position 0 shows as "
                // 1、" followed by the name.
                holder.box_item_title.setText("   " + (position + 1) + "、" + map.get("name").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class Holder {
            public TextView box_item_title;
            public TextView box_item_date;
        }

    }

    /**
     * Handles the delete reply from message 6. The body must be a whole number, or parseInt throws
     * NumberFormatException.
     */
    public class DelRequestCallBack extends RequestCallBack<String> {
        public DelRequestCallBack() {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(CaseZpmlList.this, "网络异常", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            int results = Integer.parseInt(responseInfo.result);
            if (results > 0) {
                Toast.makeText(CaseZpmlList.this, "删除成功!", Toast.LENGTH_SHORT).show();
                // A positive count reloads page 1 through onRefresh; the reload starts 2000 ms
                // later and reuses the delete map with the refresh keys added.
                onRefresh();
                dialog.cancel();
            } else {
                dialog.cancel();
            }
        }
    }
}
