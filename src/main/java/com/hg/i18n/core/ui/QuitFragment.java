/*
 * Runs the quit screen: the continue button only finishes the host activity, while the quit button
 * removes the floating widget, finishes the activity and reports code 27 to the shared callback.
 * The gift and activity panels each open a web view activity through WebViewActivityManager, with
 * 69 and 67 as the first argument.
 */
package com.hg.i18n.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.ui.res.UI;
import com.hg.i18n.core.ui.webview.WebViewActivityManager;

public class QuitFragment extends BaseFragment implements View.OnClickListener {

    private static Button btnContinueGame;
    private static Button btnQuitGame;
    private LinearLayout layoutGift;
    private LinearLayout layoutActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Layout and view ids are resolved by name against the activity's package at run time.
        View rootView = inflater.inflate(getResources()
                .getIdentifier("jh_fragment_quit", "layout", activity.getPackageName()), container, false);
        
        layoutGift = (LinearLayout) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_quit_layout_gift, "id", activity.getPackageName()));
        layoutActivity = (LinearLayout) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_quit_layout_activity, "id", activity.getPackageName()));
        btnContinueGame = (Button) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_quit_btn_continue, "id", activity.getPackageName()));
        btnQuitGame = (Button) rootView.findViewById(getResources()
                .getIdentifier(UI.id.jh_quit_btn_quit, "id", activity.getPackageName()));
        btnContinueGame.setOnClickListener(this);
        btnQuitGame.setOnClickListener(this);
        layoutGift.setOnClickListener(this);
        layoutActivity.setOnClickListener(this);

        return rootView;
    }

    /**
     * Views are matched by id; a click on any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btnContinueGame.getId()) {
            activity.finish();
        } else if (id == btnQuitGame.getId()) {
            UnionSDK.getInstance().destroyFloatWidget();
            activity.finish();
            // finish only schedules the close, so the callback still fires after it within this
            // click.
            callback.onFinished(27, null);
        } else if (id == layoutGift.getId()) {
            WebViewActivityManager.getInstance().startWebViewActivity(activity,
                    69, null, null);
        } else if (id == layoutActivity.getId()) {
            WebViewActivityManager.getInstance().startWebViewActivity(activity,
                    67, null, null);

        }
    }

}
