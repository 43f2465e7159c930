/*
 * Each test opens a screen through the shared AccountTest helpers, clicks views by their resource
 * names, and checks what followed: the next started activity, the code the Result received,
 * whether the screen is finishing, or which service stopped. openQuit pairs the invokeAction call
 * with next, so the quit tests get the container that the action started.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ui.floatwidget.FloatDialogService;
import com.hg.i18n.core.ui.webview.WebViewActivity;

import org.junit.Test;

/** The agreement link of the login screen and the quit prompt (invokeAction 35). */
public class QuitTest extends AccountTest {

	private ActivityContainer openQuit(Result result) {
		// The Result handed in here is the one that later holds the prompt's outcome code; a null
		// third argument is passed.
		UnionSDK.getInstance().invokeAction(game, 35, null, result);
		return next(ActivityContainer.class);
	}

	@Test
	public void agreementLinkShowsTheAgreement() {
		ActivityContainer screen = openLogin(new Result());
		click(screen, "jh_login_text_view_protocol");
		ProtocolActivity agreement = next(ProtocolActivity.class);
		// The agreement text is the first child of a ScrollView, which is itself the first child
		// of the content root, so any change to that layout breaks this cast chain.
		ScrollView scroll = (ScrollView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(string("hg_protocol_text"), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void continueClosesThePromptWithoutACallback() {
		Result result = new Result();
		ActivityContainer screen = openQuit(result);
		click(screen, "jh_quit_btn_continue");
		assertTrue(screen.isFinishing());
		// A null code means the Result was never called back.
		assertNull(result.code);
	}

	@Test
	public void quitTellsTheGameAndStopsTheFloatWidget() {
		// The float widget is shown first so that, after quitting, a stop of FloatDialogService
		// can be observed.
		UnionSDK.getInstance().onShowFloatWidget(game);
		Result result = new Result();
		ActivityContainer screen = openQuit(result);
		click(screen, "jh_quit_btn_quit");
		// 27 is the code this test expects the game to receive on quit.
		assertEquals(Integer.valueOf(27), result.code);
		assertTrue(screen.isFinishing());
		assertEquals(FloatDialogService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void giftAndActivityRowsOpenTheirPages() {
		ActivityContainer screen = openQuit(new Result());
		click(screen, "jh_quit_layout_gift");
		assertEquals("http://forum.example/", next(WebViewActivity.class).getIntent().getStringExtra(WebViewActivity.PARAM_URL));
		click(screen, "jh_quit_layout_activity");
		// Only the start of a WebViewActivity is checked for the activity row, not its address.
		next(WebViewActivity.class);
	}
}
