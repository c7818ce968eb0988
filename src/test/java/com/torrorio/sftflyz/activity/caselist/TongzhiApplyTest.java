package com.torrorio.sftflyz.activity.caselist;

import static com.torrorio.sftflyz.activity.caselist.CaseAssignTest.list;
import static com.torrorio.sftflyz.activity.caselist.CaseAssignTest.units;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;
import com.torrorio.sftflyz.activity.datetime.DateTime;
import com.torrorio.util.SDUtils;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class TongzhiApplyTest extends AppCase {
	private CaseZpmlList docs;

	/** The notice form of the newest case in a unit row of the 待指派 (tab 1) or 已指派 (tab 2) units. */
	private TongzhiApply form(int tab, int unit) {
		CaseDwList dw = units();
		click(dw, tab == 1 ? R.id.case_dq : R.id.case_yq);
		CaseZpList zp = open((ListView) dw.findViewById(R.id.lvdw), unit);
		waitFor(() -> rows(list(zp)) > 0);
		docs = open(list(zp), 1);
		waitFor(() -> rows(list(docs)) > 0);
		click(docs, R.id.mail_queding);
		return start(nextStarted());
	}

	/** Opens the picker from the notice time field, picks 2024-03-05 14:30 and returns it. */
	private static void pick(TongzhiApply tz, boolean ok) {
		DateTime dt = start(nextStarted());
		((DatePicker) dt.findViewById(R.id.date_picker)).updateDate(2024, 2, 5);
		((TimePicker) dt.findViewById(R.id.time_picker)).setHour(14);
		((TimePicker) dt.findViewById(R.id.time_picker)).setMinute(30);
		click(dt, ok ? R.id.btn_ok : R.id.btn_cancel);
		assertTrue(dt.isFinishing());
		back(tz, dt);
	}

	/** The fields of a saved form as the server keeps them (mwsedit). */
	private String saved(int number, int no) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "app/mwsedit.shtml?sessionId="
				+ Consts.SESSIONID + "&number=" + number + "&no=" + no).openConnection();
		c.setRequestMethod("POST");
		Map<?, ?> one = (Map<?, ?>) new Gson().fromJson(new String(c.getInputStream().readAllBytes(), UTF_8), Map.class).get("one");
		return (String) one.get("info");
	}

	@Test
	public void noticeIsSavedWithThePickedDate() throws Exception {
		TongzhiApply tz = form(2, 0);
		assertEquals("（2024）法援字第020号", text(tz, R.id.tongzhi_apply_f7));
		assertEquals("李律师", text(tz, R.id.tongzhi_apply_f1));
		assertEquals("许静", text(tz, R.id.tongzhi_apply_f3));
		assertEquals(" 与宏达建筑公司劳动争议", text(tz, R.id.tongzhi_apply_f4));
		assertEquals("明理律师事务所", text(tz, R.id.tongzhi_apply_f10));
		assertEquals(SDUtils.dateToString(new Date(), "yyyy-MM-dd"), text(tz, R.id.tongzhi_apply_f6));
		click(tz, R.id.tongzhi_apply_f6);
		pick(tz, true);
		assertEquals("2024-03-05 14:30", text(tz, R.id.tongzhi_apply_f6));
		failing(() -> click(tz, R.id.mail_queding));
		assertFalse(tz.isFinishing());
		click(tz, R.id.mail_queding);
		waitFor(tz::isFinishing);
		assertEquals("保存成功!", toast());
		back(docs, tz);
		waitFor(() -> rows(list(docs)) == 2);
		assertEquals("2、指派通知书", row(list(docs), 2));
		assertEquals("（2024）法援字第020号|李律师|市法律援助中心|许静|与宏达建筑公司劳动争议|市法律援助中心|明理律师事务所|2024-03-05 14:30",
				saved(20, 2).replace('\u0001', '|'));
	}

	@Test
	public void anEmptyFieldIsRefusedByItsLabel() throws Exception {
		TongzhiApply tz = form(1, 1);
		assertEquals("城东法律援助工作站", text(tz, R.id.tongzhi_apply_f5));
		assertEquals("", text(tz, R.id.tongzhi_apply_f1));
		click(tz, R.id.mail_queding);
		assertEquals("承办人不能为空!", toast());
		type(tz, R.id.tongzhi_apply_f7, " ");
		click(tz, R.id.mail_queding);
		assertEquals("案号不能为空!", toast());
		idle(3000);
		assertFalse(tz.isFinishing());
		assertNull(saved(25, 2));
	}

	@Test
	public void focusPicksADateOnlyAndCancelKeepsTheField() {
		TongzhiApply tz = form(2, 0);
		View f6 = tz.findViewById(R.id.tongzhi_apply_f6);
		f6.requestFocus();
		DateTime dt = start(nextStarted());
		assertEquals(View.GONE, dt.findViewById(R.id.layout_time_picker).getVisibility());
		((DatePicker) dt.findViewById(R.id.date_picker)).updateDate(2024, 2, 5);
		click(dt, R.id.btn_ok);
		back(tz, dt);
		assertEquals("2024-03-05", text(tz, R.id.tongzhi_apply_f6));
		click(tz, R.id.tongzhi_apply_f6);
		pick(tz, false);
		assertEquals("2024-03-05", text(tz, R.id.tongzhi_apply_f6));
	}
}
