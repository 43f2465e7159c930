/*
 * Tests the floating widget service. onShowFloatWidget starts FloatDialogService, and creating the
 * service adds an overlay view to the window manager. The float button toggles a panel in which
 * only the account and website entries are visible. Each entry starts WebViewActivity in a new
 * task with its URL. destroyFloatWidget stops the service, and destroying it removes the overlay.
 */
package com.hg.i18n.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ui.floatwidget.FloatDialogService;
import com.hg.i18n.core.ui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The floating widget that UnionSDK.onShowFloatWidget starts and destroyFloatWidget stops. */
public class FloatWidgetTest extends SdkTest {

	/**
	 * The views added to Robolectric's window manager shadow are the overlays the service has
	 * shown.
	 */
	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * Looks up a view inside the overlay by its resource id name.
	 */
	private View find(View root, String idName) {
		return root.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
	}

	@Test
	public void widgetShowsItsPanelAndOpensItsPages() {
		// The static isDestroy flag is set to false before the widget is shown.
		ReflectionHelpers.setStaticField(FloatDialogService.class, "isDestroy", false);
		UnionSDK.getInstance().onShowFloatWidget(game);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FloatDialogService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the start request, so the service is built from the same intent
		// and created, and its creation adds the overlay.
		ServiceController<FloatDialogService> service = Robolectric.buildService(FloatDialogService.class, start).create();

		// The widget's overlay is the last view added.
		View overlay = overlays().get(overlays().size() - 1);
		View panel = find(overlay, "jh_widget_content_layout");
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, find(overlay, "jh_widget_content_layout_account").getVisibility());
		assertEquals(View.VISIBLE, find(overlay, "jh_widget_content_layout_website").getVisibility());
		assertEquals(View.GONE, find(overlay, "jh_widget_content_layout_gift").getVisibility());
		assertEquals(View.GONE, find(overlay, "jh_widget_content_layout_activity").getVisibility());

		// Each click on the float button flips the panel, from hidden to shown and back.
		find(overlay, "jh_widget_image_btn_float").performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		find(overlay, "jh_widget_image_btn_float").performClick();
		assertEquals(View.GONE, panel.getVisibility());

		find(overlay, "jh_widget_content_layout_account").performClick();
		Intent account = shadowOf(app).getNextStartedActivity();
		// The account page opens with the new-task flag, which Android requires for an activity
		// started from a non-activity context.
		assertEquals("http://portal.example/index/index", account.getStringExtra(WebViewActivity.PARAM_URL));
		assertTrue((account.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		find(overlay, "jh_widget_content_layout_website").performClick();
		assertEquals("http://forum.example/", shadowOf(app).getNextStartedActivity().getStringExtra(WebViewActivity.PARAM_URL));

		// destroyFloatWidget only records a stop request; the overlay disappears once the service
		// is destroyed.
		UnionSDK.getInstance().destroyFloatWidget();
		assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		service.destroy();
		assertFalse(overlays().contains(overlay));
	}
}
