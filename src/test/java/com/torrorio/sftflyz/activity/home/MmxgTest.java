/*
 * Tests the password-change screen Mmxg, reached as admin from Main's main_mm button. fill types
 * the old password and the new one twice, then presses mail_queding, so each call is one attempt.
 * One test checks that the new password replaces the old one at the next login. The other checks
 * each refusal toast, and that a send made under failing leaves the screen open.
 */
package com.torrorio.sftflyz.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrorio.AppCase;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;

public class MmxgTest extends AppCase {

	private Mmxg open() {
		Main main = login("admin");
		click(main, R.id.main_mm);
		return start(nextStarted());
	}

	private static void fill(Mmxg m, String old, String f2, String f3) {
		type(m, R.id.mmxg_apply_f1, old);
		type(m, R.id.mmxg_apply_f2, f2);
		type(m, R.id.mmxg_apply_f3, f3);
		click(m, R.id.mail_queding);
	}

	@Test
	public void newPasswordIsNeededAtTheNextLogin() {
		Mmxg m = open();
		assertEquals("修改密码", text(m, R.id.common_title_text));
		fill(m, "123456", "654321", "654321");
		waitFor(() -> m.isFinishing());
		assertEquals("保存成功!", toast());
		typeLogin("admin", "123456");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		typeLogin("admin", "654321");
		waitFor(() -> nextStarted() != null && nextStarted().getComponent().getClassName().equals(Main.class.getName()));
	}

	@Test
	public void wrongOldPasswordDifferentNewOnesOrNoNetworkAreRefused() throws Exception {
		Mmxg m = open();
		fill(m, "000000", "654321", "654321");
		assertEquals("原密码输入不正确!", toast());
		fill(m, "123456", "654321", "111111");
		assertEquals("两次密码输入不一致!", toast());
		// The two new passwords are equal and empty, so only the emptiness check can refuse them.
		fill(m, "123456", "", "");
		assertEquals("新密码不能为空!", toast());
		failing(() -> fill(m, "123456", "654321", "654321"));
		assertFalse(m.isFinishing());
	}
}
