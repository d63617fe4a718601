/*
 * Reacts to the audio cache's broadcasts for one Podcast5491 screen, reading and changing its
 * playlist, list adapter and audio service fields directly. Each action string selects one branch,
 * and URIs from the extras are matched to tracks with Playlist.indexOf. A finished or already
 * cached download can hand the playlist to the audio service and start it with a PLAY intent.
 * Deleting a playlist track shows a toast, and a loaded cache index restarts the screen's cache
 * task. CANCELLED and ERROR are received but change nothing.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles cache broadcasts while the activity is started. STATUS_CHANGE redraws the rows.
 * DOWNLOADED or ALREADY_IN_CACHE with AUTOPLAY starts playing the matching track. LOADED starts
 * the status task only for the file "Podcast5491_cache.dat".
 */
public class Podcast5491AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose fields every branch reads and changes, held for the receiver's lifetime.
	 */
	final Podcast5491 activity;

	public Podcast5491AudioCacheServiceReceiver(Podcast5491 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// The adapter may not be set yet, so a null adapter is skipped.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev86290.app271088.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
			// A missing or empty URI makes this branch do nothing.
			if (uri != null && uri.length() > 0)
			{
				boolean autoplay = false;
				int trackIndex = -1;
				if (activity.playlist != null)
				{
					// Matched by URI. A URI not in the playlist, or no playlist, gives -1, and
					// nothing plays.
					trackIndex = activity.playlist.indexOf(uri);
				}
				if (trackIndex != -1)
				{
					// The extra defaults to false, so a download broadcast without it starts
					// nothing.
					autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", false);
					if (autoplay)
					{
						// A bound service is first given the playlist and told to autoplay. When
						// the service is not bound, only the intent below reaches it.
						if (activity.audioService != null)
						{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.prepare();
							activity.audioService.setAutoPlay(true);
						}
			
						// Sent even when the service is not bound yet, since startService creates
						// the service if needed. TRACK_INDEX carries the matched track's index.
						Intent playIntent = new Intent("com.mivorio.dev86290.app271088.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						// Binds to the audio service if needed; its flags prevent a second
						// bind.
						activity.bindAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.DELETED".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				boolean isPartOfPlaylist = false;
				if (activity.playlist != null)
				{
					// Only URIs in this screen's playlist produce the toast; deletions of other
					// files are ignored.
					isPartOfPlaylist = activity.playlist.indexOf(uri) != -1;
				}
	
				if (isPartOfPlaylist)
				{
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.LOADED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FILENAME");
			// Loads of any other cache file are ignored.
			if (fileName != null && fileName.equals("Podcast5491_cache.dat"))
			{
				// The cache task is started first, then the rows are redrawn.
				activity.startCacheTask();

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.CANCELLED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.ERROR".equals(action))
		{
		}
	}
}
