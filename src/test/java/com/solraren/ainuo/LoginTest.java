/*
 * Checks login against the test server. A good login stores the user id, signs in to chat under
 * the server's name and shows the teacher and class on home. Refused logins give a reason and stay
 * on the login screen. Saved credentials log in by themselves on the next start.
 */
package com.solraren.ainuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solraren.ainuo.activitya.LoginActivity;
import com.solraren.ainuo.activitya.MainActivity;
import com.solraren.ainuo.activitya.R;
import com.solraren.ainuo.common.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in. */
public class LoginTest extends AppTest {

	/**
	 * Builds a new login screen for each attempt, fills both fields and taps login without
	 * waiting; callers wait on the toast.
	 */
	private LoginActivity tryLogin(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_login_username)).setText(username);
		((TextView) login.findViewById(R.id.et_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void goodLoginSavesTheUserLogsIntoChatAndOpensHome() {
		MainActivity main = loginToMain();
		assertEquals("1", userid());
		assertEquals("p1", BaseApplication.getInstance().getUserName());
		assertEquals("王老师  大一班",
				((TextView) main.findViewById(R.id.tv_main_teacher)).getText().toString());
	}

	@Test
	public void refusedLoginsSayWhyAndStay() {
		LoginActivity login = tryLogin("", "123456");
		waitForToast("请输入用户名或密码");
		login = tryLogin("nobody", "123456");
		waitForToast("账户不存在");
		login = tryLogin("teacher", "wrong");
		waitForToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty userid shows that none of the refused attempts saved a user.
		assertEquals("", userid());
		// the password travels in the request's body, not in its address
		assertTrue(service.requests.stream().noneMatch(request -> request.contains("wrong")));
	}

	@Test
	public void savedCredentialsLogInByThemselvesOnTheNextStart() {
		loginToMain();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitForStarted(next, MainActivity.class);
	}
}
