package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.ShowUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The account of this device: uid, token and the user's profile as last received, so that the
 * app starts signed in without asking the server again. The account is also listed in AppDB
 * (accounts with their login status).
 */
public class UserInfoSp {

	private static final String SP_NAME = "userinfo";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER = "user";

	/** The local test identity used by test builds (SolraLixDragonApp.fortest). */
	private static final String TEST_UID = "10000";
	private static final String TEST_TOKEN = "test";

	/**
	 * Fetched on each call, so no init step has to come first.
	 */
	private static SharedPreferences sp() {
		return SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** Loads the stored account into SolraLixDragonApp (myuserid, token, user). */
	public static void initAccoutFromDb() {
		SharedPreferences sp = sp();
		String uid = sp.getString(KEY_UID, "");
		// With no stored uid nothing is changed, and the app's fields keep their values.
		if (uid.length() == 0) {
			return;
		}
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = sp.getString(KEY_TOKEN, "");
		// When the profile is missing or cannot be read back, the existing SolraLixDragonApp.user
		// stays, so that object must already exist.
		ShowUserInfo user = readUser(sp.getString(KEY_USER, null));
		if (user != null) {
			SolraLixDragonApp.user = user;
		}
		SolraLixDragonApp.user.setId(uid);
	}

	/** Test builds: the stored account, else the local test identity. */
	public static void initAccountForTest() {
		initAccoutFromDb();
		if (SolraLixDragonApp.myuserid == null || SolraLixDragonApp.myuserid.length() == 0) {
			SolraLixDragonApp.myuserid = TEST_UID;
			SolraLixDragonApp.token = TEST_TOKEN;
			SolraLixDragonApp.user.setId(TEST_UID);
			SolraLixDragonApp.user.setActive(1);
		}
	}

	/** Stores the current account (SolraLixDragonApp.myuserid and token) with this profile. */
	public static void updateAcountInfoToDb(ShowUserInfo user) {
		// A profile without an id takes the current uid, so the stored uid and profile id agree.
		if (user.getId() == null || user.getId().length() == 0) {
			user.setId(SolraLixDragonApp.myuserid);
		}
		// If writeUser fails it gives null; storing null removes the key, and readUser then
		// returns null.
		sp().edit().putString(KEY_UID, SolraLixDragonApp.myuserid)
				.putString(KEY_TOKEN, SolraLixDragonApp.token)
				.putString(KEY_USER, writeUser(user)).commit();
		// The account is also listed in AppDB with the same token.
		AppDB.getInstance().saveAccount(user, SolraLixDragonApp.token);
	}

	private static String writeUser(ShowUserInfo user) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(user);
			oos.close();
			// NO_WRAP keeps the value on one line; readUser decodes with the same flag.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static ShowUserInfo readUser(String data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
			// Java serialization: if ShowUserInfo stops being compatible, the stored profile reads
			// as null and is lost.
			ShowUserInfo user = (ShowUserInfo) ois.readObject();
			ois.close();
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
