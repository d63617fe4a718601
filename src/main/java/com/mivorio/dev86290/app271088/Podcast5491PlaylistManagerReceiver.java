/*
 * Turns the playlist manager's result broadcasts into changes on the Podcast5491 screen it holds.
 * For the LOADED and EXPANDED actions, the playlist in the intent's PLAYLIST extra becomes
 * activity.playlist, and then the service, list adapter, cache task and options menu are updated
 * in that order. NOT_LOADED only starts expansion, and SAVED is matched but does nothing. An ERROR
 * only has an effect when its STATUS extra names ERROR_EXPANDING, which hides the refresh
 * indicator.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED both replace the activity's playlist, reset repeat to OFF, keep the shuffle
 * mode, sync the service and rebind the list. NOT_LOADED falls back to expanding from resources.
 */
public class Podcast5491PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The screen that every branch reads and writes directly; it is set once in the constructor.
	 */
	final Podcast5491 activity;

	public Podcast5491PlaylistManagerReceiver(Podcast5491 activity)
	{
		this.activity = activity;
	}
	
	@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
	        	// Computed before the playlist is replaced, so it compares against the previous
	        	// playlist.
	        	boolean canUpdateService = activity.audioService != null &&
	        		(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				// Repeat is reset for each new playlist, while shuffle is read from the current
				// playlist before the swap and carried over.
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.currentShuffleMode();
		    	Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST");
		    	// A broadcast without the extra changes nothing, not even the menu.
		    	if (loadedPlaylist != null)
		    	{
					activity.playlist = loadedPlaylist;

			    	activity.playlist.setRepeatMode(repeatMode);
			        activity.playlist.setShuffleMode(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);

			    	activity.setupListAdapter(activity.getListView());
			    	// The cache may have loaded before the playlist: reconcile it with the new one.
			    	if (activity.audioCache != null) activity.startCacheTask();
			    	// A freshly loaded playlist is written back at once through the manager.
			    	activity.savePlaylist();

					// The service gets the new playlist and is prepared only if it had no playlist
					// or one matching the old playlist; a service holding some other playlist is
					// left alone.
					if (canUpdateService)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}

			   		activity.invalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
	        	// This is the same check as for LOADED, taken against the playlist that is about
	        	// to be replaced.
	        	boolean canUpdateService = activity.audioService != null &&
	        		(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.currentShuffleMode();
		    	Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST");
		    	if (expandedPlaylist != null)
		    	{
					activity.playlist = expandedPlaylist;
					
					activity.playlist.setRepeatMode(repeatMode);
			        activity.playlist.setShuffleMode(shuffleMode);
					
		        	activity.syncServicePlaylist(activity.playlist);

                    // Unlike the LOADED branch, the expanded playlist is not saved here.
                    activity.setupListAdapter(activity.getListView());
                    if (activity.audioCache != null) activity.startCacheTask();

					if (canUpdateService)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}

			   		activity.invalidateOptionsMenu();
				}

		        // The indicator is hidden even when the extra is missing, so it never stays up
		        // after an expansion broadcast.
		        activity.hideRefreshIndicator();
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String loadStatus = intent.getStringExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.STATUS");
				if (loadStatus != null)
				{
					// valueOf throws IllegalArgumentException for a status name that is not a
					// LoadState.
					LoadState loadState = LoadState.valueOf(loadStatus);
					// Only ERROR_EXPANDING has an effect; other load states fall to default and
					// are ignored.
					switch (loadState)
					{
						case ERROR_EXPANDING:
							activity.hideRefreshIndicator();
							break;

						default:
							break;
					}
				}
			}
		}
	}
