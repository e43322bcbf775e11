/*
 * Plays one video from a Uri on its own surface through a MediaPlayer, and gives a
 * MediaControllerView play, pause, seek, duration and buffering controls. A player exists only
 * while both a Uri and a surface are present. setVideoURI and surfaceCreated both call openVideo,
 * which replaces any earlier player and prepares it asynchronously, and surfaceDestroyed releases
 * it. Calls to start and seekTo made before preparation are queued in startWhenPrepared and
 * seekWhenPrepared. They are applied in onPrepared, or in surfaceChanged when the surface size
 * still differs from the video size. Touch, trackball and key events toggle the controller once
 * the player is prepared.
 */
package com.cyvatro.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cyvatro.R;

import java.io.IOException;

public class PreVideoView extends SurfaceView implements View.OnTouchListener, MediaControllerView.MediaPlayerControl {
	private String logTag = "VideoView";
	// settable by the client
	private Uri videoUri;

	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	private MediaControllerView mediaController;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	/**
	 * Cached duration in milliseconds; -1 means unknown, and it is set to -1 on each open and on
	 * each query made while not prepared.
	 */
	private int duration;
	private MediaPlayer.OnErrorListener errorListener;
	/**
	 * Last percentage from the buffering listener, reset to 0 for each new player.
	 */
	private int bufferPercent;

	// recording the seek position while preparing
	private int seekWhenPrepared;
	/**
	 * Video size reported by the player, 0 until known; onMeasure passes it as the desired size.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Set by start() while not prepared; cleared when playback actually starts, by pause(), or by
	 * a new Uri.
	 */
	private boolean startWhenPrepared;
	/**
	 * True only from onPrepared until the next openVideo; while false, most controls do nothing or
	 * queue their request.
	 */
	private boolean prepared;

	/**
	 * Last size given to surfaceChanged, compared with the video size to decide whether onPrepared
	 * may apply queued work at once.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	private ImageButton pauseButton;
	private Handler handler = new Handler();

	private float touchDownX;
	private float touchX;

	private Context context;

	public PreVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
		setOnTouchListener(this);
	}

	public PreVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
		setOnTouchListener(this);
	}

	public PreVideoView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
		setOnTouchListener(this);
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Needs the view to have layout params already (to be in a parent), since getLayoutParams is
	 * otherwise null; reapplying them requests a new layout pass with the given pixel sizes.
	 */
	public void setLayoutSize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;
		layoutParams.width = width;
		setLayoutParams(layoutParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Masking with ACTION_MASK drops the pointer-index bits, so multi-touch events compare by their
		// plain action code.
		int actionCode = action & MotionEvent.ACTION_MASK;
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				// Finger-down x is kept so that later move events can be compared against it.
				touchDownX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				Math.abs(touchDownX - touchX);
				// only a backward swipe queries the seek capability; nothing is seeked
				if (!(touchDownX < touchX)) {
					canSeekBackward();
				}
		}
		return false;
	}

	private SizeChangeListener sizeChangeListener;

	/**
	 * Called from the video size listener each time the player reports a size, before the
	 * surface's fixed size is set.
	 */
	public interface SizeChangeListener {
		void onSizeChanged();
	}

	public void setMySizeChangeLinstener(SizeChangeListener sizeChangeListener) {
		this.sizeChangeListener = sizeChangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Unlike getDefaultSize, AT_MOST caps the desired size: desired 640 with AT_MOST 480 gives
	 * 480, with AT_MOST 1080 gives 640; EXACTLY gives the spec size regardless.
	 */
	public int chooseSize(int desiredSize, int measureSpec) {
		int result = desiredSize;
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case View.MeasureSpec.UNSPECIFIED:
			result = desiredSize;
			break;
		case View.MeasureSpec.AT_MOST:
			result = Math.min(desiredSize, size);
			break;
		case View.MeasureSpec.EXACTLY:
			result = size;
			break;
		default:
			break;
		}
		return result;
	}

	private void initVideoView() {
		this.videoWidth = 0;
		this.videoHeight = 0;
		// The player is created only after this callback's surfaceCreated supplies a holder.
		getHolder().addCallback(this.surfaceCallback);
		// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11 on; older platforms need
		// it for video playback on a SurfaceView.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.pauseButton = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.media_controller, null).findViewById(R.id.pause);
		// Focus is needed for onKeyDown to receive the media keys handled below.
		setFocusable(true);
		setFocusableInTouchMode(true);
        requestFocus();
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.videoUri = uri;
		// Queued start and seek are cleared so that nothing from the previous video carries over;
		// if no surface exists yet, openVideo returns early and surfaceCreated opens the video
		// later.
		this.startWhenPrepared = false;
		this.seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Leaves mediaPlayer null, so the controls below act as unprepared until openVideo runs again.
	 */
	public void releasePlayer() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	@SuppressLint("NewApi")
	private void openVideo() {
		if ((this.videoUri == null) || (this.surfaceHolder == null))
			return;
		// Broadcasts a pause command to the music service action so that another player's audio
		// stops before this video starts.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		this.context.sendBroadcast(intent);
		// The old player is reset and released before a new one is built, so this view holds at
		// most one player.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
			this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
			// Getters report no data until the new player's onPrepared runs.
			this.prepared = false;
			Log.v(logTag, "reset duration to -1 in openVideo");
			this.duration = -1;
			this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
			this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
			this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
			this.bufferPercent = 0;
			this.mediaPlayer.setDataSource(this.context, this.videoUri);
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; internalPreparedListener runs when preparation finishes, or
			// internalErrorListener if it fails.
			this.mediaPlayer.prepareAsync();
			// Attached now but disabled, since prepared is still false.
			attachMediaController();
			return;
		} catch (IOException e) {
			Log.w(logTag, "Unable to open content: " + this.videoUri, e);
			// Open failures take the same path as player errors: the controller is hidden and the
			// client error listener is consulted, while prepared stays false.
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException e) {
			Log.w(logTag, "Unable to open content: " + this.videoUri, e);
			this.internalErrorListener.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	/**
	 * Hides the previous controller; if no player exists yet, openVideo attaches this one later.
	 */
	public void setMediaController(MediaControllerView controller) {
		if (this.mediaController != null)
			this.mediaController.hide();
		this.mediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if ((this.mediaPlayer == null) || (this.mediaController == null))
			return;
		this.mediaController.setMediaPlayer(this);
		ViewGroup anchorView = (ViewGroup) (getParent() instanceof View ? (View) getParent() : this);
		this.mediaController.setAnchorView(anchorView);
		// The controller stays disabled until onPrepared enables it.
		this.mediaController.setEnabled(this.prepared);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		this.preparedListener = onPreparedListener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		this.completionListener = onCompletionListener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
		this.errorListener = onErrorListener;
	}

	/**
	 * The surface is created, then changed, then destroyed; creation is what opens the video when
	 * a Uri is already set.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
								   int width, int height) {
			Log.d(logTag, "surfaceChanged 2");
			PreVideoView.this.surfaceWidth = width;
			PreVideoView.this.surfaceHeight = height;
			// A queued seek and start are applied here only when the surface already has the
			// video's exact size.
			if ((PreVideoView.this.mediaPlayer != null) && (PreVideoView.this.prepared) && (PreVideoView.this.videoWidth == width) && (PreVideoView.this.videoHeight == height)) {
				if (PreVideoView.this.seekWhenPrepared != 0) {
					PreVideoView.this.mediaPlayer.seekTo(PreVideoView.this.seekWhenPrepared);
					PreVideoView.this.seekWhenPrepared = 0;
				}
				if (PreVideoView.this.startWhenPrepared) {
					PreVideoView.this.mediaPlayer.start();
					PreVideoView.this.startWhenPrepared = false;
					if (PreVideoView.this.mediaController != null)
						PreVideoView.this.mediaController.show();
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.d(logTag, "surfaceCreated 1");
			PreVideoView.this.surfaceHolder = surfaceHolder;
			PreVideoView.this.openVideo();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			Log.d(logTag, "surfaceDestroyed 3");
			// The holder is cleared first so that openVideo does nothing until a new surface
			// arrives. The position is not saved into seekWhenPrepared, although a queued start
			// survives for the reopened player.
			PreVideoView.this.surfaceHolder = null;
			if (PreVideoView.this.mediaController != null)
				PreVideoView.this.mediaController.hide();
			if (PreVideoView.this.mediaPlayer != null) {
				PreVideoView.this.mediaPlayer.reset();
				PreVideoView.this.mediaPlayer.release();
				PreVideoView.this.mediaPlayer = null;
			}
		}
	};

	@SuppressLint("NewApi")
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			PreVideoView.this.videoWidth = player.getVideoWidth();
			PreVideoView.this.videoHeight = player.getVideoHeight();
			if (sizeChangeListener != null)
				sizeChangeListener.onSizeChanged();
			if ((PreVideoView.this.videoWidth != 0) && (PreVideoView.this.videoHeight != 0))
				PreVideoView.this.getHolder().setFixedSize(PreVideoView.this.videoWidth, PreVideoView.this.videoHeight);
		}
	};
	/**
	 * Marks the player prepared, notifies the client, enables the controller, then applies queued
	 * seek and start.
	 */
	MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			PreVideoView.this.prepared = true;
			if (PreVideoView.this.preparedListener != null)
				preparedListener.onPrepared(mediaPlayer);
			if (PreVideoView.this.mediaController != null)
				PreVideoView.this.mediaController.setEnabled(true);
			PreVideoView.this.videoWidth = player.getVideoWidth();
			PreVideoView.this.videoHeight = player.getVideoHeight();
			if ((PreVideoView.this.videoWidth != 0) && (PreVideoView.this.videoHeight != 0)) {
				getHolder().setFixedSize(videoWidth, videoHeight);
				// If the sizes differ, surfaceChanged applies the queued seek and start once the
				// surface takes the video's size.
				if ((surfaceWidth == videoWidth) && (surfaceHeight == videoHeight)) {
					if (seekWhenPrepared != 0) {
						mediaPlayer.seekTo(seekWhenPrepared);
						seekWhenPrepared = 0;
					}
					if (startWhenPrepared) {
						mediaPlayer.start();
						startWhenPrepared = false;
						if (mediaController != null)
							mediaController.show();
					} else if ((!isPlaying()) && ((seekWhenPrepared != 0) || (getCurrentPosition() > 0)) && (mediaController != null))
						mediaController.showWithTimeout(0);
				}
			} else {
				// With no video size (for example audio only), no surface resize will follow, so
				// queued work runs at once.
				if (seekWhenPrepared != 0) {
					mediaPlayer.seekTo(seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				if (startWhenPrepared) {
					mediaPlayer.start();
					startWhenPrepared = false;
				}
			}
		}
	};
	/**
	 * Hides the controller before forwarding to the client listener.
	 */
	MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			if (mediaController != null)
				mediaController.hide();
			if (completionListener != null)
				completionListener.onCompletion(mediaPlayer);
		}
	};
	/**
	 * The client listener is asked first. Returning true marks the error as handled, so
	 * MediaPlayer does not go on to call the completion listener.
	 */
	MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int framework_err, int impl_err) {
			Log.d(logTag, "Error: " + framework_err + "," + impl_err);
			if (mediaController != null)
				mediaController.hide();

			if ((errorListener == null)
					|| (!errorListener.onError(PreVideoView.this.mediaPlayer,
					framework_err, impl_err))) {
				if (getWindowToken() != null) {
					context.getResources();
				}

			}

			return true;
		}
	};
	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			PreVideoView.this.bufferPercent = percent;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so its later events are not delivered
		// here and the controller toggles once per touch.
		if ((this.prepared) && (this.mediaPlayer != null) && (this.mediaController != null))
			toggleController();
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if ((this.prepared) && (this.mediaPlayer != null) && (this.mediaController != null))
			toggleController();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Handled;

		// Back, volume, menu and call keys are left to default handling. Headset hook and
		// play/pause toggle playback, and stop pauses a playing video. Any other key, including
		// stop while paused, toggles the controller and then still reaches super.
		if ((this.prepared)
				&& (keyCode != KeyEvent.KEYCODE_BACK)
				&& (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
				&& (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
				&& (keyCode != KeyEvent.KEYCODE_MENU)
				&& (keyCode != KeyEvent.KEYCODE_CALL)
				&& (keyCode != KeyEvent.KEYCODE_ENDCALL)
				&& (this.mediaPlayer != null)
				&& (this.mediaController != null)) {
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
					|| (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
				if (this.mediaPlayer.isPlaying()) {
					pause();
					this.mediaController.show();
				} else {
					start();
					this.mediaController.hide();
				}
				return true;
			}
			if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
					&& (this.mediaPlayer.isPlaying())) {
				pause();
				this.mediaController.show();
			} else {
				toggleController();
			}
		}
		Handled = super.onKeyDown(keyCode, event);
		return Handled;
	}

	/**
	 * Callers check that mediaController is non-null first.
	 */
	private void toggleController() {
		if (this.mediaController.isShowing())
			this.mediaController.hide();
		else
			this.mediaController.show();
	}

	@Override
	public void start() {
		if ((this.mediaPlayer != null) && (this.prepared)) {
			this.mediaPlayer.start();
			if (this.mediaController != null)
				this.mediaController.updatePlayPauseButton();
			this.startWhenPrepared = false;
		} else {
			// Before preparation, the request is remembered and carried out by onPrepared or
			// surfaceChanged.
			this.startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		if ((this.mediaPlayer != null) && (this.prepared)
				&& (this.mediaPlayer.isPlaying())) {
			this.mediaPlayer.pause();
		}
		// Clearing the flag cancels a start queued before preparation.
		this.startWhenPrepared = false;
	}

	@Override
	public int getDuration() {

		if ((this.mediaPlayer != null) && (this.prepared)) {
			if (this.duration > 0) {
				return this.duration;
			} else {
				this.duration = this.mediaPlayer.getDuration();
				return this.duration;
			}
		} else {
			this.duration = -1;
		}
		return this.duration;
	}

	@Override
	public int getCurrentPosition() {
		if ((this.mediaPlayer != null) && (this.prepared)) {
			return this.mediaPlayer.getCurrentPosition();
		}else{
			// 0 while there is no prepared player, matching a fresh start.
			return 0;
		}
	}

	@Override
	public void seekTo(int position) {
		if ((this.mediaPlayer != null) && (this.prepared))
			this.mediaPlayer.seekTo(position);
		else
			this.seekWhenPrepared = position;
	}

	@Override
	public boolean isPlaying() {
		if ((this.mediaPlayer != null) && (this.prepared))
			return this.mediaPlayer.isPlaying();
		return false;
	}

	@Override
	public int getBufferPercentage() {
		// Reports the last buffering percentage while a player exists, otherwise 0.
		if (this.mediaPlayer != null)
			return this.bufferPercent;
		return 0;
	}

	@Override
	public boolean canPause() {
		// Fixed capabilities; pausing and seeking both ways are always offered to the controller.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {
	}
}
