/*
 * Fills each 案件办理 form, saves it, then reopens it from the case's document list through its 编辑
 * button and checks that the saved values come back. Before each real save, failingSaves makes the
 * form meet no network and then a server that answers 系统错误, and checks that the form stays open.
 * erring() repoints Consts.URL at a throwaway server, so failingSaves must put it back to
 * backend.url() before the next save. Case and list helpers such as openNamed, menu, save and
 * waitFor come from CaseHandlingTest and AppCase.
 */
package com.torrorio.sftflyz.activity.usercase;

import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The forms of 案件办理, written new, then opened again for edit. */
public class FormsTest extends AppCase {

	private static Spinner spinner(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Opens a document's form for edit from its row's 编辑. */
	private static <T extends Activity> T edit(View docs, String name) {
		// Clicks the edit button on the row with this name; the activity that click launches is
		// then started and returned.
		itemNamed(docs, name).findViewById(R.id.box_item_edit).performClick();
		return start(nextStarted());
	}

	/** Points the app at a server that answers every call with an error text instead of a count. */
	static HttpServer erring() throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
		// Reads the request body before replying, then answers 200 with a text the app cannot take
		// as a count.
		s.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			byte[] b = "系统错误".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		Consts.URL = "http://localhost:" + s.getAddress().getPort() + "/";
		return s;
	}

	/** Saves with no network, then against an error text: each closes its dialog and keeps the form open. */
	private void failingSaves(Activity form) throws IOException {
		failing(() -> click(form, R.id.mail_queding));
		HttpServer s = erring();
		click(form, R.id.mail_queding);
		// Waits for the progress dialog to close, which shows the failed save has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.stop(0);
		assertFalse(form.isFinishing());
		// Points the app back at the test backend so the next save can succeed.
		Consts.URL = backend.url();
	}

	@Test
	public void closingReportsComeBackForEditAndAreUpdatedInPlace() throws IOException {
		CaseUserZpmlList ml = openNamed(list(handled(false)), "许静");
		View docs = list(ml);
		// Each row gives the menu entry, the document name in the case's list, then the ids of a
		// text field, a spinner and a date field.
		Object[][] forms = {
				{"结案报告", "结案报告", R.id.jabg_apply_f54, R.id.jabg_apply_f11, R.id.jabg_apply_f19},
				{"结案报告表(申请用)", "结案报告表（申请）", R.id.jabgtz_apply_f50, R.id.jabgtz_apply_f3, R.id.jabgtz_apply_f4},
				{"结案报告表(通知辩护用)", "结案报告表（通知辩护）", R.id.jabgtz_apply_f6, R.id.jabgtz_apply_f2, R.id.jabgtz_apply_f5}};
		for (Object[] f : forms) {
			int field = (int) f[2], choice = (int) f[3], date = (int) f[4];
			menu(ml, R.id.mail_queding, (String) f[0]);
			Activity form = start(nextStarted());
			type(form, field, "写于" + f[0]);
			spinner(form, choice).setSelection(2);
			pickDate(form, date, "2024-05-06");
			failingSaves(form);
			save(ml, form);
			Activity e = edit(docs, (String) f[1]);
			// The reopened form fills in after it opens, so the test polls until the text appears.
			waitFor(() -> text(e, field).equals("写于" + f[0]));
			assertEquals(2, spinner(e, choice).getSelectedItemPosition());
			assertEquals("2024-05-06", text(e, date));
			type(e, field, "改于" + f[0]);
			save(ml, e);
			// Opens the form a second time to confirm that the edit updated the same document.
			Activity again = edit(docs, (String) f[1]);
			waitFor(() -> text(again, field).equals("改于" + f[0]));
		}
		// A field the test never typed still shows a value when the report is reopened.
		assertEquals("李律师", text(edit(docs, "结案报告"), R.id.jabg_apply_f10));
	}

	@Test
	public void aidResultIsRequiredAndPickedFromItsTrees() throws IOException {
		CaseUserZpList zp = handled(false);
		CaseUserZpmlList ml = openNamed(list(zp), "秦刚");
		menu(ml, R.id.mail_queding, "援助结果");
		YzjgApply yz = start(nextStarted());
		// The form is not ready to use until this row becomes visible, so the test waits for it.
		waitFor(() -> yz.findViewById(R.id.LinearLayout_fjx2).getVisibility() == View.VISIBLE);
		// Clears earlier toasts so toast() returns only the message from this click.
		ShadowToast.reset();
		click(yz, R.id.mail_queding);
		assertEquals("援助结果不能为空!", toast());
		click(yz, R.id.yzjg_apply_yzjg);
		pickTree("刑事辩护结果", "辩护意见部分采纳");
		click(yz, R.id.mail_queding);
		// After the aid result is picked, validation stops at the next empty required field, the
		// loss amount.
		assertEquals("避免损失取得利益（元）不能为空!", toast());
		click(yz, R.id.yzjg_apply_pjjg);
		pickTree("判决结果", "有期徒刑");
		spinner(yz, R.id.yzjg_apply_jafs).setSelection(1);
		spinner(yz, R.id.yzjg_apply_sxfhqk).setSelection(2);
		spinner(yz, R.id.yzjg_apply_fjx).setSelection(1);
		pickDate(yz, R.id.yzjg_apply_ktsj, "2024-05-06");
		// Picking only a date shows it with 9:30 appended.
		assertEquals("2024-05-06 9:30", text(yz, R.id.yzjg_apply_ktsj));
		type(yz, R.id.yzjg_apply_bmssje, "2500.00");
		type(yz, R.id.yzjg_apply_bz, "从轻处罚");
		failingSaves(yz);
		save(ml, yz);
		rowNamed(list(ml), "援助结果");

		// Goes home and back to the case list, then waits for the list to refresh before reopening
		// the case.
		click(ml, R.id.nor_btn_tohome);
		back(zp, ml);
		waitFor(() -> text(zp, R.id.xlistview_header_time).length() > 0);
		CaseUserZpmlList ml2 = openNamed(list(zp), "秦刚");
		YzjgApply e = edit(list(ml2), "援助结果");
		// Typed as 2500.00, the amount reads back as 2500.
		waitFor(() -> text(e, R.id.yzjg_apply_bmssje).equals("2500"));
		assertEquals("辩护意见部分采纳", text(e, R.id.yzjg_apply_yzjg));
		assertEquals("有期徒刑", text(e, R.id.yzjg_apply_pjjg));
		assertEquals("撤诉", spinner(e, R.id.yzjg_apply_jafs).getSelectedItem());
		assertEquals("不核准", spinner(e, R.id.yzjg_apply_sxfhqk).getSelectedItem());
		assertEquals("罚金", spinner(e, R.id.yzjg_apply_fjx).getSelectedItem());
		assertEquals("从轻处罚", text(e, R.id.yzjg_apply_bz));
		// An amount with cents, 1200.05, is kept exactly on the next reopen.
		type(e, R.id.yzjg_apply_bmssje, "1200.05");
		save(ml2, e);
		YzjgApply again = edit(list(ml2), "援助结果");
		waitFor(() -> text(again, R.id.yzjg_apply_bmssje).equals("1200.05"));
	}

	@Test
	public void supplementNoticeNeedsItsDeadlineAndComesBackForEdit() throws IOException {
		CaseUserZpmlList ml = received(24, "孔燕");
		menu(ml, R.id.mail_queding, "补充材料通知");
		BcclApply b = start(nextStarted());
		// The applicant's name is filled in before anything is typed.
		assertEquals("孔燕", text(b, R.id.bccl_apply_f2));
		ShadowToast.reset();
		click(b, R.id.mail_queding);
		assertEquals("补充材料限制时间不能为空!", toast());
		type(b, R.id.bccl_apply_f3, "七日内");
		spinner(b, R.id.bccl_apply_f4).setSelection(2);
		type(b, R.id.bccl_apply_f7, "收入证明不清");
		pickDate(b, R.id.bccl_apply_f8, "2024-05-06");
		failingSaves(b);
		save(ml, b);
		// The saved notice is listed under its full document name, which differs from its menu
		// entry.
		BcclApply e = edit(list(ml), "补充材料（说明）通知书");
		waitFor(() -> text(e, R.id.bccl_apply_f3).equals("七日内"));
		assertEquals("经济困难情况证明", spinner(e, R.id.bccl_apply_f4).getSelectedItem());
		assertEquals("收入证明不清", text(e, R.id.bccl_apply_f7));
		assertEquals("2024-05-06 9:30", text(e, R.id.bccl_apply_f8));
	}
}
