/*
 * Tests CaseUserList started directly for the lawyer's unit with lx 1. The 待移送 tab lists three
 * rows. Row maps are edited in place to check how rows without 申请人 or a case number are bound and
 * opened. The 已移送 tab lists two rows, and a row there opens CaseUserZpmlList with lx 2.
 */
package com.torrorio.sftflyz.activity.usercase;

import static com.torrorio.sftflyz.activity.usercase.AcceptedCasesTest.list;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;

import java.util.Map;

public class CaseUserListTest extends AppCase {

	@Test
	public void tabsShowTheCountsAndOpenTheCase() throws Exception {
		login("lawyer");
		CaseUserList cl = start(new Intent(app(), CaseUserList.class).putExtra("lx", "1")
				.putExtra("subtitle", "明理律师事务所").putExtra("workmemo", "明理律师事务所"));
		assertEquals("明理律师事务所", text(cl, R.id.common_title_text));
		waitFor(() -> rows(list(cl)) == 3);
		assertEquals("待移送(3件)", text(cl, R.id.case_dq));
		assertEquals("已移送(2件)", text(cl, R.id.case_yq));
		assertEquals("（2024）法援字第020号", row(list(cl), 1));
		// a row without 申请人, bound into another row's view, shows its own number and no user
		((Map<?, ?>) list(cl).getItemAtPosition(1)).remove("sqr");
		// Row 2's existing view is passed as the view to reuse, so the adapter must overwrite
		// everything that row had shown.
		View reused = list(cl).getAdapter().getView(1, item(list(cl), 2), list(cl));
		assertEquals("   （2024）法援字第020号", ((TextView) reused.findViewById(R.id.box_item_title)).getText().toString());
		assertEquals("   ", ((TextView) reused.findViewById(R.id.box_item_user)).getText().toString());
		// a row with no case number (none, or empty) and no applicant opens under its category
		for (int at = 1; at <= 2; at++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) list(cl).getItemAtPosition(at);
			// Row 1 loses ah entirely and row 2 gets an empty ah; both lose sqr.
			if (at == 1) m.remove("ah"); else m.put("ah", "");
			m.remove("sqr");
			tap(list(cl), at);
			// The opened screen's subtitle is the map's ajlb followed by a space.
			assertEquals(m.get("ajlb") + " ", shadowOf(app()).getNextStartedActivity().getStringExtra("subtitle"));
		}

		click(cl, R.id.case_yq);
		assertEquals("已移送案件列表", text(cl, R.id.mail_main_search));
		waitFor(() -> rows(list(cl)) == 2);
		assertEquals("（2024）法援字第022号", row(list(cl), 1));
		// Item 2 is clicked, and the case screen it opens is titled （2024）法援字第021号, while row 1
		// reads 022.
		list(cl).performItemClick(item(list(cl), 2), 2, 2);
		Intent opened = nextStarted();
		assertEquals(CaseUserZpmlList.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("lx"));
		CaseUserZpmlList ml = start(opened);
		assertEquals("（2024）法援字第021号", text(ml, R.id.common_title_text));
		waitFor(() -> rows(list(ml)) > 0);
		assertEquals("1、法律援助申请登记表", row(list(ml), 1));

		// The tab list's refresh is run under failing.
		failing(cl::onRefresh);
	}
}
