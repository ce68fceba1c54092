/*
 * A fragment base that caches its host activity on attach. It shows or hides an SVProgressHUD
 * progress overlay only while that activity exists and is not finishing.
 */
package com.dratator.dratator.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dratator.dratator.Oranger;

public class BaseFragment extends Fragment {
    /**
     * 非界面类使用上下文
     */
    private Activity activity;

    @Override
    public Context getContext() {
        // Falls back to Oranger.getInstance() until onAttach has cached an activity.
        return null == activity ? Oranger.getInstance() : activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

    }


    public void showProgressNotify(@StringRes int stringRes) {
        if (isUsable()) {
            showProgressNotify(getString(stringRes));
        }
    }

    /**
     * The show call is posted to the UI thread, so this method can be called from a background
     * thread.
     */
    public void showProgressNotify(final String message) {
        if (isUsable()) {
            if (getActivity().isFinishing()) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SVProgressHUD.showWithStatus(getActivity(), message);
                }
            });
        }
    }

    public void hideProgressNotify() {
        if (isUsable()) {
            if (getActivity().isFinishing()) return;
            // Dismisses only if an overlay is showing on this activity.
            if (SVProgressHUD.isShowing(getActivity())) {
                SVProgressHUD.dismiss(getActivity());
            }
        }
    }

    protected boolean isUsable() {
        return getActivity() != null && !getActivity().isFinishing();
    }
}
