/*
 * Stand-in for the Facebook SDK's CallbackManager. The real one routes onActivityResult to the
 * dialogs registered with it; the stand-in dialogs answer in-process, so it holds nothing and
 * no activity result is theirs.
 */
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
