/*
 * Shows a confirm dialog over an otherwise empty activity and finishes the activity on each way
 * out of it: the positive button, the negative button or a cancel. Only the positive button raises
 * the cancel flag on ConvertToMp3Service.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.service.ConvertToMp3Service;

/**
 * Opened from the download notification: asks whether to cancel the download.
 */
public class AbortDownload extends Activity {

	private static final String TAG = "AbortDownload";

	private AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.abort_download_title)
				.setMessage(R.string.abort_download_msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "cancel download");
						// Sets a static flag on the service class instead of calling a service
						// instance, so nothing needs to be bound here.
						ConvertToMp3Service.setCancelDownload(true);
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					// A back press cancels the dialog and lands here; without finish() the empty
					// activity would stay behind on screen.
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.create();
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Avoids a leaked window when the activity goes first
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
