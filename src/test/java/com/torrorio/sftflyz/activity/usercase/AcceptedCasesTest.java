/*
 * Tests the 受理案件 flow for the station user. Main's main_07 line opens CaseUserWdList, which shows
 * 待移送 and 已移送 counts per unit. A unit opens CaseUserDdList, and a case opens CaseUserWdmlList,
 * whose menus send the case to review. The tests check that counts move from 待移送 to 已移送 after a
 * transfer, and that a reviewer can be picked from the list or from the department tree. They also
 * run a delete and a refresh under failing. CaseHandlingTest supplies the menu, reviewer, notice
 * and search steps, and CaseUserwjTest reuses list, units and openCase.
 */
package com.torrorio.sftflyz.activity.usercase;

import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.menu;
import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.notices;
import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.reviewers;
import static com.torrorio.sftflyz.activity.usercase.CaseHandlingTest.searchAndMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class AcceptedCasesTest extends AppCase {

	/**
	 * These screens all use the id case_doc_box_list for their case or document list, so one
	 * lookup serves CaseUserDdList, CaseUserWdmlList and CaseUserList.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.case_doc_box_list);
	}

	/** Main's 受理案件 line → the unit list with its counts. */
	static CaseUserWdList units() {
		click(login("station"), R.id.main_07);
		CaseUserWdList wd = start(nextStarted());
		// Waits until the counts text contains 件, as in 待移送(2件), before returning.
		waitFor(() -> text(wd, R.id.case_dq).contains("件"));
		return wd;
	}

	/** The 待移送 case of the station's own unit at the given row, opened. */
	static CaseUserWdmlList openCase(CaseUserDdList dd, int position) {
		// Waits for the two 待移送 rows of the station's unit, so that position refers to a loaded
		// row.
		waitFor(() -> rows(list(dd)) == 2);
		CaseUserWdmlList ml = open(list(dd), position);
		waitFor(() -> rows(list(ml)) > 0);
		return ml;
	}

	@Test
	public void transferForReviewMovesTheCaseToTransferred() {
		CaseUserWdList wd = units();
		ListView lvdw = wd.findViewById(R.id.lvdw);
		assertEquals("待移送(2件)", text(wd, R.id.case_dq));
		assertEquals("已移送(24件)", text(wd, R.id.case_yq));
		assertEquals("城东法律援助工作站(2件)", row(lvdw, 0));

		CaseUserDdList dd = open(lvdw, 0);
		assertEquals("城东法律援助工作站受理的案件", text(dd, R.id.common_title_text));
		assertEquals("待移送案件列表", text(dd, R.id.mail_main_search));
		// Row 2 is case （2024）法援字第023号. Its registration-form row has its date view hidden.
		CaseUserWdmlList ml = openCase(dd, 2);
		assertEquals("（2024）法援字第023号", text(ml, R.id.common_title_text));
		assertEquals("1、法律援助申请登记表", row(list(ml), 1));
		assertEquals(View.GONE, item(list(ml), 1).findViewById(R.id.box_item_date).getVisibility());

		menu(ml, R.id.mail_queding, "补充材料通知");
		assertEquals(BcclApply.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("23", shadowOf(app()).getNextStartedActivity().getStringExtra("number"));

		// reviewers waits until the dialog lists two people. Row 1 is picked and confirmed, and
		// that finishes the case screen.
		reviewers(ml);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv1 = d.findViewById(R.id.lv1);
		assertEquals("张明", row(lv1, 0));
		lv1.performItemClick(null, 1, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(ml::isFinishing);
		assertEquals("移送审查成功!", toast());

		back(dd, ml);
		// After going back, the unit's list drops to one case, and the unit list then shows 待移送
		// down to 1 and 已移送 up from 24 to 25.
		waitFor(() -> rows(list(dd)) == 1);
		dd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		back(wd, dd);
		waitFor(() -> text(wd, R.id.case_dq).equals("待移送(1件)"));
		assertEquals("已移送(25件)", text(wd, R.id.case_yq));

		click(wd, R.id.case_yq);
		assertEquals("城东法律援助工作站(3件)", row(lvdw, 0));
		CaseUserDdList done = open(lvdw, 0);
		assertEquals("已移送案件列表", text(done, R.id.mail_main_search));
		waitFor(() -> rows(list(done)) == 3);
		// The transferred case's position among the three rows is not fixed, so rows are walked
		// from 1 until its title is found.
		int at = 1;
		while (!row(list(done), at).equals("（2024）法援字第023号")) at++;
		// The row's backing map holds the chosen reviewer under shr.
		assertEquals("赵审查", ((Map<?, ?>) list(done).getItemAtPosition(at)).get("shr"));
		CaseUserWdmlList seen = open(list(done), at);
		waitFor(() -> rows(list(seen)) == 1);
		// Once transferred, the case opens with both bottom buttons gone.
		assertEquals(View.GONE, seen.findViewById(R.id.mail_quxiao).getVisibility());
		assertEquals(View.GONE, seen.findViewById(R.id.mail_queding).getVisibility());
		assertEquals(View.GONE, item(list(seen), 1).findViewById(R.id.box_item_date).getVisibility());
	}

	/** 移送审查 → 其他人: the department tree dialog, its first department opened. */
	static AlertDialog tree(CaseUserWdmlList ml) {
		reviewers(ml);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(1);
		AlertDialog tree = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv1 = tree.findViewById(R.id.lv1);
		assertEquals(1, lv1.getCount());
		item(lv1, 0).findViewById(R.id.tv_name).performClick();
		assertEquals(3, lv1.getCount());
		return tree;
	}

	/**
	 * Row 2 of the expanded tree must be the named person; the method returns that row's checkbox.
	 */
	static View reviewer(AlertDialog tree, String name) {
		ListView lv1 = tree.findViewById(R.id.lv1);
		View v = item(lv1, 2);
		assertEquals(name, ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
		return v.findViewById(R.id.cb_users);
	}

	@Test
	public void anotherReviewerIsChosenInTheDepartmentTree() throws Exception {
		CaseUserDdList dd = open((ListView) units().findViewById(R.id.lvdw), 0);
		CaseUserWdmlList ml = openCase(dd, 1);
		assertEquals("民事 孔燕", text(ml, R.id.common_title_text));
		// 其他人 tapped while the reviewers have not come shows an empty tree
		offline();
		// A second copy of the case screen is started from ml's intent after offline(), and its
		// tree is then expected to be empty.
		menu(start(ml.getIntent()), R.id.mail_queding, "移送审查");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(1);
		assertEquals(0, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv1)).getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Consts.URL is set back to backend.url() before the tree is used on the original screen.
		Consts.URL = backend.url();
		AlertDialog tree = tree(ml);
		// Ticking and unticking the same reviewer leaves nobody chosen, so confirming is refused
		// and the screen stays open.
		reviewer(tree, "赵审查").performClick();
		reviewer(tree, "赵审查").performClick();
		tree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals("请选择审查人!", toast());
		assertFalse(ml.isFinishing());

		tree = tree(ml);
		reviewer(tree, "赵审查").performClick();
		tree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(ml::isFinishing);
		assertEquals("移送审查成功!", toast());
		back(dd, ml);
		waitFor(() -> rows(list(dd)) == 1);
	}

	@Test
	public void aReceivedCaseIsSearchedAndLostRequestsAreReported() throws Exception {
		CaseUserDdList dd = open((ListView) units().findViewById(R.id.lvdw), 0);
		// Sixteen 补充材料 notices are added to case 23 before it opens, so searching 补充 and loading
		// more yields 16 rows.
		notices(23, 16);
		CaseUserWdmlList ml = openCase(dd, 2);
		assertEquals(16, searchAndMore(ml, "补充"));
		// Confirming the delete of document row 1, and refreshing the unit's case list, are each
		// run under failing.
		failing(() -> {
			item(list(ml), 1).findViewById(R.id.box_item_date).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		failing(dd::onRefresh);
	}
}
