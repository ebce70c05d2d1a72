/*
 * Drives one Robolectric scenario through the account manager against a FanServer started fresh
 * for each test: a QQ sign-in, logout to a new anonymous user, a Sina sign-in added onto that
 * user, then a switch back to the QQ account from the list. Screens are reached by clicking and
 * taking the next started activity from AccountHost.next, and asynchronous results are polled with
 * AccountHost.waitFor. The checks read the static user state in SolraLixDragonApp and the users
 * held in the server's store.
 */
package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.solralix.x63.AccountNumManage;
import com.solralix.x63.AppHost;
import com.solralix.x63.FirstActivity;
import com.solralix.x63.R;
import com.solralix.x63.SettingActivitys;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;
import com.solralix.x63.server.FanServer;
import com.taldador.activity.AuthorizationAct;

/** The account manager: log out, add another account, switch back. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

	/**
	 * Kept so the end of the test can compare the app's token and nickname with what the server
	 * stored for the QQ user.
	 */
	private FanServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void logOutAddAnotherAccountAndSwitchBack() throws Exception {
		// the square asks the star's sign-in keys when it opens; with them both sign-ins show
		Constants.WEIBOKEY = "";
		// The key was cleared just above, so the wait below passes only once this fetch has filled
		// it in again, and the Sina button checked later can then be visible.
		SolraLixDragonApp.getMainAppSinaKey();
		assertTrue(AccountHost.waitFor(() -> Constants.WEIBOKEY.length() > 0));
		// The returned uid is the QQ account's id, used later to find its row and its stored
		// record.
		final String qqUid = AccountHost.qqSignIn();
		// signed in once, the settings' account row opens the account manager
		Activity settings = AppHost.launch(SettingActivitys.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivitys.class));
		settings.findViewById(R.id.logout).performClick();
		// Waits up to 5000 ms for the activity the click started.
		ActivityController<? extends Activity> manage = AccountHost.next(5000);
		assertTrue(manage.get() instanceof AccountNumManage);
		ListView list = (ListView) manage.get().findViewById(R.id.account_list);
		assertEquals(1, list.getAdapter().getCount());

		// Logging out asks for confirmation; only the dialog's positive button goes on to the
		// logout.
		manage.get().findViewById(R.id.account_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout must leave an unregistered user with a new, non-empty id; the id is then kept to
		// show the Sina sign-in binds to it.
		assertTrue(AccountHost.waitFor(() -> SolraLixDragonApp.user.getHasRegist() == 0 && !qqUid.equals(SolraLixDragonApp.myuserid)
				&& SolraLixDragonApp.myuserid.length() > 0));
		String anonymous = SolraLixDragonApp.myuserid;

		manage.get().findViewById(R.id.account_add).performClick();
		ActivityController<? extends Activity> first = AccountHost.next(5000);
		assertTrue(first.get() instanceof FirstActivity);
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.sina).getVisibility());
		first.get().findViewById(R.id.sina).performClick();
		ActivityController<? extends Activity> auth = AccountHost.next(5000);
		AccountHost.signInOnPage((AuthorizationAct) auth.get(), "第二个账号");
		assertTrue(AccountHost.waitFor(AccountHost.finished(auth.get())));
		// The Sina account is bound to the anonymous user, so the id stays the same and the user
		// counts as registered again.
		assertEquals(anonymous, SolraLixDragonApp.myuserid);
		assertEquals(1, SolraLixDragonApp.user.getHasRegist());

		// Pausing and resuming makes the manager build its list again, now with both accounts.
		manage.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		int qqRow = rowOf(list, qqUid);
		list.performItemClick(list.getAdapter().getView(qqRow, null, list), qqRow, qqRow);
		// The row is looked up again on each poll because the list may reorder after the switch.
		assertTrue(AccountHost.waitFor(() -> list.getAdapter().getView(rowOf(list, qqUid), null, list)
				.findViewById(R.id.accountNum_switchover).getVisibility() == View.VISIBLE));
		assertEquals(qqUid, SolraLixDragonApp.myuserid);
		assertEquals(1, SolraLixDragonApp.user.getHasRegist());
		assertEquals(server.getStore().user(qqUid).getString("token"), SolraLixDragonApp.token);
		assertEquals(server.getStore().user(qqUid).getString("nick"), SolraLixDragonApp.user.getNickname());
	}

	/**
	 * Matches the row whose id label reads "ID:" plus the uid, e.g. "ID:10001"; returns -1 when no
	 * row matches.
	 */
	private static int rowOf(ListView list, String uid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView id = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.accountnum_uid);
			if (id.getText().toString().equals("ID:" + uid)) {
				return i;
			}
		}
		return -1;
	}
}
