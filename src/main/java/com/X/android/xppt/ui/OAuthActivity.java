/*
 * Lets the user edit share text and post it to the microblog service, attaching a bundled image
 * when it can be copied to external storage. The post runs asynchronously with this activity as
 * the listener. Completion or failure deletes the temporary image and sends a result code to
 * ShareResultHandler, and success also finishes the screen.
 */
package com.X.android.xppt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.microblog.api.ApiException;
import com.microblog.api.ApiParameters;
import com.microblog.api.ApiRequestListener;
import com.microblog.api.AsyncApiRunner;
import com.microblog.api.MicroblogSession;
import com.X.android.xppt.R;
import com.X.android.xppt.ui.dialog.StatusDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OAuthActivity extends ActivityBase implements ApiRequestListener {
	private Button sendButton;
	EditText contentInput;
	StatusDialog progressDialog;
	private Handler resultHandler = new ShareResultHandler(this);

	/** 发布微博，附带图片失败时只发文字 */
	static void shareToMicroblog(OAuthActivity activity) {
		ApiParameters params = new ApiParameters();
		params.add("source", "YOUR_APP_KEY");
		params.add("status", activity.contentInput.getText().toString());
		File file = null;
		String url = null;
		try {
			// The asset is copied in 40960-byte chunks to a temporary file, because the pic
			// parameter takes a file path. The upload endpoint is chosen only after the copy
			// finishes.
			file = new File("/sdcard/temp_xppt_weibo.jpg");
			InputStream input = activity.getAssets().open("weibo_share_image.jpg");
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[40960];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			params.add("pic", "/sdcard/temp_xppt_weibo.jpg");
			url = MicroblogSession.SERVER + "statuses/upload.json";
		} catch (Exception e) {
			// Any failure during the copy leaves pic unset, since it is added only after the copy,
			// and falls back to the text-only update endpoint.
			url = MicroblogSession.SERVER + "statuses/update.json";
		} finally {
			// The request is sent from finally, so it always goes out with whichever URL was
			// chosen. The picture is deleted in onComplete or onError, once the request has ended.
			new AsyncApiRunner(MicroblogSession.getInstance()).request(activity, url, params, "POST", activity);
			activity.progressDialog.dismiss();
		}
	}

	@Override
	public final void onComplete() {
		// The temporary image is removed whether or not a picture was attached. delete simply
		// returns false when no file exists.
		new File("/sdcard/temp_xppt_weibo.jpg").delete();
		resultHandler.sendEmptyMessage(1);
		finish();
	}

	@Override
	public final void onError(ApiException exception) {
		new File("/sdcard/temp_xppt_weibo.jpg").delete();
		String error = exception.getMessage();
		// The checks run in order, so a message containing both "repeat" and "oken" gives code 3.
		if (error.contains("repeat")) {
			resultHandler.sendEmptyMessage(3); // 发布的微博重复
		} else if (error.contains("oken")) {
			resultHandler.sendEmptyMessage(2); // token过期
		} else {
			resultHandler.sendEmptyMessage(4); // 分享失败
		}
		exception.printStackTrace();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		this.setContentView(R.layout.oauth_layout);
		Button backButton = (Button) findViewById(R.id.button_top_left);
		backButton.setText(R.string._return);
		backButton.setCompoundDrawablePadding(0);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
		backButton.setOnClickListener(new CloseClickListener(this));
		findViewById(R.id.button_top_right).setBackgroundDrawable(null);
		contentInput = (EditText) super.findViewById(R.id.weibo_content);
		contentInput.setText(getResources().getText(R.string.share_content));
		sendButton = (Button) super.findViewById(R.id.weibo_send);
		sendButton.setOnClickListener(new ShareClickListener(this));
	}
}
