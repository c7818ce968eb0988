/*
 * Walks the case-assignment path from the main menu. It covers unit counts under two tabs, the
 * paged case list, a case's documents, assigning a handler, and deleting or searching documents.
 * Each screen is started by hand from the intent the one before it sent. Results are handed back
 * with back(), which makes the earlier screen reload. failing() runs refresh, load-more, delete
 * and assign with the network down, and the real attempts after each show that the failure left
 * the screen usable.
 */
package com.torrorio.sftflyz.activity.caselist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.usercase.CaseHandlingTest;
import com.torrorio.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

public class CaseAssignTest extends AppCase {

	/** Main's 案件指派 line → the unit list, once its counts came. */
	static CaseDwList units() {
		click(login("admin"), R.id.main_05);
		CaseDwList dw = start(nextStarted());
		// The counts arrive after the screen starts, so the tab text gains 件 only once they are
		// shown.
		waitFor(() -> text(dw, R.id.case_dq).contains("件"));
		return dw;
	}

	static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.case_doc_box_list);
	}

	static int tab(TextView t) {
		// Index 0 is the left compound drawable. Its resource id tells the selected tab (gwn_07)
		// from the other one (gw_07).
		return shadowOf(t.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	static void loadMore(XListView lv) {
		// The footer is the adapter's last position. Clicking its content runs the same load-more
		// as a pull-up.
		View footer = ((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getCount() - 1, null, lv);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/**
	 * Sends DOWN at the first y, a MOVE at each later y 20 ms apart, and UP at the last. For
	 * example, 100, 140, 200, 300, 400 gives dy 40, 60, 100, 100, which XListView turns into a
	 * header 22, 55, 110 and then 165 px high.
	 */
	static void pull(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 20, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	@Test
	public void choosingAHandlerMovesTheCaseToAssigned() throws IOException {
		CaseDwList dw = units();
		TextView dq = dw.findViewById(R.id.case_dq), yq = dw.findViewById(R.id.case_yq);
		ListView lvdw = dw.findViewById(R.id.lvdw);
		assertEquals("待指派(18件)", text(dw, R.id.case_dq));
		assertEquals("已指派(4件)", text(dw, R.id.case_yq));
		assertEquals("市司法局(17件)", row(lvdw, 0));
		assertEquals("城东法律援助工作站(1件)", row(lvdw, 1));
		assertEquals(R.drawable.gwn_07, tab(dq));
		click(dw, R.id.case_yq);
		assertEquals("市司法局(3件)", row(lvdw, 0));
		assertEquals(R.drawable.gwn_07, tab(yq));
		assertEquals(R.drawable.gw_07, tab(dq));
		click(dw, R.id.case_dq);

		CaseZpList zp = open(lvdw, 0);
		assertEquals("待指派案件列表", text(zp, R.id.mail_main_search));
		// 15 rows is the first page; rows() leaves out the header and footer.
		waitFor(() -> rows(list(zp)) == 15);
		assertEquals("（2024）法援字第017号", row(list(zp), 1));
		loadMore(list(zp));
		waitFor(() -> rows(list(zp)) == 17);
		// Position 17 is the last row, because the header takes position 0.
		assertEquals("（2024）法援字第001号", row(list(zp), 17));

		CaseZpmlList ml = open(list(zp), 17);
		assertEquals("（2024）法援字第001号", text(ml, R.id.common_title_text));
		assertEquals(View.VISIBLE, ml.findViewById(R.id.mail_quxiao).getVisibility());
		waitFor(() -> rows(list(ml)) == 2 && ml.CCXZN.length > 0);
		failing(() -> pull(list(ml), 100, 140, 200, 300, 400));
		// After the failed refresh, the header has collapsed back to zero height.
		assertEquals(0, list(ml).findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		failing(() -> {
			item(list(ml), 2).findViewById(R.id.box_item_date).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		failing(() -> {
			click(ml, R.id.mail_quxiao);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		click(ml, R.id.mail_quxiao);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv1 = d.findViewById(R.id.lv1);
		assertEquals("李律师", row(lv1, 0));
		// Picks the second handler in the dialog's list.
		lv1.performItemClick(null, 1, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(ml::isFinishing);
		assertEquals("指定办理人成功!", toast());

		back(zp, ml);
		TextView time = list(zp).findViewById(R.id.xlistview_header_time);
		waitFor(() -> time.getText().length() > 0);
		// Case 001 has left this list, so one page of 15 plus the next gives 16 rows.
		loadMore(list(zp));
		waitFor(() -> rows(list(zp)) == 16);
		assertEquals("（2024）法援字第002号", row(list(zp), 16));
		zp.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		back(dw, zp);
		waitFor(() -> text(dw, R.id.case_dq).equals("待指派(17件)"));
		assertEquals("已指派(5件)", text(dw, R.id.case_yq));
		click(dw, R.id.case_yq);
		assertEquals("市司法局(4件)", row(lvdw, 0));
	}

	@Test
	public void pullingTheCaseListDownReloadsItsFirstPage() throws IOException {
		CaseZpList zp = open((ListView) units().findViewById(R.id.lvdw), 0);
		XListView lv = list(zp);
		waitFor(() -> rows(lv) == 15);
		// Load-more is ignored while a load is marked running. The real load below therefore works
		// only if the failed one was ended.
		failing(() -> loadMore(lv));
		loadMore(lv);
		waitFor(() -> rows(lv) == 17);
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		assertEquals("", time.getText().toString());
		// The header opens only while position 0 is the first one shown.
		lv.setSelection(0);
		idle(100);
		failing(() -> pull(lv, 100, 140, 200, 300, 400));
		pull(lv, 100, 140, 200, 300, 400);
		waitFor(() -> rows(lv) == 15);
		assertFalse(time.getText().toString().isEmpty());
	}

	@Test
	public void documentsAreSearchedAndDeleted() {
		CaseDwList dw = units();
		click(dw, R.id.case_yq);
		CaseZpList zp = open((ListView) dw.findViewById(R.id.lvdw), 0);
		assertEquals("已指派案件列表", text(zp, R.id.mail_main_search));
		waitFor(() -> rows(list(zp)) == 3);
		CaseZpmlList ml = open(list(zp), 3);
		assertEquals("（2024）法援字第018号", text(ml, R.id.common_title_text));
		assertEquals(View.GONE, ml.findViewById(R.id.mail_quxiao).getVisibility());
		XListView lv = list(ml);
		waitFor(() -> rows(lv) == 4);
		// Row 1 has no delete control, while row 4's is used below.
		assertEquals(View.GONE, item(lv, 1).findViewById(R.id.box_item_date).getVisibility());
		assertEquals("4、证据材料", row(lv, 4));
		item(lv, 4).findViewById(R.id.box_item_date).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功!".equals(toast()));
		waitFor(() -> rows(lv) == 3);
		EditText search = ml.findViewById(R.id.mail_main_search);
		search.setText("笔录");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(lv) == 1);
		assertEquals("1、询问笔录", row(lv, 1));
		CaseHandlingTest.notices(18, 20);
		search.setText("通知书");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Search results are also paged 15 at a time.
		waitFor(() -> rows(lv) == 15);
		loadMore(lv);
		waitFor(() -> rows(lv) == 20);
	}
}
