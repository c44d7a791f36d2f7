/*
 * Plays the stream address passed in the "shipin" extra on a SurfaceView. Setup waits for the
 * surface: surfaceCreated builds a MediaPlayer, attaches the holder and prepares asynchronously,
 * and onPrepared hides the progress bar and starts playback. A setup exception and a player error
 * both go to cuowu, which shows a toast and finishes; surfaceDestroyed releases the player.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Player extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	MediaPlayer player;
	ProgressBar bar;
	String shipin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		shipin = getIntent().getExtras().getString("shipin");		//rtsp播放地址
		SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
		surface.getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(shipin);
			player.setDisplay(holder);
			// prepareAsync returns at once; the outcome arrives later through onPrepared or
			// onError.
			player.prepareAsync();
		} catch (Exception e) {
			cuowu();
		}
	}

	public void onPrepared(MediaPlayer mp) {
		bar.setVisibility(View.GONE);
		mp.start();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		cuowu();
		// Returning true marks the error as handled, so MediaPlayer does not go on to report
		// completion.
		return true;
	}

	private void cuowu() {
		Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		finish();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			player.release();
			// Clearing the field lets a later surfaceCreated build a fresh player and keeps the
			// null check from releasing twice.
			player = null;
		}
	}
}
