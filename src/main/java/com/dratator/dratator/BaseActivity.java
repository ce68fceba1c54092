/*
 * Provides a base screen for subclasses: onCreate runs four abstract setup hooks in a fixed order,
 * and helper methods show a progress, info, success or failure HUD, toggle views, and turn network
 * errors into toasts. Each HUD helper first returns early when the activity is finishing, then
 * posts the HUD call to the UI thread. The int overloads resolve a string resource and delegate to
 * the String versions. A progress HUD is skipped while one is already showing, and
 * hideProgressNotify dismisses it.
 */
package com.dratator.dratator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bigkoo.svprogresshud.SVProgressHUD;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Assigned only at the end of onCreate, so it is still unset while the four setup hooks run.
     */
    public Context context;

    public abstract void setContentView();

    public abstract void findIDs();

    public abstract void initData();

    public abstract void setListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findIDs runs after setContentView so its view lookups see the inflated layout; initData
        // and setListener follow once views are found.
        setContentView();
        findIDs();
        initData();
        setListener();
        context = this;
    }

    /**
     * Returns false once the activity is finishing; showFailureNotify(int) uses this as its guard.
     */
    protected boolean isUsable() {
        if (isFinishing()) {
            return false;
        }

        return true;
    }

    public void showProgressNotify(final String message) {
        // Leaves a visible HUD alone instead of replacing it, so repeated calls keep the first
        // message until hideProgressNotify dismisses it.
        if (SVProgressHUD.isShowing(this)) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        final Context context = this;
        // Posting through runOnUiThread lets background callbacks call this method, while the HUD
        // itself is only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SVProgressHUD.showWithStatus(context, message);
            }
        });
    }

    public void showInfoNotify(int messageId) {
        if (isFinishing()) {
            return;
        }

        String message = getString(messageId);

        showInfoNotify(message);
    }

    public void showInfoNotify(final String message) {
        if (isFinishing()) {
            return;
        }

        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SVProgressHUD.showInfoWithStatus(context, message);
            }
        });
    }


    public void hideProgressNotify() {
        if (isFinishing()) {
            return;
        }

        if (SVProgressHUD.isShowing(this)) {
            SVProgressHUD.dismiss(this);
        }
    }

    public void showFailureNotify(final String message) {
        if (isFinishing()) {
            return;
        }

        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes a 3000 ms display time; the other HUD calls in this class pass none.
                SVProgressHUD.showErrorWithStatus(context, message, 3000L);
            }
        });

    }

    public void showSuccessNotify(final String message) {
        if (isFinishing()) {
            return;
        }

        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SVProgressHUD.showSuccessWithStatus(context, message);
            }
        });
    }

    /**
     * Looks the view up on the UI thread and does nothing when the id is not in the current
     * layout.
     */
    public void showView(final int viewId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(viewId);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void hideView(final int viewId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(viewId);

                if (view != null) {
                    // GONE rather than INVISIBLE, so the view also stops taking layout space.
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A missing id is ignored; the view is only disabled and stays visible.
     */
    public void disableView(int viewId) {
        View view = findViewById(viewId);

        if (view != null) {
            view.setEnabled(false);
        }
    }

    public void showProgressNotify(int messageId) {
        if (isFinishing()) {
            return;
        }

        String message = getString(messageId);

        showProgressNotify(message);
    }

    public void showFailureNotify(int messageId) {
        if (isUsable()) {
            String message = getString(messageId);
            showFailureNotify(message);
        }
    }

    /**
     * Picks one fixed toast per Volley error subclass, tested in this order. A null error shows
     * nothing, and any other subclass toasts the error's own getMessage() text.
     */
    public void checkError(VolleyError volleyError) {
        if (volleyError != null) {
           if (volleyError instanceof TimeoutError) {
                Toast.makeText(this, "网络请求超时，请重试！",Toast.LENGTH_SHORT).show();
            }else if (volleyError instanceof ServerError) {
                Toast.makeText(this, "服务器异常",Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof NetworkError) {
               Toast.makeText(this, "请检查网络",Toast.LENGTH_SHORT).show();
            } else if (volleyError instanceof ParseError) {
               Toast.makeText(this, "数据格式错误",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, volleyError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
