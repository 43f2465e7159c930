package com.hg.i18n.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hg.i18n.common.util.DeviceInfo;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as a game would, in a fresh process each test, against the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected static StubServer server;
	protected Application app;
	protected Activity game;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	/** What a callback was told. */
	public static class Result implements ICallback {
		public volatile Integer code;
		public volatile JSONObject data;

		@Override
		public void onFinished(int resultCode, JSONObject json) {
			code = resultCode;
			data = json;
		}
	}

	@Before
	public void startGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(app.getString(R.string.hg_location_service));
		forgetSdk();
		game = launch(Activity.class, null);
		UnionSDK.getInstance().init(game, null);
	}

	/** Makes the SDK's start-up state as a new process has it. */
	protected static void forgetSdk() {
		ReflectionHelpers.setStaticField(UnionSDK.class, "initContext", null);
		ReflectionHelpers.setStaticField(SDKManager.class, "context", null);
		ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> controller : controllers) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		controllers.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(0, controller);
		idle();
		return controller.get();
	}

	/** Opens the activity the SDK started last, which must be of this type. */
	protected <T extends Activity> T next(Class<T> type) {
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Opens the activity the SDK started last and leaves it at once, before the main thread runs what was posted. */
	protected <T extends Activity> T openedAndLeft(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).create().start().resume();
		controllers.add(0, controller);
		leave(controller.get());
		return controller.get();
	}

	/** Leaves the activity for another screen, which saves its state as it stops. */
	protected void leave(Activity activity) {
		for (ActivityController<? extends Activity> controller : controllers) {
			if (controller.get() == activity) controller.pause().saveInstanceState(new Bundle()).stop();
		}
	}

	/** Comes back to an activity that was left. */
	protected void comeBack(Activity activity) {
		for (ActivityController<? extends Activity> controller : controllers) {
			if (controller.get() == activity) controller.restart().start().resume();
		}
		idle();
	}

	/** Runs what is due on the main thread, then destroys the activities that finished, as Android would. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (controllers.get(i).get().isFinishing()) {
				controllers.remove(i).pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Runs the main looper until the condition holds, as the service answers on other threads. */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	protected void await(Result result) {
		await(() -> result.code != null);
	}

	/** Runs a page's call to a JavaScript bridge as a WebView does: on its own thread, not the main one. */
	protected static <T> T onBridgeThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task, "JavaBridge").start();
		return task.get(20, TimeUnit.SECONDS);
	}

	/** The alert the SDK shows next (progress dialogs aside). */
	protected AlertDialog awaitAlert() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V view(Activity activity, String idName) {
		View view = activity.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		assertNotNull(idName, view);
		return (V) view;
	}

	protected void click(Activity activity, String idName) {
		view(activity, idName).performClick();
		idle();
	}

	protected void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	/** What the service answers to a form POST, as a page in a WebView would get it. */
	protected static String post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected String string(String name, Object... args) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()), args);
	}

	protected String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
