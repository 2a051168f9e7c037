/*
 * Drives the overlay drawn over a video player: it finds the player and its controls in a given
 * root view, turns player state changes into loading, error and completion views, and handles taps
 * on them. One main-thread Handler carries both the repeating message 11 that moves the seek bar
 * and time text and the task that hides the controls three seconds after they appear, so clearing
 * it stops both. The seek listener and that loop share the drag flag, which keeps the bar from
 * being overwritten mid-drag. Play time, drag count and buffer data feed the statistics reports.
 */
package com.welvitix.android.module.videoplayer.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.videoplayer.stat.PlayerStats;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerOverlayController implements View.OnClickListener
{
	private View rootView;
	private CommonVideoPlayer player;
	private VideoPost video;
	private HashMap extras;
	private Activity activity;

	/**
	 * Last seek target computed from the seek bar; reset to 0 on completion.
	 */
	private int currentPosition;
	/**
	 * True between the start and end of a seek-bar touch; while set, the refresh loop neither
	 * redraws nor reschedules itself.
	 */
	private boolean isDragging;
	/**
	 * Whether the time text, toolbar and progress bar are shown; flipped by taps on the status
	 * layout and cleared by the hide task.
	 */
	private boolean controlsVisible;
	private boolean isStalled = false;
	/**
	 * Set when the player reports completion; a drag afterwards clears it and restarts playback
	 * before seeking.
	 */
	private boolean isComplete = false;
	private boolean showCountdown = false;
	private boolean isHidden = false;

	/**
	 * Grows by 50 for each refresh tick that counts as playing, read through getPlayTime.
	 */
	private long playTime = 0;
	/**
	 * Number of finished seek-bar drags, read through getDragCount.
	 */
	private int dragCount = 0;

	SeekBar seekBar;

	FrameLayout playerLayout;
	RelativeLayout statusLayout;
	LinearLayout loadingLayout;
	LottieAnimationView loadingAnimation;
	TextView speedText;

	LinearLayout errorLayout;
	TextView errorRetryText;

	TextView errorTipsText;
	TextView durationText;
	TextView replayText;
	TextView countdownText;

	LinearLayout backgroundLayout;
	ImageView thumbnailView;
	ImageView zoomButton;

	RelativeLayout toolbarLayout;
	RelativeLayout processLayout;

	// Message 11 refreshes the progress every 50 ms while not dragging
	private Handler progressHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 11:
					updateProgress();
					if (!isDragging)
					{
						sendMessageDelayed(obtainMessage(11), 50);
						// A tick counts as play time only if nothing is stalled and the player
						// reports playing, so paused ticks add nothing.
						if (!isStalled && player != null && player.isPlaying())
						{
							playTime += 50;
						}
					}
					break;

				default:
					break;
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				long duration = player.getInPlaybackStateDuration();
				// Maps the 0 to 1000 bar onto the duration: progress 250 of duration 80000 gives
				// 20000. The value is only logged here; the seek happens when the touch ends.
				int position = (int) (progress * duration * 1.0 / 1000);
				String time = DateUtils.formatDuration(position);
				EasyFragmentLogger.debug("duration = %d, position = %d, time = %s", duration, position, time);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			EasyFragmentLogger.debug("onStartTrackingTouch");
			isDragging = true;
			// Stops the refresh loop and the pending auto-hide so neither interferes with the
			// drag.
			progressHandler.removeMessages(11);
			progressHandler.removeCallbacks(hideControlsTask);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			EasyFragmentLogger.debug("onStopTrackingTouch mIsComplete = %b", isComplete);

			dragCount++;
			EasyFragmentLogger.debug("onStopTrackingTouch mDragCount = %d", dragCount);

			long duration = player.getDuration();
			// After completion the player is started again first, so the drag resumes playback
			// from the chosen point.
			if (isComplete)
			{
				isComplete = false;
				player.start();
			}

			currentPosition = (int) (seekBar.getProgress() * duration * 1.0 / 1000);
			EasyFragmentLogger.debug("duration %d  mCurrentPosition %d", duration, currentPosition);

			player.seekTo(currentPosition);
			// Removing any queued tick before clearing the flag and queuing a new one keeps
			// exactly one refresh loop running.
			progressHandler.removeMessages(11);
			isDragging = false;
			progressHandler.sendEmptyMessageDelayed(11, 50);
			progressHandler.removeCallbacks(hideControlsTask);
			// Controls shown during the drag hide again three seconds after release.
			progressHandler.postDelayed(hideControlsTask, 3000);
		}
	};

	/**
	 * Runs on the progress handler, so removing its callbacks or clearing that handler cancels a
	 * pending hide; it also drops the dim mask.
	 */
	private Runnable hideControlsTask = new Runnable()
	{
		@Override
		public void run()
		{
			durationText.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.GONE);
			processLayout.setVisibility(View.GONE);
			controlsVisible = false;
			statusLayout.setBackgroundColor(
					activity.getResources().getColor(R.color.color_00000000)
			);
		}
	};

	/**
	 * The root view must contain every id looked up below, with the render surface being a
	 * CommonVideoPlayer, because findView casts without checking.
	 */
	public PlayerOverlayController(Activity activity, View rootView)
	{
		this.activity = activity;
		this.rootView = rootView;

		player = findView(R.id.render_surface_view);
		player.setDisplayMode(1);
		player.setPlayerListener(new CommonVideoPlayer.PlayerListener()
		{
			@Override
			public void onStateChanged(int stateCode)
			{
				onPlayerStateChanged(stateCode);
			}

			@Override
			public void onReleased()
			{
				// On release, the refresh loop and any pending hide are dropped.
				cancelMessages();
				updateDurationIcon();
			}
		});

		seekBar = findView(R.id.sb_video_process);
		// The bar uses a fixed 0 to 1000 scale, so its progress is a per-mille fraction of the
		// duration.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(seekListener);

		playerLayout = findView(R.id.layout_player);
		statusLayout = findView(R.id.layout_player_status);
		loadingLayout = findView(R.id.layout_play_status_loading);
		loadingAnimation = findView(R.id.lav_play_status_loading);
		speedText = findView(R.id.tv_play_status_speed);
		errorLayout = findView(R.id.layout_play_status_error);
		errorRetryText = findView(R.id.tv_play_status_error_try);
		errorTipsText = findView(R.id.tv_play_status_error_tips);
		durationText = findView(R.id.tv_play_status_duration);
		replayText = findView(R.id.tv_play_status_replay);
		countdownText = findView(R.id.tv_play_status_countdown);
		backgroundLayout = findView(R.id.layout_bg);
		thumbnailView = findView(R.id.iv_video_thumbnail);
		zoomButton = findView(R.id.iv_play_zoom);
		toolbarLayout = findView(R.id.layout_page_toolbar);
		processLayout = findView(R.id.layout_video_process_in);

		errorLayout.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		durationText.setOnClickListener(this);
		replayText.setOnClickListener(this);
		zoomButton.setOnClickListener(this);

		// isHidden starts false, so the refresh loop begins at construction.
		if (!isHidden)
		{
			progressHandler.sendEmptyMessage(11);
		} else
		{
			progressHandler.removeCallbacksAndMessages(null);
		}

		updateDurationIcon();
	}

	/**
	 * Dispatches taps by view id; each playback action also sends a statistics report with the
	 * video, duration, URL and extras.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {

			//退出播放
			case R.id.iv_play_zoom:
				// The zoom button leaves playback by handing off to the activity's back handling.
				if (this.activity != null) {
					activity.onBackPressed();
				}
				break;

			//播放错误
			case R.id.layout_play_status_error:
				hideStatusViews();
				// Retry resumes from the position the player currently reports rather than from
				// the start.
				player.playFrom(player.getCurrentPosition());
				updatePlayIcon();
				PlayerStats.report("player_error_click", video, player.getDuration(), player.getUrl(), extras);
				break;

			// 切换视频显示状态
			case R.id.layout_player_status:
				// Taps toggle the controls only once the player is in a playback state.
				if (player.isInPlaybackState()) {
					toggleControls();
				}
				break;

			// 播放与暂停点击
			case R.id.tv_play_status_duration:
				if (player.isPlaying()) {
					player.pause();
					updatePlayIcon();
					progressHandler.removeCallbacks(hideControlsTask);
					progressHandler.postDelayed(hideControlsTask, 3000);
					// Pausing stops the refresh loop, so the time text freezes, while the controls
					// still hide after three seconds.
					progressHandler.removeMessages(11);
					statusLayout.setBackgroundColor(
							AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black40)
					);
					PlayerStats.report("player_pause", video, player.getDuration(), player.getUrl(), extras);
				} else {
					progressHandler.removeCallbacks(hideControlsTask);
					progressHandler.postDelayed(hideControlsTask, 3000);
					progressHandler.removeMessages(11);
					// Clearing and then sending message 11 restarts the loop without stacking a
					// second one.
					progressHandler.sendEmptyMessage(11);
					player.start();
					updatePlayIcon();
					PlayerStats.report("player_play", video, player.getDuration(), player.getUrl(), extras);
				}
				break;

			// 重播
			case R.id.tv_play_status_replay:
				hideStatusViews();
				// Replay restarts the refresh loop the same way before starting the player.
				progressHandler.removeMessages(11);
				progressHandler.sendEmptyMessage(11);
				player.start();
				PlayerStats.report("player_replay", video, player.getDuration(), player.getUrl(), extras);
				break;
		}
	}

	/**
	 * Setters return this so calls can be chained before play().
	 */
	public PlayerOverlayController setVideoUrl(String videoUrl)
	{
		player.setUrl(videoUrl);
		return this;
	}

	public PlayerOverlayController setVideo(VideoPost post)
	{
		this.video = post;
		return this;
	}

	public PlayerOverlayController setTitle(String title)
	{
		TextView titleText = findView(R.id.tv_page_title);
		titleText.setText(title);
		return this;
	}

	public PlayerOverlayController setLikeCount(int likeCount)
	{
		TextView likeCountText = findView(R.id.tv_like_num);
		// Appending an empty string turns the count into text; passing the int directly would make
		// setText treat it as a string resource id.
		likeCountText.setText(likeCount + "");
		return this;
	}

	/**
	 * Puts the pause icon above the time text; used at construction and when the player is
	 * released.
	 */
	private void updateDurationIcon()
	{
		durationText.setCompoundDrawablesWithIntrinsicBounds(
				0,
				R.drawable.ic_pause,
				0,
				0
		);
	}

	/**
	 * Maps each player state to overlay views; codes with no matching case leave the overlay as it
	 * is.
	 */
	protected void onPlayerStateChanged(int stateCode)
	{
		switch (stateCode)
		{
			case CommonVideoPlayer.STATE_ERROR:
				hideStatusViews();
				showError();
				break;

			case CommonVideoPlayer.STATE_LOADING:
				hideStatusViews();
				// The loading view appears only when the player asks for it.
				if (player.shouldShowLoading())
				{
					showLoading();
				}
				break;

			// Once the player is prepared, playing or done buffering, the loading view and
			// background placeholder are removed.
			case CommonVideoPlayer.STATE_PREPARED:
			case CommonVideoPlayer.STATE_PLAYING:
			case CommonVideoPlayer.STATE_BUFFERING_END:
				hideLoading();
				backgroundLayout.setVisibility(View.GONE);
				break;

			case CommonVideoPlayer.STATE_COMPLETED:
				currentPosition = 0;
				hideStatusViews();
				isComplete = true;
				showCompleteViews();
				// The completion report receives this controller, whose getters expose play time,
				// drag count and buffer data.
				PlayerStats.report("player_complete", PlayerOverlayController.this, video);
				break;
		}

		// Code 2 also sends a prepared report that carries the buffer duration.
		if (stateCode == 2)
		{
			PlayerStats.reportPrepared(
					"player_prepared",
					player.getBufferDuration(),
					video,
					player.getDuration(),
					player.getUrl(),
					extras
			);
		}
	}

	private void cancelMessages()
	{
		progressHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Position 30000 of duration 120000 gives 1000 * 30000 / 120000 = 250; with duration 0 the bar
	 * is left alone to avoid dividing by zero, but the text still updates.
	 */
	private void updateProgress()
	{
		if (!isDragging)
		{
			long currentPosition = player.getCurrentPosition();
			long duration = player.getDuration();
			if (seekBar != null)
			{
				if (duration > 0)
				{
					// Multiplying before dividing keeps the fraction; dividing first would give 0
					// for any position short of the duration.
					long pos = 1000L * currentPosition / duration;
					seekBar.setProgress((int) pos);
				}
				int percent = player.getBufferPercentage();
				// Buffer percentage is scaled by 10 to the bar's range, so 40 percent becomes 400.
				seekBar.setSecondaryProgress(percent * 10);

				String durationString = DateUtils.formatDuration(currentPosition) + " / " + DateUtils.formatDuration(duration);
				durationText.setText(durationString);
			}
		}
	}

	/**
	 * Resets the overlay to a bare, transparent state; callers run it before showing error,
	 * loading or completion views so only one status shows.
	 */
	private void hideStatusViews()
	{
		replayText.setVisibility(View.GONE);
		countdownText.setVisibility(View.GONE);
		durationText.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		processLayout.setVisibility(View.GONE);
		statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_00000000));
	}

	private void showCompleteViews()
	{
		replayText.setVisibility(View.VISIBLE);
		toolbarLayout.setVisibility(View.VISIBLE);
		processLayout.setVisibility(View.VISIBLE);
		// With the countdown, replay aligns left to share the row; otherwise it fills the width,
		// centred with no left margin.
		if (showCountdown)
		{
			countdownText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams replayLayoutParams = (RelativeLayout.LayoutParams) replayText.getLayoutParams();
			replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//左对齐
			replayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//相对父布局居中
			replayText.setLayoutParams(replayLayoutParams);
		} else
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replayText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//相对父布局居中
			layoutParams.leftMargin = 0;
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			replayText.setLayoutParams(layoutParams);
		}

		statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.default_mask_black70));
	}

	private void showLoading()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		startLoadingAnimation();
		statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.default_mask_black40));
	}

	private void hideLoading()
	{
		loadingLayout.setVisibility(View.GONE);
		stopLoadingAnimation();
		statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_00000000));
	}

	private void showError()
	{
		errorLayout.setVisibility(View.VISIBLE);
		statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.default_mask_black40));
	}

	private void startLoadingAnimation()
	{
		// Loads the looping Lottie asset with a weak cache each time loading is shown.
		loadingAnimation.setAnimation("video_loading.json", LottieAnimationView.CacheStrategy.Weak);
		loadingAnimation.loop(true);
		loadingAnimation.playAnimation();
	}

	private void stopLoadingAnimation()
	{
		loadingAnimation.clearAnimation();
	}

	/**
	 * Picks pause while playing and play otherwise, so it must run after start or pause has taken
	 * effect.
	 */
	private void updatePlayIcon()
	{
		if (player.isPlaying())
		{
			durationText.setCompoundDrawablesRelativeWithIntrinsicBounds(
					0,
					R.drawable.ic_pause,
					0,
					0
			);
		} else
		{
			durationText.setCompoundDrawablesWithIntrinsicBounds(
					0,
					R.drawable.ic_play,
					0,
					0
			);
		}
	}


	/**
	 * Flips the flag first; when showing with zero duration or a completed video, the controls
	 * stay hidden and the loop stops, yet the flag stays true, so the next tap takes the hide
	 * branch.
	 */
	private PlayerOverlayController toggleControls()
	{
		controlsVisible = !controlsVisible;
		if (controlsVisible)
		{
			if (player.getDuration() != 0 && !player.isCompleted())
			{
				durationText.setVisibility(View.VISIBLE);
				toolbarLayout.setVisibility(View.VISIBLE);
				processLayout.setVisibility(View.VISIBLE);
				progressHandler.removeCallbacks(hideControlsTask);
				progressHandler.postDelayed(hideControlsTask, 3000);
				statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.default_mask_black40));
			} else
			{
				durationText.setVisibility(View.GONE);
				toolbarLayout.setVisibility(View.GONE);
				processLayout.setVisibility(View.GONE);
				statusLayout.setBackgroundColor(
						AppContextProvider.getContext().getResources().getColor(R.color.color_00000000)
				);
				progressHandler.removeMessages(11);
			}
		} else
		{
			progressHandler.removeCallbacks(hideControlsTask);
			durationText.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.GONE);
			processLayout.setVisibility(View.GONE);
			statusLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_00000000));
		}
		return this;
	}

	/**
	 * Clears every handler message and the pending hide task; the player is not released here.
	 */
	public void release()
	{
		progressHandler.removeCallbacksAndMessages(null);
	}

	public PlayerOverlayController play()
	{
		player.play();
		return this;
	}

	/**
	 * Unchecked generic cast: the caller's target type decides K, and a mismatched view throws
	 * ClassCastException at the assignment.
	 */
	protected <K extends View> K findView(@IdRes int id)
	{
		return (K) rootView.findViewById(id);
	}

	/**
	 * These getters fall back to 0, an empty string or null when no player is attached.
	 */
	public long getDuration()
	{
		return player != null ? player.getDuration() : 0;
	}

	public long getPlayTime()
	{
		return playTime;
	}

	public int getDragCount()
	{
		return dragCount;
	}

	public int getBufferCount()
	{
		return player == null ? 0 : player.getBufferCount();
	}

	public ArrayList<Long> getBufferDurationList()
	{
		return player == null ? null : player.getBufferDurationList();
	}

	public String getUrl()
	{
		return player != null ? player.getUrl() : "";
	}
}
