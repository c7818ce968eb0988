package com.torrorio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.torrorio.consts.Consts;
import com.torrorio.sftflyz.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host: the launcher activity of the manifest, against the backend given by
 * -Dbackend=URL or one started here. -Dlogin=user/password logs in and shows the next screen.
 * Run with: mvn -B test -Dtest=Launch
 */
public class Launch extends AppCase {

	@Test
	public void start() throws Exception {
		String given = System.getProperty("backend");
		if (given != null) {
			Consts.URL = given.endsWith("/") ? given : given + "/";
		}
		System.out.println("backend: " + Consts.URL);
		Activity screen = Robolectric.buildActivity(launcher()).setup().get();
		idle(2500);
		show(screen);
		String login = System.getProperty("login");
		if (login != null) {
			String[] up = login.split("/", 2);
			type(screen, R.id.login_user, up[0]);
			type(screen, R.id.login_pwd, up.length > 1 ? up[1] : "");
			click(screen, R.id.login_bt_image);
			idle(2000);
			waitFor(() -> nextStarted() != null || toast() != null);
			if (nextStarted() == null) {
				System.out.println("toast: " + toast());
				return;
			}
			Activity next = start(nextStarted());
			idle(1000);
			Thread.sleep(1000);
			idle(1000);
			show(next);
		}
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
