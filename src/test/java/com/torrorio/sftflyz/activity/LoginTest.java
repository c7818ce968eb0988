package com.torrorio.sftflyz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrorio.AppCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppCase {

	@Test
	public void launcherShowsTheLoginFields() throws Exception {
		Class<? extends Activity> cls = launcher();
		assertEquals(Login.class, cls);
		Activity login = Robolectric.buildActivity(cls).setup().get();
		assertNotNull((EditText) login.findViewById(R.id.login_user));
		assertNotNull((EditText) login.findViewById(R.id.login_pwd));
		assertNotNull((CheckBox) login.findViewById(R.id.login_remember));
	}
}
