/*
 * Activity that swaps the two Facebook invite fragments in one frame of its layout. It starts with
 * the web fragment and lets each fragment ask for the other through onFragmentChange. The layout,
 * the frame and the title-bar back view are looked up by resource name at run time, so those names
 * must exist in the game's resources.
 */
package com.hg.i18n.core.graph.facebook;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hg.i18n.core.ui.BaseActivity;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.res.UI;

/**
 * Hosts the Facebook invite: first the friend-list web page (34), then the invite screen (33), and
 * the web page again to post the chosen friends.
 */
public class FacebookActivityContainer extends BaseActivity implements IFragmentChange, IBackPress, View.OnClickListener {

	/** Opens the invite for the role and server in params (roleid, serverid). */
	public static void invokeAction(Activity context, Bundle params) {
		Intent intent = new Intent(context, FacebookActivityContainer.class);
		// The bundle becomes the intent's extras, which onCreate hands on to the first fragment.
		intent.putExtras(params);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("jh_activity_container", "layout", getPackageName()));
		findViewById(getResources().getIdentifier("hg_title_bar_back_image", "id", getPackageName())).setOnClickListener(this);
		onFragmentChange(FragmentID.FACEBOOK_INVITE_INDEX, getIntent().getExtras());
	}

	@Override
	public void onFragmentChange(int toFragment, Bundle extra) {
		BaseFragment fragment;
		if (toFragment == FragmentID.FACEBOOK_INVITE_FRIENDS) {
			fragment = new FacebookInviteFragment();
		} else if (toFragment == FragmentID.FACEBOOK_INVITE_INDEX) {
			fragment = new FacebookInviteWebFragment();
		} else {
			return;
		}
		// The extras go through BaseFragment's static setter before the replace. An id other than
		// the two invite screens returns early above and leaves the current fragment shown.
		BaseFragment.setExtra(extra);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), fragment);
		// The replace is not added to the back stack. The back handlers below finish the whole
		// activity rather than restore an earlier fragment.
		transaction.commit();
	}

	@Override
	public void onBackPress() {
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
