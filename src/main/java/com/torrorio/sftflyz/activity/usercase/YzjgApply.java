/*
 * Records the outcome of a legal-aid case on an Android screen and posts it to the server.
 * onCreate reads the case identifiers from the launching Intent and asks CaseManager.yzjgcodelist
 * for option lists. CodeRequestCallBack then fills the spinners, keeps the tree data for the two
 * picker dialogs and restores any saved record from the "one" entry. Spinner listeners and the
 * save branch of onClick both write into the shared fis array by fixed position. onClick then
 * turns fis into a name-to-value map and sends it with saveYzjg, and a positive reply returns
 * result code 1003 and closes the screen.
 */
package com.torrorio.sftflyz.activity.usercase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.adapter.NtreeAdapter;
import com.torrorio.bean.FormItem;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.datetime.DateTime;
import com.torrorio.util.SDUtils;
import com.torrorio.util.StringUtils;
import com.torrorio.util.TreeNode;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles the buttons, the hearing-date field and both tree-picker fields, checking
 * the view id in separate if blocks.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class YzjgApply extends Activity implements View.OnClickListener {
    /**
     * Shown right after a save request is queued and cancelled by both outcomes of
     * ApplyRequestCallBack, so it never stays up after a reply.
     */
    private ProgressDialog dialog;

    private Button btn_tohome;
    private Button quxiao_btn, queding_btn;
    private TextView common_title_text;

    private Spinner jafsSpinner;
    private EditText yzjge;
    private EditText pjjg;
    private EditText sfcx;
    private EditText ktsj;
    private Spinner sxfhqkSpinner;
    private Spinner fjxSpinner;
    private Spinner fjx2Spinner;

    private TextView label_apply_yzjg; //提前设置“*”
    private TextView label_apply_bmssje; //提前设置“*”

    private CaseManager caseManager;
    private Context context;
    private Map<String, String> p_map;
    /**
     * All of these come from Intent extras. ajlb must be non-null because onCreate and the save
     * check call equals on it.
     */
    private String ajlb;
    private String flzt2;
    private String yzjg;
    private String ssjd;
    private String workmemo;
    private String subtitle;
    private NtreeAdapter treeadapter;//treeview

    /**
     * kplb and number are parsed from Intent strings in onCreate. A kplb of 2 turns on the
     * judgment subsection, any other value hides it.
     */
    private int kplb = 1;
    private Long number = 0L;

    private LinearLayout LinearLayout_jafs;
    private LinearLayout LinearLayout_pjjg;
    private LinearLayout LinearLayout_sxfhqk;
    private LinearLayout LinearLayout_fjx;
    private LinearLayout LinearLayout_fjx2;

    /**
     * One field reused by every *Data method, so it holds whichever adapter was built last.
     * fjxData gives the same instance to both the fjx and fjx2 spinners.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Stays "date" until the hearing-date field is tapped. onActivityResult reformats the returned
     * text only while it is still "date".
     */
    private String type = "date";

    /**
     * The sxfhqk, fjx and fjx2 flags swallow the first selection callback of their spinner. They
     * are cleared after that callback or when a saved record is restored.
     */
    boolean firstjafs = true;
    boolean firstsxfhqk = true;
    boolean firstfjx = true;
    boolean firstfjx2 = true;

    /**
     * Each array matches its spinner's positions one to one, so listeners can index them by the
     * selected position. They stay empty until the option lists arrive.
     */
    String[] JAFS = {};
    String[] SXFHQK = {};
    String[] FJX = {};

    /**
     * Scratch text for building the red-asterisk HTML labels.
     */
    private String str = "";
    /**
     * Scratch number shared by onCreate and CodeRequestCallBack. Numbers arrive as text such as
     * "2.0", so they are parsed as double and then truncated to an integer.
     */
    double c = 0;

    /**
     * Flat node lists for the result and judgment pickers. They are empty until the code list
     * arrives and become null if the response lacks their key, which showDialog_Layout_tree treats
     * as an empty tree.
     */
    List<Map<String, Object>> listyzjg = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> listpjjg = new ArrayList<Map<String, Object>>();


    /**
     * Positions are fixed: onClick and the spinner listeners refer to items by index (2 jafs, 3
     * yzjg, 5 sxfhqk, 6 fjx, 7 fjx2, 9 bmssje). Reordering this array breaks both the save checks
     * and the listeners. Each item's getType() is used as its view id.
     */
    private FormItem[] fis = new FormItem[] {
            new FormItem("审判程序", "sfcx", R.id.yzjg_apply_sfcx, null, null),
            new FormItem("开庭时间", "ktsj", R.id.yzjg_apply_ktsj, null, null),
            new FormItem("结案方式", "jafs", R.id.yzjg_apply_jafs, null, null),
            new FormItem("援助结果", "yzjg", R.id.yzjg_apply_yzjg, null, null),
            new FormItem("判决情况", "pjjg", R.id.yzjg_apply_pjjg, null, null),
            new FormItem("死刑核准情况", "sxfhqk", R.id.yzjg_apply_sxfhqk, null, null),
            new FormItem("附加刑", "fjx", R.id.yzjg_apply_fjx, null, null),
            new FormItem("附加刑2", "fjx2", R.id.yzjg_apply_fjx2, null, null),
            new FormItem("判决民事责任", "pjmszr", R.id.yzjg_apply_pjmszr, null, null),
            new FormItem("避免损失取得利益（元）", "bmssje", R.id.yzjg_apply_bmssje, null, null),
            new FormItem("备注", "bz", R.id.yzjg_apply_bz, null, null)
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yzjg_apply);
        context = this;
        common_title_text = (TextView) findViewById(R.id.common_title_text);

        LinearLayout_jafs = (LinearLayout) this.findViewById(R.id.LinearLayout_jafs);
        LinearLayout_pjjg = (LinearLayout) this.findViewById(R.id.LinearLayout_pjjg);
        LinearLayout_sxfhqk = (LinearLayout) this.findViewById(R.id.LinearLayout_sxfhqk);
        LinearLayout_fjx = (LinearLayout) this.findViewById(R.id.LinearLayout_fjx);
        LinearLayout_fjx2 = (LinearLayout) this.findViewById(R.id.LinearLayout_fjx2);

        label_apply_yzjg = (TextView) findViewById(R.id.label_apply_yzjg);
        label_apply_bmssje = (TextView) findViewById(R.id.label_apply_bmssje);

        jafsSpinner = (Spinner) findViewById(R.id.yzjg_apply_jafs);
        jafsSpinner.setOnItemSelectedListener(new jafsSpinnerSelectedListener());

        yzjge = (EditText) findViewById(R.id.yzjg_apply_yzjg);
        yzjge.setOnClickListener(this);

        pjjg = (EditText) findViewById(R.id.yzjg_apply_pjjg);
        pjjg.setOnClickListener(this);

        sxfhqkSpinner = (Spinner) findViewById(R.id.yzjg_apply_sxfhqk);
        sxfhqkSpinner.setOnItemSelectedListener(new sxfhqkSpinnerSelectedListener());

        fjxSpinner = (Spinner) findViewById(R.id.yzjg_apply_fjx);
        fjxSpinner.setOnItemSelectedListener(new fjxSpinnerSelectedListener());

        fjx2Spinner = (Spinner) findViewById(R.id.yzjg_apply_fjx2);
        fjx2Spinner.setOnItemSelectedListener(new fjx2SpinnerSelectedListener());

        sfcx = (EditText) findViewById(R.id.yzjg_apply_sfcx);

        ktsj = (EditText) findViewById(R.id.yzjg_apply_ktsj);
        ktsj.setOnClickListener(this);

        // The hearing-date field starts as today in yyyy-MM-dd form until a picker result replaces
        // it.
        ktsj.setText(SDUtils.dateToString(new Date(), "yyyy-MM-dd"));

        Intent intent = this.getIntent();

        ajlb = intent.getStringExtra("ajlb");
        flzt2 = intent.getStringExtra("flzt2");
        ssjd = intent.getStringExtra("ssjd");
        yzjg = intent.getStringExtra("yzjg");
        subtitle = intent.getStringExtra("subtitle");
        workmemo = intent.getStringExtra("workmemo");
        // Both extras must be numeric text: "12.0" becomes 12 after the cast, and non-numeric text
        // makes Double.valueOf throw NumberFormatException.
        c = Double.valueOf(intent.getStringExtra("number"));
        number = (long) c;
        c = Double.valueOf(intent.getStringExtra("kplb"));
        kplb = (int) c;

        common_title_text.setText(subtitle);
        sfcx.setText(flzt2);
        yzjge.setText(yzjg);

        queding_btn = (Button) findViewById(R.id.mail_queding);
        quxiao_btn = (Button) findViewById(R.id.mail_quxiao);
        quxiao_btn.setOnClickListener(this);
        queding_btn.setOnClickListener(this);
        quxiao_btn.setVisibility(View.VISIBLE);
        queding_btn.setVisibility(View.VISIBLE);
        btn_tohome = (Button) findViewById(R.id.nor_btn_tohome);
        btn_tohome.setOnClickListener(this);
        caseManager = new CaseManager(this);
        // Parameters for the code-list request. String concatenation turns a null ssjd into the
        // text "null".
        p_map = new HashMap<String, String>();
        p_map.put("number", number + "");
        p_map.put("workmemo", workmemo);
        p_map.put("ajlb", ajlb);
        p_map.put("flzt2", flzt2);
        p_map.put("kplb", kplb + "");
        p_map.put("ssjd", ssjd + "");
        // The request runs asynchronously, so the spinners and picker lists stay empty until
        // CodeRequestCallBack.onSuccess runs.
        caseManager.yzjgcodelist(new CodeRequestCallBack(), p_map); //得到显示信息list

        // Only the judgment text field is shown here. The death-penalty and extra-penalty rows
        // become visible later, and only if their lists arrive non-empty.
        if (kplb != 2) { //kplb为2时才显示判决情况
            LinearLayout_pjjg.setVisibility(View.GONE);
            LinearLayout_sxfhqk.setVisibility(View.GONE);
            LinearLayout_fjx.setVisibility(View.GONE);
            LinearLayout_fjx2.setVisibility(View.GONE);
        } else {
            LinearLayout_pjjg.setVisibility(View.VISIBLE);
        }

        // The red asterisk marks the result field as required, matching the index-3 check in
        // onClick that is likewise skipped for these two case types.
        if (!(ajlb.equals("公证")) && !(ajlb.equals("鉴定"))) {
            str = "<font color='#FF0000'>*</font>" + label_apply_yzjg.getText();
            label_apply_yzjg.setText(Html.fromHtml(str));
        }

        // The saved-amount field is always marked required, matching the index-9 check in onClick.
        str = "<font color='#FF0000'>*</font>" + label_apply_bmssje.getText();
        label_apply_bmssje.setText(Html.fromHtml(str));

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在保存中请稍后...");
        dialog.setProgressStyle(4);

        // Both focus and click open the picker, so the dialog appears whether the field gets focus
        // by a tap or by focus moving to it.
        yzjge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    showDialog_Layout_tree(listyzjg, yzjge);
                }
            }

        });

        pjjg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    showDialog_Layout_tree(listpjjg, pjjg);
                }
            }

        });

    }

    @Override
    public void onClick(View v) {

        // Each branch below is a separate if rather than else-if, so every id is checked and at
        // most one matches.
        int id = v.getId();
        if (id == R.id.mail_quxiao) { //关闭
            finish();
        }

        if (id == R.id.mail_queding) {  //保存
            {
                // j is the position in fis, and each branch below is chosen by that position
                // rather than by the item's name.
                int j = 0;
                for (FormItem it : fis) {
                    if (j == 2) { // id为2 结案方式
                        Spinner set = (Spinner) this.findViewById(it.getType());
                        // If the selection is missing or blank, the item keeps whatever value it
                        // already had, such as one set by a listener or a previous save attempt. A
                        // hidden spinner with no adapter returns null here, so its value stays
                        // unchanged.
                        if (set.getSelectedItem() == null) {
                        } else if (set.getSelectedItem().toString() == null) {
                        } else if ("".equals(set.getSelectedItem().toString().trim())) {
                        } else {
                            it.setValue(set.getSelectedItem().toString().trim()); //Name=jafs; Value为方式名
                        }
                    } else if (j == 5) { // id为5 死刑核准情况
                        Spinner set = (Spinner) this.findViewById(it.getType());
                        if (set.getSelectedItem() == null) {
                        } else if (set.getSelectedItem().toString() == null) {
                        } else if ("".equals(set.getSelectedItem().toString().trim())) {
                        } else {
                            it.setValue(set.getSelectedItem().toString().trim());
                        }
                    } else if (j == 6) { // id为6 附加刑
                        Spinner set = (Spinner) this.findViewById(it.getType());
                        if (set.getSelectedItem() == null) {
                        } else if (set.getSelectedItem().toString() == null) {
                        } else if ("".equals(set.getSelectedItem().toString().trim())) {
                        } else {
                            it.setValue(set.getSelectedItem().toString().trim());
                        }
                    } else if (j == 7) { // id为7 附加刑2
                        Spinner set = (Spinner) this.findViewById(it.getType());
                        if (set.getSelectedItem() == null) {
                        } else if (set.getSelectedItem().toString() == null) {
                        } else if ("".equals(set.getSelectedItem().toString().trim())) {
                        } else {
                            it.setValue(set.getSelectedItem().toString().trim());
                        }
                    } else {
                        // Every position other than 2, 5, 6 and 7 is assumed to be a text field:
                        // sfcx, ktsj, yzjg, pjjg, pjmszr, bmssje and bz.
                        EditText et = (EditText) this.findViewById(it.getType());
                        // Blank text is sent empty. Only index 3 (skipped for 公证 and 鉴定 cases) and
                        // index 9 stop the save.
                        it.setValue(null);
                        if (et.getText() != null && !"".equals(et.getText().toString().trim())) {
                            it.setValue(et.getText().toString().trim());
                        } else if (j == 3) { // id为3的时候, 超出鉴定或公证案件类型的提示
                            if (!(ajlb.equals("公证")) && !(ajlb.equals("鉴定"))) {
                                Toast.makeText(this, it.getLabel() + "不能为空!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (j == 9) {//避免损失取得利益（元）不能为空
                            Toast.makeText(this, it.getLabel() + "不能为空!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    j++;
                }
            }

            // Reached only after validation passes. Every fis entry is sent, including those whose
            // value is null, so the map holds the 11 form keys plus number, workmemo and ajlb.
            Map<String, String> map = new HashMap<String, String>(fis.length + 2);
            int e = fis.length;
            for (int i = 0; i < e; i++) {
                map.put(fis[i].getName(), fis[i].getValue()); //获取数据并保存
            }

            map.put("number", number + "");// 获得所填信息
            map.put("workmemo", workmemo);
            map.put("ajlb", ajlb);
            // Sent asynchronously. The screen closes only if ApplyRequestCallBack gets a positive
            // result.
            caseManager.saveYzjg(new ApplyRequestCallBack(), map); //保存数据
            // Shown after the request is queued. Only ApplyRequestCallBack hides it again.
            dialog.show();
        }

        // Setting type to "datetime" before launching makes onActivityResult use the picker's text
        // exactly as returned, without the date-only reformat.
        if (id == R.id.yzjg_apply_ktsj) {
            type = "datetime";
            Intent intent = new Intent(this, DateTime.class);
            intent.putExtra("type", "datetime");
            // 1001 is the request code that onActivityResult checks before writing into the
            // hearing-date field.
            startActivityForResult(intent, 1001);
        }

        if (id == R.id.nor_btn_tohome) { //返回首页
            finish();
        }

        // Clicks on the two picker fields open the same tree dialog that their focus listeners
        // open, each with its own node list.
        if (id == R.id.yzjg_apply_yzjg) { //得到结构树
            showDialog_Layout_tree(listyzjg, yzjge);
        }

        if (id == R.id.yzjg_apply_pjjg) {
            showDialog_Layout_tree(listpjjg, pjjg);
        }
    }

    /**
     * Builds a two-level tree from a flat list of maps with id, pId and name, then shows it in a
     * dialog. The field and the dialog are handed to NtreeAdapter. Roots are collected in a first
     * pass and children in a second, so every root comes before every child in nodes.
     */
    private void showDialog_Layout_tree(List<Map<String, Object>> list,
                                        EditText res) {
        AlertDialog builder = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View textEntryView = inflater.inflate(R.layout.case_blz_alert, null);
        TextView abt = (TextView) textEntryView.findViewById(R.id.abt);
        abt.setText("请选择");

        ListView lv = (ListView) textEntryView.findViewById(R.id.lv1);
        List<TreeNode> nodes = new ArrayList<TreeNode>();

        TreeNode node0 = null;
        // A null or empty list still opens the dialog, with an empty tree.
        if (list != null && list.size() > 0) {
            double c;
            for (int i = 0; i < list.size(); i++) {// 根节点
                Map<String, Object> m = list.get(i);
                // Gson turns JSON numbers in an Object map into Double, so ids read as text like
                // "5.0" and are parsed, then truncated to int.
                c = Double.valueOf(m.get("id").toString());
                int no_id = (int) c;
                c = Double.valueOf(m.get("pId").toString());
                int p_id = (int) c;
                // A pId of 0 marks a root, given id "d_"+id and parent "d_0". For example, {id 5,
                // pId 0} becomes "d_5".
                if (p_id == 0) {// 判断根目录
                    // node0 is set only when the very first list entry is a root. Otherwise it
                    // stays null and parent keeps its default id.
                    if (i == 0) {
                        node0 = new TreeNode(("d_" + no_id), (m.get("name")
                                .toString()), (m.get("name").toString()), false,
                                false, "d_0", no_id);
                        nodes.add(node0);
                    } else {
                        TreeNode node = new TreeNode(("d_" + no_id),
                                (m.get("name").toString()), (m.get("name")
                                .toString()), false, false, "d_0", no_id);
                        nodes.add(node);
                    }

                }
            }

            // Second pass for children: each one gets id "u_"+id and parent "d_"+pId. Entries with
            // a negative pId are skipped by both passes.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {// 子节点
                    Map<String, Object> m = list.get(i);
                    c = Double.valueOf(m.get("id").toString());
                    int no_id = (int) c;
                    c = Double.valueOf(m.get("pId").toString());
                    int p_id = (int) c;
                    if (p_id > 0) {
                        // Long labels are shortened for display while the full name is still
                        // passed. A 15-character name shows its first 12 characters plus "...".
                        if ((m.get("name").toString().length() > 12)) {
                            TreeNode node = new TreeNode(("u_" + no_id),
                                    (m.get("name").toString().substring(0, 12) + "..."),
                                    (m.get("name").toString()), true, false, ("d_" + p_id), no_id);
                            nodes.add(node);
                        } else {
                            TreeNode node = new TreeNode(("u_" + no_id),
                                    (m.get("name").toString()), (m.get("name").toString()),
                                    true, false, ("d_" + p_id), no_id);
                            nodes.add(node);
                        }
                    }
                }
            }

        }

        TreeNode parent = new TreeNode();
        if (node0 != null) {
            parent.setId(node0.getPid());
        }

        // A new adapter is built on every opening, and the field keeps only the latest one.
        treeadapter = new NtreeAdapter(res, builder, context,
                nodes, parent);
        lv.setAdapter(treeadapter);

        builder.setView(textEntryView, 0, 0, 0, 0);
        builder.show();
    }

    /**
     * A result above zero shows a toast, cancels the progress dialog and calls backdata(1). Any
     * other result cancels the dialog without a message and leaves the form open for another
     * attempt.
     */
    public class ApplyRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The body must be an integer string. Any other text counts as 0.
            int results = StringUtils.toInt(responseInfo.result);
            if (results > 0) {
                Toast.makeText(YzjgApply.this, "保存成功!", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                backdata(1);
            } else {
                dialog.cancel();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(YzjgApply.this, "网络异常", Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }

    }

    /**
     * Fills JAFS from each entry's "mc" text and makes the closing-method row visible. A null or
     * empty list leaves JAFS, the spinner's adapter and the row as they were.
     */
    @SuppressLint("ResourceAsColor")
    private void jafsData(List<Map<String, Object>> list) {
        if (list != null && list.size() > 0) {
            JAFS = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> m = list.get(i);
                JAFS[i] = m.get("mc").toString(); //得到结案方式名
            }

            adapter = new ArrayAdapter<String>(YzjgApply.this, R.layout.custom_spiner_text_item, JAFS);
            adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            jafsSpinner.setAdapter(adapter);
            LinearLayout_jafs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as jafsData, filling SXFHQK and the death-penalty spinner. Called only when the
     * response's kplb is 2.
     */
    @SuppressLint("ResourceAsColor")
    private void sxfhqkData(List<Map<String, Object>> list) {
        if (list != null && list.size() > 0) {
            SXFHQK = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> m = list.get(i);
                SXFHQK[i] = m.get("mc").toString();
            }
            adapter = new ArrayAdapter<String>(YzjgApply.this, R.layout.custom_spiner_text_item, SXFHQK);
            adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            sxfhqkSpinner.setAdapter(adapter);
            LinearLayout_sxfhqk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One list feeds both extra-penalty spinners through a single adapter, so fjx and fjx2 offer
     * the same choices and both listeners read from FJX.
     */
    @SuppressLint("ResourceAsColor")
    private void fjxData(List<Map<String, Object>> list) {
        if (list != null && list.size() > 0) {
            FJX = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> m = list.get(i);
                FJX[i] = m.get("mc").toString();
            }

            adapter = new ArrayAdapter<String>(YzjgApply.this, R.layout.custom_spiner_text_item, FJX);
            adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            fjxSpinner.setAdapter(adapter);
            fjx2Spinner.setAdapter(adapter);
            LinearLayout_fjx.setVisibility(View.VISIBLE);
            LinearLayout_fjx2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only result code 99 is handled, and data is read without a null check in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 99) {
            String results = data.getStringExtra("results");
            // Round-trips the text through yyyy-MM-dd. If it cannot be parsed, the exception is
            // printed and the original text is kept.
            if (type.equals("date")) {
                try {
                    results = SDUtils.dateToString(SDUtils.stringToDate(results, "yyyy-MM-dd"), "yyyy-MM-dd");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A null or empty result leaves the field unchanged. Only request 1001, the hearing
            // date, writes anything.
            if (results != null && !results.equals("")) {
                if (requestCode == 1001) { //开庭时间
                    try {
                        ktsj.setText(results);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called after a successful save. It returns result code 1003 with a Bundle under "bd" whose
     * "sx" entry is the text form of sx, such as "1", and then closes the screen.
     */
    public void backdata(int sx) {
        Intent intent = new Intent();
        // 步骤2：实例化一个Bundle对象
        Bundle bd = new Bundle();
        // 步骤3：向Bundle对象里面加入数据，采用键值对的方式加入数据
        bd.putString("sx", sx + "");
        // 步骤4：将刚刚包含有数据的Bundle对象加入到了Intent对象里面
        intent.putExtra("bd", bd);
        // 步骤5：向Intent里面加入要调用的Activity的所在的类。
        intent.setClass(YzjgApply.this, CaseUserZpmlList.class);
        setResult(1003, intent);
        this.finish();
    }

    /**
     * Parses the code-list response, fills the option lists and restores any saved record into the
     * form.
     */
    private class CodeRequestCallBack extends RequestCallBack<String> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String json = responseInfo.result;
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> map = gson.fromJson(json, type); //数据显示
            // This local kplb comes from the response, hides the field of the same name and
            // decides which judgment lists load. The shared c field is overwritten as a side
            // effect.
            c = Double.valueOf(map.get("kplb").toString());
            int kplb = (int) c;
            List<Map<String, Object>> list = (List<Map<String, Object>>) map
                    .get("结案方式");
            jafsData(list); //得到结案方式
            // Replaces the result picker's node list. If the key is missing, the list becomes null
            // and the picker opens empty.
            listyzjg = (List<Map<String, Object>>) map.get("援助结果"); //弹窗使用的援助结果数据
            if (kplb == 2) {
                listpjjg = (List<Map<String, Object>>) map.get("判决情况");
                List<Map<String, Object>> list1 = (List<Map<String, Object>>) map
                        .get("死刑核准情况");
                sxfhqkData(list1);
                List<Map<String, Object>> list2 = (List<Map<String, Object>>) map
                        .get("附加刑");
                fjxData(list2);
            }

            if (map != null) {
                // "one" holds a previously saved record. When it is absent or empty, the form
                // keeps its default values.
                Map<String, Object> one = (Map<String, Object>) map.get("one");
                if (one != null && one.size() > 0) {
                    // The flags are cleared before any setSelection call, so the restore's
                    // selection callbacks record values instead of being swallowed. firstjafs is
                    // not cleared because the jafs listener never reads it.
                    firstsxfhqk = false;
                    firstfjx = false;
                    firstfjx2 = false;
                    System.out.println(one.toString());
                    // ids and vals match by index: 0 jafs, 1 pjjg, 2 sxfhqk, 3 fjx, 4 fjx2, 5
                    // pjmszr, 6 bmssje, 7 bz. A missing key becomes an empty string.
                    int[] ids = {R.id.yzjg_apply_jafs,
                            R.id.yzjg_apply_pjjg,
                            R.id.yzjg_apply_sxfhqk, R.id.yzjg_apply_fjx, R.id.yzjg_apply_fjx2,
                            R.id.yzjg_apply_pjmszr, R.id.yzjg_apply_bmssje,
                            R.id.yzjg_apply_bz};  //判断结果
                    // bmssje is normalised through BigDecimal. A Gson value of 1500.0 gives
                    // "1500.0", then stripTrailingZeros and toPlainString give "1500", and 12.50
                    // gives "12.5".
                    String[] vals = {one.get("jafs") == null ? "" : one
                            .get("jafs").toString(), one.get("pjjg") == null ? ""
                            : one.get("pjjg").toString(), one.get("sxfhqk") == null ? "" : one
                            .get("sxfhqk").toString(), one.get("fjx") == null ? "" : one
                            .get("fjx").toString(), one.get("fjx2") == null ? "" : one
                            .get("fjx2").toString(), one.get("pjmszr") == null ? ""
                            : one.get("pjmszr").toString(),
                            one.get("bmssje") == null ? "" : new BigDecimal(one.get("bmssje")
                                    .toString()).stripTrailingZeros().toPlainString(),
                            one.get("bz") == null ? "" : one.get("bz").toString()};
                    int e = ids.length;
                    for (int i = 0; i < e; i++) {
                        // Indexes 0, 2, 3 and 4 are spinners, restored by matching display text.
                        // All other indexes are text fields.
                        if (i == 0 || i == 2 || i == 3 || i == 4) {
                            if (kplb != 2) {
                                // 只有结案方式下拉框需要回显
                                if (i == 0) {
                                    Spinner set = (Spinner) findViewById(ids[i]);
                                    if (set != null) {
                                        SpinnerAdapter apsAdapter = set.getAdapter();
                                        if (apsAdapter != null) {
                                            int k = apsAdapter.getCount();
                                            // The first item whose text equals the saved value is
                                            // selected. If none matches, the spinner keeps its
                                            // current selection.
                                            for (int j = 0; j < k; j++) {
                                                if (vals[i].equals(apsAdapter
                                                        .getItem(j).toString())) {
                                                    set.setSelection(j, true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Spinner set = (Spinner) findViewById(ids[i]);
                                if (set == null) {
                                } else {
                                    SpinnerAdapter apsAdapter = set.getAdapter();
                                    if (apsAdapter != null) {
                                        int k = apsAdapter.getCount();
                                        for (int j = 0; j < k; j++) {
                                            if (vals[i].equals(apsAdapter
                                                    .getItem(j).toString())) {
                                                set.setSelection(j, true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Restores pjjg, pjmszr, bmssje and bz as plain text, whatever kplb
                            // is.
                            TextView et = (TextView) findViewById(ids[i]);
                            et.setText(vals[i]);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Toast.makeText(YzjgApply.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击结案方式后
     */
    public class jafsSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Position 0 is never written into fis here. The save branch of onClick still reads the
         * spinner's current selection directly, whichever item it is.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (position > 0) {
                fis[2].setValue(JAFS[position]);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 点击死刑核准时候执行的方法
     */
    public class sxfhqkSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * The first callback only hides the displayed item view and records nothing. Later
         * selections above position 0 write the SXFHQK text into fis[5].
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (firstsxfhqk) {
                view.setVisibility(View.INVISIBLE);
            } else {
                if (position > 0) {
                    fis[5].setValue(SXFHQK[position]);
                }
            }
            firstsxfhqk = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same first-callback rule as the death-penalty listener, writing FJX text into fis[6].
     */
    public class fjxSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (firstfjx) {
                view.setVisibility(View.INVISIBLE);
            } else {
                if (position > 0) {
                    fis[6].setValue(FJX[position]);
                }
            }
            firstfjx = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same rule again, writing into fis[7]. It also reads FJX because fjx2 shares the fjx adapter.
     */
    public class fjx2SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            if (firstfjx2) {
                view.setVisibility(View.INVISIBLE);
            } else {
                if (position > 0) {
                    fis[7].setValue(FJX[position]);
                }
            }
            firstfjx2 = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
