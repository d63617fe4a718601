/*
 * Applies the audio service's broadcasts to a Podcast5491 screen. State changes redraw the list,
 * and position updates move the seek bar and time label. Text and track changes refresh the
 * service state, and errors replace the track title with the message.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Ignores every broadcast unless the service is playing this activity's playlist. The seek bar is
 * null after onStop, so position updates are then dropped.
 */
public class Podcast5491AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast5491 activity;

	public Podcast5491AudioServiceReceiver(Podcast5491 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (activity.isPlaylistActive())
		{
			if ("com.mivorio.dev86290.app271088.broadcast.STATE_CHANGED".equals(action))
			{
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev86290.app271088.broadcast.POSITION_CHANGED".equals(action))
			{
					if (activity.progressSeekBar != null)
					{
						// The position is in milliseconds and drives both the seek bar and the
						// time label.
						int currPos = intent.getIntExtra("com.mivorio.dev86290.app271088.extra.SEEK_POSITION", 0);
						activity.progressSeekBar.setProgress(currPos);
						activity.showCurrentTime(Formats.formatDurationMillis(currPos));
					}
			}
			else if ("com.mivorio.dev86290.app271088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Text changes and track changes take the same refresh path.
				activity.updateServiceState();
			}
			else if ("com.mivorio.dev86290.app271088.broadcast.TRACK_CHANGED".equals(action))
			{
				activity.updateServiceState();
			}
			else if ("com.mivorio.dev86290.app271088.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (errorMessage != null) activity.setTrackTitle(errorMessage);
			}
		}
	}
}
