// Stand-in for the Facebook SDK's callback manager (sign-in is not rebuilt here). The stand-in LoginButton
// answers at once, so no activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
