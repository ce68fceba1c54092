/*
 * A comment box shows as a full-width dialog at the bottom of the screen and is sent to the
 * server. The constructor builds the window and asks for the soft keyboard. A tap on the send text
 * passes the trimmed input and the constructor's string parameter to BaseVolley.submitPinglun, and
 * the reply is shown as a toast. The dialog closes itself only when the reply reports success, so
 * after any failure the typed text stays in place for another try.
 */
package com.dratator.dratator.activity.scienceexchange;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.R;
import com.dratator.dratator.data.PublishBackData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;

import java.util.Timer;
import java.util.TimerTask;

public class PinglunDialog extends Dialog implements View.OnClickListener{
	
	private BaseVolley volley;

	private TextView pinglunText;
	private View pinglunView;
	private EditText mEditText;
	private Context context;
	/**
	 * Passed unchanged as the second argument of submitPinglun on each send.
	 */
	private String canshus;

	public PinglunDialog(Context context, String canshu) {
		super(context, R.style.PinglunDialogStyle);
		setCanceledOnTouchOutside(true);
		this.context = context;
		this.canshus = canshu;
		setContentView(R.layout.dialog_pinglun);

		// Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height make the dialog span the
		// screen width at the bottom, as tall as its content.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		
		pinglunText = (TextView) findViewById(R.id.pinglun_text);
		pinglunView = findViewById(R.id.pinglun_id);
		mEditText = (EditText) findViewById(R.id.m_edit_text);
		pinglunText.setOnClickListener(this);
		
		forceInputViewGetFocus();
		
		volley = BaseVolley.getInstance(context);
	}

	@Override
	public void onClick(View v) {
		if (v == pinglunText) {
			// Input is trimmed before sending, so text made only of spaces goes out as an empty
			// string; nothing is checked here first.
			volley.submitPinglun(mEditText.getText().toString().trim(), canshus, new BaseVolley.ResponseListener<PublishBackData>() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Result<PublishBackData> result) {
					// A null result counts as a failure; in that case the failure toast shows no
					// server message.
					if (result != null && result.isSuccess()) {
						Toast.makeText(context, "发表成功："+result.msg, Toast.LENGTH_SHORT).show();
						dismiss();
					} else {
						Toast.makeText(context, "发表失败："+(result != null ? result.msg : ""), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 强制显示键盘
	 */
	private void forceInputViewGetFocus() {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// The Timer runs the task once, 100 ms later, on its own background thread. Cancelling it
		// inside run lets that thread end after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}
		}, 100);
	}

}
