/*
 * Lets the user type feedback and send it to the server. A text watcher keeps `ideatext` equal to
 * the trimmed contents of the field. Tapping submit checks the network first, and only then does
 * `submit` test `ideatext` for emptiness and send the freshly read trimmed text through
 * `volley.feedback`. Success shows a toast and closes the screen; failure shows a toast and keeps
 * the text for another try. As in the hospital screen, the field is focused on start and the
 * keyboard is requested after 500 ms.
 */
package com.dratator.dratator.activity.mycenter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class IdeaFeedBackActivity extends BaseActivity{
	
	private BaseVolley volley;
	private EditText ideaEditText;
	private TextView title,submitBtn;
	private ImageView barLeftImage;
	/**
	 * Trimmed copy of the field; it is null until the first edit, so tapping submit before typing
	 * anything shows the input prompt.
	 */
	private String ideatext=null;
	private ImageView barBottomLine;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_ideafeedback);
		initActionBar();
	}

	@Override
	public void findIDs() {
		ideaEditText=(EditText)findViewById(R.id.idea_edit);
		ideaEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Holds the old text before a change; `afterTextChanged` then overwrites it with
				// the new text, so after each edit it matches the current contents.
				ideatext=ideaEditText.getText().toString().trim();
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				ideatext=ideaEditText.getText().toString().trim();
			}
		});
		submitBtn=(TextView) findViewById(R.id.submit_id);
		forceInputViewGetFocus();
	}

	@Override
	public void initData() {
		volley = BaseVolley.getInstance(this);
	}

	@Override
	public void setListener() {
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_id) {
			// With no network only a toast is shown and `submit` is not called, so no emptiness
			// check or request happens.
			if (!Utils.isNetworkConnected(this)) {
				Toast.makeText(this, getResources().getString(R.string.has_no_net), Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
		}
	}
	private void initActionBar(){
		title=(TextView)findViewById(R.id.bar_title);
		title.setText(getResources().getString(R.string.yijian_fankui));
		barLeftImage=(ImageView)findViewById(R.id.bar_left_image);
		barLeftImage.setVisibility(View.VISIBLE);
		barLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barBottomLine=(ImageView)findViewById(R.id.bar_bottom_line);
		barBottomLine.setVisibility(View.VISIBLE);
	}
	private void submit(){
		// Whitespace-only input trims to "" and gets the prompt; since both the check and the
		// request trim, the text sent is never blank.
		if(ideatext!=null && !ideatext.equals("")){
			volley.feedback(ideaEditText.getText().toString().trim(),new BaseVolley.ResponseListener<String>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(IdeaFeedBackActivity.this,error.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Result<String> result) {
					if(result != null && result.isSuccess()) {
						Utils.showToast(IdeaFeedBackActivity.this, getResources().getString(R.string.tijiao_chenggong), 100);
						// Only a successful result closes the screen; on an error or a failed
						// result the typed text stays in place.
						finish();
					} else {
						// A null result appends nothing after the failure string, so the string
						// concatenation never touches a null message.
						Utils.showToast(IdeaFeedBackActivity.this, getResources().getString(R.string.tijiao_shibai) + (result != null ? result.msg : ""), 100);
					}
				}
			});
		}else{
			Utils.showToast(this, getResources().getString(R.string.input_yijian), 100);
		}
	}


	private void forceInputViewGetFocus(){
		//让输入框获得焦点，并延时弹出软键盘
		ideaEditText.setFocusable(true);
		// Focus is set here, and the keyboard request is delayed 500 ms on a `Timer` that cancels
		// itself after running once.
		ideaEditText.setFocusableInTouchMode(true);
		ideaEditText.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {     
		    public void run() {  
		        InputMethodManager inputManager = (InputMethodManager)ideaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(ideaEditText, 0);
		        timer.cancel();
		    }   
		 }, 500);
	}

}
