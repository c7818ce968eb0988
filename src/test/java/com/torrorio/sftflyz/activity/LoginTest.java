/*
 * Drives the launcher's login screen against the backend started for each test. It checks a good
 * login, refused and empty input, the remembered fields and the update path.
 */
package com.torrorio.sftflyz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrorio.AppCase;
import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.home.Main;
import com.torrorio.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class LoginTest extends AppCase {

	@Test
	public void launcherShowsTheLoginFields() throws Exception {
		// Resolved from the manifest's MAIN/LAUNCHER entry, so this also checks that Login is the
		// launcher.
		Class<? extends Activity> cls = launcher();
		assertEquals(Login.class, cls);
		Activity login = Robolectric.buildActivity(cls).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.login_user));
		assertNotNull((EditText) login.findViewById(R.id.login_pwd));
		assertNotNull((CheckBox) login.findViewById(R.id.login_remember));
	}

	@Test
	public void goodLoginOpensMainWithTheSession() {
		// login() types the password 123456 and starts the screen the login opened.
		Main main = login("admin");
		assertEquals("管理员", Consts.user.get("yhmc"));
		// The session is reset to empty before each test, so any length shows the reply's session
		// was stored.
		assertTrue(Consts.SESSIONID.length() > 0);
		assertEquals("市司法局 张明", text(main, R.id.main_bt));
	}

	@Test
	public void wrongPasswordIsRefused() {
		typeLogin("admin", "wrong");
		waitFor(() -> toast() != null);
		assertEquals("用户名或密码错误", toast());
		assertNull(nextStarted());
	}

	@Test
	public void anEmptyFieldSendsNothing() {
		typeLogin("admin", "");
		// Gives a request time to fail or succeed; none should have been sent.
		idle(3000);
		assertNull(toast());
		assertNull(nextStarted());
		assertEquals("", Consts.SESSIONID);
	}

	@Test
	public void rememberMeFillsTheFieldsNextTime() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user, "lawyer");
		type(login, R.id.login_pwd, "123456");
		((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
		click(login, R.id.login_bt_image);
		idle(2000);
		// Waiting for the next screen makes sure the login finished before a fresh Login reads
		// back what was remembered.
		waitFor(() -> nextStarted() != null);
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("lawyer", text(again, R.id.login_user));
		assertEquals("123456", text(again, R.id.login_pwd));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember)).isChecked());
	}

	@Test
	public void aNewerThreePartVersionDownloadsTheApkAndStops() {
		backend.appVersion = "1.0.1";
		typeLogin("admin", "123456");
		waitFor(() -> toast() != null);
		assertEquals("请升级系统", toast());
		assertTrue(new File(FileUtil.getSaveFilePath("apk"), "mwoa.apk").length() > 0);
		// An install intent carries only the package-archive type and no component, so it is for
		// the system and not for one of the app's screens.
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
		assertNull(nextStarted().getComponent());
	}
}
