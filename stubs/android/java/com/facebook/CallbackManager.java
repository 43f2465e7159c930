/*
 * Stand-in for the Facebook SDK's CallbackManager. The real one routes onActivityResult to the
 * dialogs registered with it; the stand-in dialogs answer in-process, so it holds nothing.
 */
package com.facebook;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
