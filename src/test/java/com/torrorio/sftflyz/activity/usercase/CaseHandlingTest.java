/*
 * Tests for the lawyer's case screens, plus helpers that find rows by their visible text rather
 * than by position. rowNamed and itemNamed wait on find, which walks each adapter view through
 * has. Other helpers work popup menus, the latest dialog, date pickers, code-tree dialogs and
 * toasts. The tests cover closing a case, which documents may be edited or deleted, asking for
 * archiving, transferring received cases to review through the list or the tree, and searching a
 * case that has many notices. received can open a case screen directly with built extras, and
 * notices adds material through CaseManager one request at a time.
 */
package com.torrorio.sftflyz.activity.usercase;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.manager.CaseManager;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.datetime.DateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** 案件办理: units → cases → a case's documents with its menus. Its helpers serve FormsTest too. */
public class CaseHandlingTest extends AppCase {

	/** Main's 案件办理 line → the unit list, once its counts came. */
	static CaseUserDwList units() {
		// Starts each time from a login as lawyer, so a test can call it again to start over.
		click(login("lawyer"), R.id.main_06);
		CaseUserDwList dw = start(nextStarted());
		waitFor(() -> text(dw, R.id.case_dq).contains("件"));
		return dw;
	}

	/** The lawyer's own unit's cases, in progress or finished, reached as the user does. */
	static CaseUserZpList handled(boolean finished) {
		CaseUserDwList dw = units();
		// The 已办结 tab is chosen before the unit is opened, so the unit shows its finished cases.
		if (finished) click(dw, R.id.case_yq);
		return openNamed(dw.findViewById(R.id.lvdw), "明理律师事务所");
	}

	static View list(Activity a) {
		return a.findViewById(R.id.case_doc_box_list);
	}

	/** A received case's documents, opened with no unit as CaseUserList opens them (only then 移送审查 is offered). */
	static CaseUserZpmlList received(int number, String sqr) {
		// Logs in as station only when no user is set, so this can follow steps that already
		// logged in, as in the second received call.
		if (Consts.user == null) login("station");
		Bundle b = new Bundle();
		// These keys are all set to empty strings so that each one is present. Then number, lx,
		// flag, subtitle and sqr are set, with the applicant's name used for both subtitle and
		// sqr.
		for (String k : "kplb ajlb flzt2 flyzdw cbr bsqr laay slsj larq zprq cbdw jgfarq ysfy ssjd yzjg gdrq workmemo".split(" "))
			b.putString(k, "");
		b.putString("number", number + "");
		b.putString("lx", "1");
		b.putString("flag", "1");
		b.putString("subtitle", sqr);
		b.putString("sqr", sqr);
		CaseUserZpmlList ml = start(new Intent(app(), CaseUserZpmlList.class).putExtras(b));
		// Returns only once the registration-form row shows, meaning the documents have loaded.
		rowNamed(list(ml), "法律援助申请登记表");
		return ml;
	}

	/** The row whose text is (or, less its number or count, reads) the given text; waits for it. */
	static int rowNamed(View list, String text) {
		// Polls until the text appears, then searches once more to get its index.
		waitFor(() -> find((ListView) list, text) >= 0);
		return find((ListView) list, text);
	}

	static int find(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		// Builds a fresh view for each position from the adapter, so rows that are not on screen
		// are checked too. It returns -1 when there is no adapter or no match.
		for (int i = 0; ad != null && i < ad.getCount(); i++) if (has(ad.getView(i, null, lv), text)) return i;
		return -1;
	}

	static boolean has(View v, String text) {
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			// The trimmed text matches exactly, or after a leading number with 、 or a trailing
			// count like (3件) is removed. For example, "  3、证据材料" trims to "3、证据材料" and strips to
			// "证据材料", and "明理律师事务所(3件)" strips to "明理律师事务所".
			return t.equals(text) || t.replaceAll("^\\d+、|\\(\\d+件\\)$", "").equals(text);
		}
		// Views that are not TextViews are searched depth first through their children; a view
		// that is neither a TextView nor a ViewGroup gives false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static View itemNamed(View list, String text) {
		return item((ListView) list, rowNamed(list, text));
	}

	/** Taps a row and starts the screen it opens. */
	static <T extends Activity> T openNamed(View list, String text) {
		return open((ListView) list, rowNamed(list, text));
	}

	/** Presses a bottom button and picks an entry of the popup menu it shows. */
	static void menu(Activity a, int button, String entry) {
		click(a, button);
		// The popup is the latest one Robolectric recorded, and its content holds the poplist
		// ListView whose row is tapped by name.
		ListView pop = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		tap(pop, rowNamed(pop, entry));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		// A short idle follows the click before the caller reads the outcome.
		idle(10);
	}

	/** Saves a form and returns to the document list. */
	static void save(Activity list, Activity form) {
		click(form, R.id.mail_queding);
		// Waits for the form to finish before back(list, form), so the list is returned to only
		// after the save.
		waitFor(form::isFinishing);
		back(list, form);
	}

	/** Opens the date picker of a field, picks the day at 9:30 and returns to the form. */
	static void pickDate(Activity form, int field, String day) {
		click(form, field);
		DateTime dt = start(nextStarted());
		String[] d = day.split("-");
		// day is split on "-" into year, month and day. DatePicker months count from zero, so
		// month 5 is passed as 4.
		dt.date_picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		dt.time_picker.setCurrentHour(9);
		dt.time_picker.setCurrentMinute(30);
		click(dt, R.id.btn_ok);
		back(form, dt);
	}

	/** Picks a leaf of a code tree dialog: opens its root, then taps the leaf. */
	static void pickTree(String root, String leaf) {
		View lv = dialog().findViewById(R.id.lv1);
		// The root and the leaf are looked up in the same lv1 list. Tapping the root's name first
		// makes the leaf row appear, so it can be found.
		itemNamed(lv, root).findViewById(R.id.tv_name).performClick();
		itemNamed(lv, leaf).findViewById(R.id.tv_name).performClick();
	}

	static void awaitToast(String text, Runnable action) {
		// Toasts are reset first, so a toast left over from an earlier step cannot satisfy the
		// wait.
		ShadowToast.reset();
		action.run();
		waitFor(() -> text.equals(toast()));
	}

	static int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** Adds n 补充材料 notices to a case, one after the other, as the logged-in user. */
	public static void notices(int number, int n) {
		// The callback runs later and increments a one-element array. Each save is awaited until
		// the count reaches i before the next one is sent, so the n notices are saved in order. A
		// failure leaves the count unchanged, so that wait is not met.
		int[] done = {0};
		for (int i = 1; i <= n; i++) {
			Map<String, String> p = new HashMap<>();
			p.put("number", number + "");
			new CaseManager(app()).saveBccl(new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> r) { done[0]++; }
				public void onFailure(HttpException e, String m) {}
			}, p);
			int at = i;
			waitFor(() -> done[0] == at);
		}
	}

	/** Searches a document list with Enter (pressed and released), then taps 查看更多; the rows then shown. */
	static int searchAndMore(Activity a, String text) {
		ListView lv = (ListView) list(a);
		type(a, R.id.mail_main_search, text);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			a.findViewById(R.id.mail_main_search).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
		// A search term such as 补充 leaves out the 法律援助申请登记表 row, and its absence is taken as the
		// sign that results came.
		waitFor(() -> find(lv, "法律援助申请登记表") < 0);
		// half a second more, for any later reply to the same search
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		// The last row is the list's footer. Clicking its content and waiting for its hint to read
		// 查看更多 again marks the extra rows as loaded. For example, with 16 notices the count
		// returned is 16.
		View footer = item(lv, lv.getCount() - 1);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		waitFor(() -> hint.getText().toString().equals("查看更多"));
		return rows(lv);
	}

	@Test
	public void closingACaseNeedsAClosingRecordAndMovesItToFinished() {
		CaseUserDwList dw = units();
		// The lawyer's units start with four cases in progress and two finished; closing one
		// should give three and three.
		assertEquals("办理中(4件)", text(dw, R.id.case_dq));
		assertEquals("已办结(2件)", text(dw, R.id.case_yq));
		View units = dw.findViewById(R.id.lvdw);
		rowNamed(units, "正义律师事务所(1件)");
		CaseUserZpList zp = openNamed(units, "明理律师事务所(3件)");
		assertEquals("办理中案件列表", text(zp, R.id.mail_main_search));
		CaseUserZpmlList ml = openNamed(list(zp), "朱红");
		View docs = list(ml);
		rowNamed(docs, "证据材料");
		// Asking for 结案 before the results are registered shows the warning in abt, and the
		// negative button dismisses it.
		menu(ml, R.id.mail_queding, "结案");
		assertEquals("请登记援助结果、结案报告、案件办理结果材料后再结案!", ((TextView) dialog().findViewById(R.id.abt)).getText());
		press(BUTTON_NEGATIVE);

		menu(ml, R.id.mail_queding, "援助结果");
		YzjgApply yz = start(nextStarted());
		// The jafs layout turning visible is awaited as the sign that the form has loaded, while
		// pjjg stays hidden.
		waitFor(() -> yz.findViewById(R.id.LinearLayout_jafs).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, yz.findViewById(R.id.LinearLayout_pjjg).getVisibility());
		click(yz, R.id.yzjg_apply_yzjg);
		pickTree("民事援助结果", "调解成功");
		assertEquals("调解成功", text(yz, R.id.yzjg_apply_yzjg));
		type(yz, R.id.yzjg_apply_bmssje, "8000");
		save(ml, yz);
		rowNamed(docs, "援助结果");

		menu(ml, R.id.mail_queding, "结案");
		assertEquals("是否结案？", ((TextView) dialog().findViewById(R.id.abt)).getText());
		// Confirming 结案 shows 保存成功!. After that, 朱红 leaves the in-progress list while 许静 remains.
		awaitToast("保存成功!", () -> press(BUTTON_POSITIVE));
		click(ml, R.id.nor_btn_tohome);
		back(zp, ml);
		View cases = list(zp);
		waitFor(() -> find((ListView) cases, "朱红") < 0 && find((ListView) cases, "许静") > 0);
		click(zp, R.id.nor_btn_tohome);
		back(dw, zp);
		waitFor(() -> text(dw, R.id.case_yq).equals("已办结(3件)"));
		assertEquals("办理中(3件)", text(dw, R.id.case_dq));
		click(dw, R.id.case_yq);
		// In the 已办结 tab the unit again reads 3件, now including 朱红.
		CaseUserZpList done = openNamed(units, "明理律师事务所(3件)");
		assertEquals("已办结案件列表", text(done, R.id.mail_main_search));
		rowNamed(list(done), "朱红");
	}

	@Test
	public void documentsAreEditedAndDeletedOnlyWhereTheRulesAllow() {
		CaseUserZpmlList ml = openNamed(list(handled(false)), "朱红");
		View docs = list(ml);
		// The registration form can be neither edited nor deleted. 询问笔录 can be deleted but not
		// edited, and after it is deleted, 证据材料 renumbers to 3.
		View reg = itemNamed(docs, "法律援助申请登记表"), seen = itemNamed(docs, "询问笔录");
		assertEquals(View.GONE, visibility(reg, R.id.box_item_edit));
		assertEquals(View.GONE, visibility(reg, R.id.box_item_del));
		assertEquals(View.GONE, visibility(seen, R.id.box_item_edit));
		assertEquals(View.VISIBLE, visibility(seen, R.id.box_item_del));
		seen.findViewById(R.id.box_item_del).performClick();
		awaitToast("删除成功!", () -> press(BUTTON_POSITIVE));
		waitFor(() -> find((ListView) docs, "询问笔录") < 0);
		rowNamed(docs, "3、证据材料");

		// The mail_quxiao menu adds material: 经济困难证明 opens CaseUserwj with that name and flag 2.
		menu(ml, R.id.mail_quxiao, "经济困难证明");
		assertEquals(CaseUserwj.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("经济困难证明", nextStarted().getStringExtra("name"));
		assertEquals("2", nextStarted().getStringExtra("flag"));
	}

	@Test
	public void askingForArchivingLocksTheFinishedCase() {
		CaseUserZpList zp = handled(true);
		CaseUserZpmlList ml = openNamed(list(zp), "何平");
		View docs = list(ml);
		// Before archiving, the finished case's 援助结果 row can still be edited.
		assertEquals(View.VISIBLE, visibility(itemNamed(docs, "援助结果"), R.id.box_item_edit));
		menu(ml, R.id.mail_queding, "提请归档");
		assertEquals("是否提请归档？", ((TextView) dialog().findViewById(R.id.abt)).getText());
		awaitToast("保存成功!", () -> press(BUTTON_POSITIVE));
		click(ml, R.id.nor_btn_tohome);
		back(zp, ml);
		// The list header's time text filling in is awaited before the case is opened again.
		waitFor(() -> text(zp, R.id.xlistview_header_time).length() > 0);
		CaseUserZpmlList again = openNamed(list(zp), "何平");
		// After 提请归档, the reopened case hides both bottom buttons and the edit and delete icons of
		// its rows.
		assertEquals(View.GONE, again.findViewById(R.id.mail_queding).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.mail_quxiao).getVisibility());
		View row = itemNamed(list(again), "援助结果");
		assertEquals(View.GONE, visibility(row, R.id.box_item_edit));
		assertEquals(View.GONE, visibility(row, R.id.box_item_del));
	}

	private static int arrow(View treeRow) {
		// Returns the resource id that the ib_image background was created from, which tells the
		// g_right arrow (collapsed) from the g_down arrow (expanded).
		return shadowOf(treeRow.findViewById(R.id.ib_image).getBackground()).getCreatedFromResId();
	}

	/** 移送审查's reviewer list, once the reviewers came. */
	static void reviewers(Activity ml) {
		// Repeats the whole menu pick until the dialog lists two reviewers, dismissing each
		// incomplete dialog so that dialog() reads the fresh one next time.
		waitFor(() -> {
			menu(ml, R.id.mail_queding, "移送审查");
			if (((ListView) dialog().findViewById(R.id.lv1)).getCount() == 2) return true;
			dialog().dismiss();
			return false;
		});
	}

	@Test
	public void receivedCasesGoToReviewThroughTheListOrTheTree() throws Exception {
		// Case 23 is opened as a received case. A copy of the screen started after offline() shows
		// an empty tree under 其他人. With Consts.URL set back, the original screen lists the
		// reviewers and 赵审查 is picked from the list.
		CaseUserZpmlList ml = received(23, "施勇");
		// 其他人 tapped while the reviewers have not come shows an empty tree
		offline();
		menu(start(ml.getIntent()), R.id.mail_queding, "移送审查");
		press(BUTTON_NEUTRAL);
		assertEquals(0, ((ListView) dialog().findViewById(R.id.lv1)).getCount());
		dialog().dismiss();
		Consts.URL = backend.url();
		reviewers(ml);
		ListView lv1 = dialog().findViewById(R.id.lv1);
		tap(lv1, rowNamed(lv1, "赵审查"));
		awaitToast("移送审查成功!", () -> press(BUTTON_POSITIVE));
		assertTrue(ml.isFinishing());

		// Case 24 goes through the tree: expanding 法律援助中心 swaps its arrow. Ticking 赵审查 twice
		// leaves nobody chosen, so the confirm is refused, and a third tick then lets it transfer.
		reviewers(received(24, "孔燕"));
		press(BUTTON_NEUTRAL);
		View tree = dialog().findViewById(R.id.lv1);
		assertEquals(R.drawable.g_right, arrow(itemNamed(tree, "法律援助中心")));
		itemNamed(tree, "法律援助中心").findViewById(R.id.tv_name).performClick();
		assertEquals(R.drawable.g_down, arrow(itemNamed(tree, "法律援助中心")));
		itemNamed(tree, "赵审查").findViewById(R.id.cb_users).performClick();
		itemNamed(tree, "赵审查").findViewById(R.id.cb_users).performClick();
		// Reset so that only a toast from this press is read.
		ShadowToast.reset();
		press(BUTTON_POSITIVE);
		assertEquals("请选择审查人!", toast());
		itemNamed(tree, "赵审查").findViewById(R.id.cb_users).performClick();
		awaitToast("移送审查成功!", () -> press(BUTTON_POSITIVE));

		// both now stand under 受理案件's 已移送, with the reviewer chosen
		CaseUserWdList wd = AcceptedCasesTest.units();
		click(wd, R.id.case_yq);
		ListView done = AcceptedCasesTest.list(open((ListView) wd.findViewById(R.id.lvdw), 0));
		// Both cases sit in the station unit's 已移送 list, where the second one reads 孔燕（未编号）, and
		// each map's shr holds the reviewer.
		for (String sqr : new String[] {"施勇", "孔燕（未编号）"})
			assertEquals("赵审查", ((Map<?, ?>) done.getItemAtPosition(rowNamed(done, sqr))).get("shr"));
	}

	@Test
	public void aCaseWithoutApplicantOpensIsSearchedAndALostRefreshIsReported() throws Exception {
		CaseUserZpList zp = handled(false);
		// Sixteen notices are added to case 18 before its documents are searched.
		notices(18, 16);
		ListView cases = (ListView) list(zp);
		int at = rowNamed(cases, "朱红");
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) cases.getItemAtPosition(at);
		// The row map is changed in place before it opens: with an empty ah and no sqr, the title
		// becomes just the category followed by a space.
		row.put("ah", "");
		row.remove("sqr");
		CaseUserZpmlList ml = open(cases, at);
		assertEquals("民事 ", text(ml, R.id.common_title_text));
		rowNamed(list(ml), "法律援助申请登记表");
		assertEquals(16, searchAndMore(ml, "补充"));
		failing(zp::onRefresh);
	}
}
