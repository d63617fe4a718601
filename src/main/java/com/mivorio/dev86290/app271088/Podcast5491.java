/*
 * Activity that lists podcast episodes from a Playlist and controls them through two bound
 * services. AudioService plays the episodes, and AudioCacheService downloads and deletes them and
 * stores resume positions. The Playlist comes from one of three places: a saved file loaded by the
 * playlist manager service, a fresh builder, or an expand request to that service. onStart binds
 * both services and registers four broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so the service fields can be null at any moment and almost every action checks
 * them first. Long-pressing a row builds a context menu from the row's cache and playback state;
 * each menu item's id holds the adapter position, which onContextItemSelected adds to listOffset
 * to index the playlist. Track info is fetched by an async task started when its progress dialog
 * is prepared, and the fetched text is carried across recreation through the saved instance state.
 */
package com.mivorio.dev86290.app271088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onClick serves the player bar, dispatching on the clicked view's id; the list itself uses
 * onListItemClick and the context menu.
 */
public class Podcast5491 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the three
	 * values 0, 2 and 3 must stay distinct.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int GET_TRACK_INFO_DIALOG_ID = 3;
	/**
	 * Context-menu group ids: onCreateContextMenu adds items under these groups and
	 * onContextItemSelected switches on them, so each value must be unique across all the
	 * MENU_GROUP constants.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	/**
	 * Same file name is sent with the LOAD, EXPAND and SAVE requests, so all three act on one
	 * stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast5491_playlist.json";
	private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int MENU_GROUP_CACHE = 12;
	private static final int MENU_GROUP_CANCEL = 13;
	private static final int MENU_GROUP_DELETE_CACHED = 19;
	private static final int MENU_GROUP_REWIND = 18;
	/**
	 * Folder handed to PlaylistBuilder both when onCreate builds a fresh playlist and when
	 * expandPlaylist builds its request.
	 */
	private static final String PLAYLIST_FOLDER = "Podcast5491/podcast_playlist_271088_86290_5491";
    /**
     * Maximum playlist age for the LOAD request, in milliseconds: 86,400,000 ms is 24 hours;
     * onCreate swaps in 0 when track info was open.
     */
    private static final long STALE_PERIOD = 86400000L;

    /**
     * Added to every adapter position before indexing the playlist; nothing in this class changes
     * it, so positions map one to one.
     */
    private int listOffset;
    /**
     * Set when a refresh indicator is wanted before the refresh menu item exists;
     * onCreateOptionsMenu replays it, and it is saved as StartProgressWhenActionReady.
     */
    private boolean refreshPending;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and set back to null when that item
     * is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; it is true only when a saved
     * playlist exists.
     */
    private boolean needRefreshAction;
    /**
     * True when a saved playlist file exists; it gates saving in onStop and
     * SessionTracker.markRestarted in onRestart.
     */
    private boolean playlistExpandable;
	private boolean configChanging;
	/**
	 * List scroll state restored by onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Last title passed to setTrackTitle, kept even when the view is missing so
	 * onSaveInstanceState can carry it.
	 */
	private String statusText;
	private TextView trackTitleView;
	SeekBar progressSeekBar;
	TextView currentTimeView;
	private ImageView albumArtView;
	/**
	 * One reused Toast, so repeat-mode messages replace each other's text instead of stacking.
	 */
	private Toast toast = null;
	/**
	 * Flags that gate the ringtone, notification, alarm and share groups in onContextItemSelected;
	 * shareActionEnabled chooses between a ShareActionProvider and removing the share menu item.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	boolean currentTimeHidden = false;
	
	/**
	 * Playlist shown by the adapter and handed to the audio service; it may be null, so most
	 * callers test it.
	 */
	Playlist playlist;
	/**
	 * Set through audioServiceConnection; serviceBinding marks a bind request in flight so
	 * bindAudioService and playTrack don't bind twice, and onStop clears both flags after
	 * unbinding.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * The cache service and its bind flags follow the same pattern as the audio service fields
	 * above, through audioCacheConnection.
	 */
	AudioCacheService audioCache;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	
	private Podcast5491AudioServiceReceiver audioServiceReceiver;
	private Podcast5491AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast5491SetRingtoneReceiver ringtoneReceiver;
	private Podcast5491PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created on the main thread with the activity, so runnables posted from onPrepareDialog run
	 * on the UI thread after that method returns.
	 */
	private final Handler uiHandler = new Handler();
	private ServiceConnection audioServiceConnection = new Podcast5491AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	private PeriodicTask currentTimeBlinker = new PeriodicTask(new VisibilityBlinker(this));
	Runnable progressUpdater = new ProgressUpdater(this);
	/**
	 * Track-info text shown by the TRACK_INFO dialog; it is saved in onSaveInstanceState and read
	 * back in onCreate, so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while a track-info request is pending; it is saved as GettingTrackInfo, and
	 * onCreate uses it to shorten the playlist max age.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task, cancelled in onDestroy and cleared when opening an asset fails.
	 */
	Cancelable trackInfoTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the description; it is captured only while the dialog shows and reapplied
	 * by ScrollToRunnable.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Replaced in onStart from PodcastPreferences on each start.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	CacheStore pendingPlaylistTask;
	/**
	 * Kept so onStop can cancel the cache status task.
	 */
	CacheStatusTask cacheTask;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it from ActionBarHelper.
	 */
	int themeId = -1;
	
	/**
	 * Builds share text as "<listening_to> title (album, artist, date) uri", dropping empty parts;
	 * for example, title "Ep1", album "A", artist "B" and no date give "<listening_to> Ep1 (A, B)
	 * <uri>". A null item, or one with neither title nor URI, gives "".
	 */
	private String getListeningText(AudioItem item)
	{
		String result = "";
		
		if (item != null)
		{
			String listeningToText = getString(R.string.listening_to);
			
			String title = item.getTitle();

			if (title != null && title.length() > 0)
			{
				result = listeningToText + " " + title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				
				// Only the present parts go in the parentheses, joined by ", ", and the
				// parentheses are skipped when all three are empty.
				if (hasAlbum || hasArtist || hasDate)
				{
					result += " (";
					
					if (hasAlbum)
					{
						result += album;
						
						if (hasArtist) result += ", " + artist;
						// The raw date string is parsed to milliseconds and shown as an
						// abbreviated date, not as stored.
						if (hasDate) result += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); 
					}
					else if (hasArtist)
					{
						result += artist;
						
						if (hasDate) result += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); 
					}
					else if (hasDate)
					{
						result += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); 
					}
					
					result += ")";
				}
				
				// The URI is appended after the title block, so shared text carries both the name
				// and the address.
				if (result.length() > 0) result += " ";
				result += item.getUri();
				
			}
			else
			{
				// Without a title the text is just the listening prefix and the URI, or stays ""
				// when the URI is empty too.
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0)
				{
					result = listeningToText + " " + item.getUri();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Asks SetRingtoneService to install a track as a ringtone, notification or alarm sound; the
	 * outcome arrives later through ringtoneReceiver. Several checks run first, each ending in a
	 * toast: external storage must be mounted, a playlist and an item at the index must exist, the
	 * item must not be a live stream, and a ringtone needs phone hardware. ringtoneType must be
	 * one of the three RingtoneManager types, or getSoundTypeName throws IllegalArgumentException
	 * when building a message.
	 */
	private void setAsSound(int trackIndex, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.hasIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null)
				{
					StreamInfo streamInfo = item.getStreamInfo();
					
					if (streamInfo.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						// a ringtone can't be set on a device without phone hardware
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// When no TelephonyManager is available the device is treated as having a
						// phone, so the request goes ahead.
						boolean hasPhone = telephonyManager != null ? telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
						
						if (!hasPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The item, its playlist folder and the sound type travel as extras;
							// the service does the copying and broadcasts RINGTONE_SET or ERROR.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev86290.app271088.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev86290.app271088.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev86290.app271088.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The first call creates a PlaylistAdapter; later calls point the existing adapter at the
	 * current playlist and cache, so playlist swaps reuse the same list. A null audioCache is not
	 * pushed to an existing adapter, which keeps whatever status source it had. The scroll
	 * position saved by savePlaybackState is then reapplied.
	 */
	void setupListAdapter(ListView list)
	{
		if (list != null)
		{
			if (this.getListAdapter() == null)
			{
				this.setListAdapter(new PlaylistAdapter(this, playlist, audioCache));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCache != null) adapter.setStatusSource(audioCache);
				}
			}
			
			// getPreferences names a file private to this activity, the same one savePlaybackState
			// writes, so listIndex and listTop round-trip.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

                // Index and pixel offset together restore a part-scrolled row; for example, 12 and
                // -30 put row 12 at the top, shifted up by 30 px.
                getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	/**
	 * Applies the repeat mode to the service and the playlist, stores it by enum name, and shows
	 * modeMessage in the shared toast. The options menu passes null, so it changes the mode
	 * without a toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String modeMessage)
	{
		if (audioService != null) audioService.setRepeatMode(newMode);
		if (playlist != null) 
		{
			playlist.setRepeatMode(newMode);
		}
		
		// This is a named preferences file, not the activity's own, so the REPEAT_MODE key is
		// separate from the list position keys.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app271088.SoundBoardActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				// commit writes synchronously, so the mode is on disk before the toast appears.
				editor.commit();
			}
		}
		
		if (modeMessage != null && modeMessage.length() > 0)
		{
			if (modeMessage != null && modeMessage.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
		
				if (toast != null)
				{
					toast.setText(modeMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist.
	 */
	private void setShuffleMode(ShuffleMode newMode)
	{
		// Shuffle mode is not persisted, unlike repeat mode; currentShuffleMode reads it back from
		// the playlist first.
		if (audioService != null) audioService.setShuffleMode(newMode);
		if (playlist != null) playlist.setShuffleMode(newMode);
	}

	/**
	 * Shows the service's track title on the player bar.
	 */
	void updateServiceState()
	{
		if (audioService != null) setTrackTitle(audioService.getTrackTitle());
	}

	/**
	 * Redraws the rows, whose markers and status follow the service.
	 */
	void refreshPlaybackControls()
	{
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	/**
	 * Caches the title view lookup; playTrack and onStop set trackTitleView back to null so the
	 * next call finds the view again.
	 */
	void setTrackTitle(String title)
	{
		statusText = title;
		
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	// true if the cache holds a local file for the given URI
	boolean isCachedFileAvailable(String uri)
	{
		// A null or empty URI returns false without asking the cache; otherwise the cache supplies
		// the path and the file's presence on disk decides.
		return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getCachedFilePath(uri)).exists();
	}

	/**
	 * Plays the row at trackIndex: it marks the row current, gives the service the playlist, and
	 * sends the play action with the index and any stored resume position. The item is read from
	 * the adapter, so trackIndex is an adapter position. When the service is not yet bound, the
	 * same intent is used to bind it.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(true);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", trackIndex);
			
			if (audioCache != null)
			{
				// The cache keeps a resume position per URI; negative values mean none, so SEEK_TO
				// is only sent for 0 or more.
				int seekPos = audioCache.getInt(item.getUri());
				if (seekPos >= 0) intent.putExtra("com.mivorio.dev86290.app271088.extra.SEEK_TO", seekPos);
			}
			
			startService(intent);
			// Forces setTrackTitle to look the view up again after playback starts.
			trackTitleView = null;

			if (!serviceBound)
			{
				// Marked before bindService so bindAudioService won't issue a second bind while
				// this one connects.
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

    /**
     * Hands a newly arrived playlist to the service while trying to keep the service on its
     * current track. If the service holds a list that is neither this activity's playlist nor the
     * same as newPlaylist, it is left alone. When remapping, the old list's current index is used
     * if it still points at the service's current item. Otherwise the item is searched in
     * newPlaylist, first by item and then by URI. For example, the service item found at 7 makes 7
     * current in newPlaylist. If neither search finds it, the index is -1 and is applied only if
     * hasIndex accepts it.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				// Clears the static selection before any comparison, so it happens even on the
				// early return below.
				Playlist.clearSelection();
			    
				// When the service already holds this activity's playlist, no index remapping is
				// done and only the shuffle mode is copied.
				if (!oldPlaylist.isEqualTo(playlist))
				{
					if (!oldPlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					
					int oldTrackIndex = oldPlaylist.getCurrentIndex();
					
					if (oldTrackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(oldTrackIndex), audioService.getCurrentItem())) // old index doesn't point at the service's current item
					{
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null)
						{
							oldTrackIndex = newPlaylist.indexOf(currentItem);
							if (oldTrackIndex == -1) oldTrackIndex = newPlaylist.indexOf(currentItem.getUri());
						}
						else
						{
							oldTrackIndex = -1;
						}
					}
					
					if (newPlaylist.hasIndex(oldTrackIndex)) newPlaylist.setCurrentIndex(oldTrackIndex);
				}
				
				// newPlaylist takes the service's shuffle mode so switching lists doesn't change
				// the order of play.
				newPlaylist.setShuffleMode(audioService.getShuffleMode());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType)
    {
    	String result = "";
    	switch (ringtoneType)
    	{
    		case RingtoneManager.TYPE_RINGTONE:
    			result = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			result = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			result = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	
    	return result;
    }

	/**
	 * Builds a template playlist and asks the playlist manager service to expand it from the
	 * bundled track resource arrays, then save it to PLAYLIST_FILENAME. The refresh indicator
	 * stays up until the activity hides it. If the builder returns null, a toast is shown and the
	 * list is rebound to the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.EXPAND", null, this, Podcast5491_PlaylistManager.class);
		
		// Uses the current shuffle mode but always turns repeat off, so repeat is reset on the
		// expanded list.
		Playlist newList = new PlaylistBuilder(this)
			.setFolder(PLAYLIST_FOLDER)
			.setTrigger(TriggerMode.MANUAL)
			.setShuffleMode(currentShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setItemClassName("com.mivorio.dev86290.app271088.Podcast5491_Episode")
			.build();
		
		if (newList != null)
		{
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST", newList);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast5491_track_files);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast5491_track_titles);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast5491_track_descriptions);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast5491_track_types);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshIndicator();
		}
		else
		{
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	/**
	 * Order of preference: the playlist's mode, then the service default, then SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode currentShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		
		if (shuffleMode == null)
		{
			if (playlist != null) shuffleMode = playlist.getShuffleMode();
			else  if (audioService != null) shuffleMode = audioService.getDefaultShuffleMode();
			else shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset for setupListAdapter, plus the player
	 * state and current track when a playlist exists.
	 */
	private void savePlaybackState()
	{
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // Child 0 is the first visible row; with an empty list there is no child and the offset is
        // 0.
        int listTop = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null)
		{
			android.content.SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	void showCurrentTime(String time)
	{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(time);
    }

	final boolean isPlaylistActive()
	{
		// True only when the service is playing from this same playlist; prev and next use it to
		// choose between service commands and moving the local selection.
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Picks the share text in this order: the service's current title and URI while it is active,
	 * then the playlist's current item, then a "<listening_to> <theme name>" fallback. A title
	 * equal to the no_track placeholder is left out; for example, that title with item URI "u"
	 * gives just "u".
	 */
	private Intent createShareIntent()
	{
		String listeningText = "";
        
        if (audioService != null && audioService.isActive())
		{
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				listeningText += getString(R.string.listening_to) + " " + title;
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (listeningText.length() > 0) listeningText += " ";
				listeningText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			listeningText = getListeningText(item);
		}
		
		if (listeningText.length() == 0)
		{
			String title = ActionBarHelper.getThemeName(this, themeId);
			listeningText = getString(R.string.listening_to) + " " + title;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

		return shareIntent;
	}
	
	/**
	 * Without a menu item yet, the request is stored in refreshPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshIndicator()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	final void hideRefreshIndicator()
	{
		// Clearing refreshPending as well keeps onCreateOptionsMenu from showing the indicator
		// again.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	void startCacheTask()
	{
		// The task reference is kept so onStop can cancel it.
		cacheTask = new CacheStatusTask(this);
		if (cacheTask != null)
		{
			cacheTask.execute();
		}
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		// Recorded before the default handling, which may finish the activity.
		SessionTracker.recordBack(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
		{
			if (v != null)
			{
				switch (v.getId())
				{
					case R.id.play:
						if (audioService != null)
						{
							// The play button always hands over this playlist first, so the
							// service plays from this list even if it held another.
							audioService.setPlaylist(playlist);
							audioService.prepare();
							
							Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
							// Starts at the playlist's current track, or index 0 when there is no
							// playlist.
							intent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
							// The same player type value is sent by bindAudioService and the
							// cache receiver; keep them equal.
							intent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);
							startService(intent);
							Analytics.trackEvent("Podcast", "Play", "Podcast5491");
						}
						break;
						
					case R.id.pause:
						if (audioService != null)
						{
							startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
						}
						break;
						
					case R.id.stop:
						if (audioService != null)
						{
							startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
						}
						break;
						
					case R.id.prev:
						// When the service isn't playing this list, prev only moves the local
						// selection and redraws the rows; nothing starts playing.
						if (isPlaylistActive())
						{
							startService(new Intent(audioService.getPreviousAction(), null, this, AudioService.class));
						}
						else if (playlist != null)
						{
							playlist.skipPrevious();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(Podcast5491.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						break;
						
					case R.id.next:
						if (isPlaylistActive())
						{
							startService(new Intent(audioService.getNextAction(), null, this, AudioService.class));
						}
						else if (playlist != null)
						{
							playlist.advance(AdvanceMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(Podcast5491.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						break;
						
					// Toggles between only the two modes; any mode other than SEQUENTIAL becomes
					// SEQUENTIAL.
					case R.id.indicator_shuffle_box:
						if (currentShuffleMode() == ShuffleMode.SEQUENTIAL)
						{
							setShuffleMode(ShuffleMode.SHUFFLE);
						}
						else
						{
							setShuffleMode(ShuffleMode.SEQUENTIAL);
						}
						break;
						
					case R.id.indicator_repeat_box:
						// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, treating a missing playlist
						// as OFF, so the first tap then gives ONE_TRACK.
						RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
						switch (repeatMode)
						{
							case OFF:
								setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
								break;
								
							case ONE_TRACK:
								setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
								break;
								
							case ALL_TRACKS:
								setRepeatMode(RepeatMode.OFF, "Repeat is off.");
								break;
						}
						break;
				}
			}
		}
	
	/**
	 * Runs the chosen context action on the row whose adapter position onCreateContextMenu stored
	 * as the item id. An id of -1 is handed to super unchanged, and unknown groups return super's
	 * result without marking the item handled. Every other group returns true even when its guards
	 * let it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		
		int position = item.getItemId();

		if (position != -1)
		{
			// Converts the stored adapter position to a playlist index.
			position = listOffset + position;
			
			switch (item.getGroupId())
			{
				case MENU_GROUP_RINGTONE:
					if (ringtoneMenuEnabled) setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
					
				case MENU_GROUP_NOTIFICATION:
					if (notificationMenuEnabled) setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
					
				case MENU_GROUP_ALARM:
					if (alarmMenuEnabled) setAsSound(position, RingtoneManager.TYPE_ALARM);
					break;
					
				case MENU_GROUP_SHARE:
					if (shareMenuEnabled)
					{
						Intent shareIntent = null;
						
						if (playlist != null)
						{
							AudioItem sharedItem = playlist.getItem(position);
							if (sharedItem != null)
							{
								// build text to share
								String listeningText = getListeningText(sharedItem);
								if (listeningText.length() == 0)
								{
									String title = ActionBarHelper.getThemeName(this, themeId);
									listeningText = getString(R.string.listening_to) + " " + title;
								}
								
								// share the list item
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					            shareIntent.setType("text/plain");
					            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
				            }
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
					
				case MENU_GROUP_TRACK_INFO:
					if (playlist != null)
					{
						AudioItem infoItem = playlist.getItem(position);
						if (infoItem != null)
						{
							// Stored before showDialog, because onPrepareDialog reads
							// trackInfoItem to start the fetch.
							trackInfoItem = infoItem;
							showDialog(GET_TRACK_INFO_DIALOG_ID);
						}
					}
					break;
					
				case MENU_GROUP_CACHE_AND_PLAY:
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						// Only downloadable, non-live items can be cached; a live stream has no
						// file to fetch.
						if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getStreamInfo().isLive())
						{
							boolean playNow = true;
							
							if (audioCache != null)
							{
								// With the cache bound it is called directly; otherwise a DOWNLOAD
								// intent starts the service with the URI and the autoplay flag.
								audioCache.download(cacheItem.getUri(), false, playNow);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", cacheItem.getUri());
								intent.putExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", playNow);
								startService(intent);
							}
							
							Analytics.trackEvent("Podcast", "Play", "Podcast5491");
						}
					}
					break;
					
				case MENU_GROUP_CACHE:
					if (playlist != null)
					{
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getStreamInfo().isLive())
						{
							boolean playNow = false;
							
							if (audioCache != null)
							{
								audioCache.download(cacheItem.getUri(), false, playNow);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", cacheItem.getUri());
								intent.putExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", playNow);
								startService(intent);
							}
						}
					}
					break;
					
				case MENU_GROUP_CANCEL:
					// Cancelling needs the bound cache; there is no intent fallback as for
					// download and delete.
					if (playlist != null && audioCache != null)
					{
						AudioItem cancelItem = playlist.getItem(position);
						if (cancelItem != null)
						{
							audioCache.cancelDownload(cancelItem.getUri());
						}
					}
					break;
					
				case MENU_GROUP_DELETE_CACHED:
					if (playlist != null)
					{
						AudioItem deleteItem = playlist.getItem(position);
						if (deleteItem != null)
						{
							if (audioCache != null)
							{
								audioCache.deleteFile(deleteItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", deleteItem.getUri());
								startService(intent);
							}
						}
					}
					break;
					
				case MENU_GROUP_REWIND:
					if (audioService != null && playlist != null)
					{
						// Only the row the service is currently on can be rewound live; other rows
						// just get their stored position reset to 0.
						boolean canControl = playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrent(position);
								
						boolean changed = false;
						
						if (canControl)
						{
							audioService.prepare();
							audioService.setAutoPlay(true);
							audioService.seekTo(0);
							// The stored position is reset too, so a later playTrack doesn't send
							// the old SEEK_TO.
							if (audioCache != null) audioCache.putInt(playlist.getFileName(position), 0);
							changed = true;
						}
						else
						{
							if (audioCache != null) 
							{
								audioCache.putInt(playlist.getFileName(position), 0);
								changed = true;
							}
						}
						
						// Rows are redrawn only when something changed, so their position markers
						// follow the reset.
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
					
				case MENU_GROUP_STREAM:
					// Stream and play both go through playTrack; the cache decides whether a local
					// file exists.
					playTrack(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast5491");
					break;
					
				case MENU_GROUP_PLAY:
					playTrack(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast5491");
					break;
					
				case MENU_GROUP_PAUSE:
					if (audioService != null && playlist != null)
					{
						// Pause and stop act only when the service holds this playlist and this
						// row is current, so other rows can't stop the track that is playing.
						boolean canControl = playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrent(position);
						if (canControl)
						{
							audioService.prepare();
							audioService.setAutoPlay(true);
							startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
						}
					}
					break;
					
				case MENU_GROUP_STOP:
					if (audioService != null && playlist != null)
					{
						boolean canControl = playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrent(position);
						if (canControl)
						{
							audioService.prepare();
							audioService.setAutoPlay(true);
							startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
						}
					}
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
			
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the layout and list come first, then the saved track-info state, then the
		// playlist source is chosen from that state.
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.audio_list);
		
        // initialize analytics
    	Analytics.initTracking(this);
    	
		// Resolved only while still -1.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        
	    final ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setHomeEnabled(bar, false);
	        ActionBarHelper.setBarColor(bar, themeId);
		}
		
		ListView list = this.getListView();
		// The list view raises context menus, which onCreateContextMenu fills per row.
		this.registerForContextMenu(list);
		
		View frostWindow = findViewById(R.id.background_frosting);
		if (frostWindow != null)
		{
			frostWindow.setBackgroundColor(0x7F333333);
		}

		boolean shouldShowProgress = false;
	    if (savedInstanceState != null)
		{
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	
    		trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	// True when a track-info fetch was pending or its dialog was showing; it shortens the
	    	// playlist max age below.
	    	shouldShowProgress = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the restored title back in the player bar before any service broadcast arrives.
			if (statusText != null) setTrackTitle(statusText);
	    	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

	    // While the manager is already loading, no new request is sent; its broadcast will deliver
	    // the playlist.
	    if (!Podcast5491_PlaylistManager.isLoading(this))
		{
            // Recomputed here, overriding the restored value, since the saved file may have
            // appeared or gone.
            playlistExpandable = Playlist.hasSavedPlaylist(this);
            if (playlistExpandable)
            {
                needRefreshAction = true;

				long stalePeriod = STALE_PERIOD;
				// A max age of 0 replaces 24 hours when track info was showing or being fetched.
				if (showingTrackInfo || shouldShowProgress) stalePeriod = 0;
	    		Intent intent = new Intent("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.LOAD", null, this, Podcast5491_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.MAX_AGE_MILLISECS", stalePeriod);
	    		startService(intent);
            }
            else
            {
		    	// Without a saved file, a playlist is built directly and the list is bound at
		    	// once.
		    	playlist = new PlaylistBuilder(this)
		    		.setFolder(PLAYLIST_FOLDER)
		    		.setContext(this)
		    		.setTrigger(TriggerMode.MANUAL)
		    		.setShuffleMode(currentShuffleMode())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setItemClassName("com.mivorio.dev86290.app271088.Podcast5491_Episode")
		    		.build();
		    	
		    	setupListAdapter(list);
            }
	    }
	    else
		{
			// only query the saved playlist state on a fresh start
			if (savedInstanceState == null)
			{
				// After recreation the restored flags are kept; only a fresh start asks whether a
				// saved playlist exists.
				needRefreshAction = playlistExpandable = Playlist.hasSavedPlaylist(this);
			}

			if (Podcast5491_PlaylistManager.isExpanding(this))
			{
				// Restarts the spinner for an expansion still running from before; refreshPending
				// holds it until the menu exists.
				showRefreshIndicator();
			}
        }

	    // Volume keys adjust the music stream while this screen is shown.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SessionTracker.attachBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);
    }

	/**
	 * Builds the row's context menu. Items use info.position as their id, while listPosition adds
	 * listOffset for playlist lookups. When the cache is unbound, only Track info and Share are
	 * offered. An item that is downloadable, not custom and not cached gets download, cancel,
	 * stream and control entries. Any other item gets play, pause, stop, rewind and delete
	 * entries. For example, an idle uncached episode gets "download and play", "download" and
	 * "stream", then rewind if a position above 0 is stored, then Track info and Share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    int listPosition = listOffset + info.position;
	    
	    if (playlist != null && playlist.hasIndex(listPosition))
	    {
	    	AudioItem selectedItem = playlist.getItem(listPosition);
	    	if (selectedItem != null)
	    	{
	    		menu.setHeaderTitle(selectedItem.getTitle());
	    	}
	    	else
	    	{
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}

			if (audioCache != null)
			{
		    	if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isCustom() && !audioCache.isCached(selectedItem.getUri()))
		    	{
		    		boolean canBeCached = false;
		    		AudioCacheService cache = audioCache;
		    		String uri = selectedItem.getUri();
		        	if (cache != null)
		        	{
		        		CacheState cacheState = cache.getItem(uri);
		        		// Caching is offered only when the item is not already queued,
		        		// downloading, downloaded or playing.
		        		canBeCached = cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING
		        				&& cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
		        	}

		        	if (canBeCached)
		        	{
						if (audioCache != null)
						{
							CacheState state = audioCache.getItem(selectedItem.getUri());
					    	// Download-and-play is hidden while the item is streaming, leaving
					    	// plain download.
					    	if (state != CacheState.STREAMING)
					    	{
					    		menu.add(MENU_GROUP_CACHE_AND_PLAY, info.position, 0, R.string.podcast_context_menu_download_and_play);
					    	}
				    	}
		        		
		    			menu.add(MENU_GROUP_CACHE, info.position, 0, R.string.podcast_context_menu_download);
		        	}

					boolean canCancel = false;
					uri = selectedItem.getUri();
					cache = audioCache;
		        	if (cache != null)
		        	{
		        		// Cancel appears only while a download is actually running, not while
		        		// queued.
		        		canCancel = (cache.getItem(uri) == CacheState.DOWNLOADING);
		        	}
		        	
		        	if (canCancel)
		        	{
						menu.add(MENU_GROUP_CANCEL, info.position, 0, R.string.podcast_context_menu_cancel_download);
		        	}
	
					if (audioCache != null)
					{
		    			boolean canStream = false;
						String streamUri = selectedItem.getUri();
						CacheState streamItemState = audioCache.getItem(streamUri);
			        	// Streaming is offered unless the item is already streaming, downloading,
			        	// downloaded or playing.
			        	canStream = streamItemState != CacheState.STREAMING && streamItemState != CacheState.DOWNLOADING
			        			&& streamItemState != CacheState.DOWNLOADED && streamItemState != CacheState.PLAYING;
			        	
						if (canStream)
						{
							menu.add(MENU_GROUP_STREAM, info.position, 0, R.string.podcast_context_menu_stream);
						}
					}
					
                    // Controls apply only when the service is bound, holds this playlist and this
                    // row is its current track.
                    boolean canControl = audioService != null && playlist.isSameAs(audioService.getPlaylist()) &&
                    		playlist.isCurrent(listPosition);
                    
                    if (canControl && audioService.isPlaying())
                	{
                        menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
                	}

                    // Stop shows while playing or preparing, and rewind shows only once the
                    // service position is past 0.
                    if (canControl && (audioService.isPlaying() || audioService.isPreparing()))
                    {
                        menu.add(MENU_GROUP_STOP, info.position, 0, R.string.podcast_context_menu_stop);

                        if (audioService != null)
                        {
                        	if (audioService.getPosition() > 0)
                        	{
                        		menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        	}
                        }
                    }
					else
					{
                        // For rows not under live control, rewind depends on the stored resume
                        // position instead.
                        if (audioCache.getInt(selectedItem.getUri()) > 0)
                        {
                    		menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
		    	}
		    	else
		    	{
                    boolean canControl = audioService != null && playlist.isSameAs(audioService.getPlaylist()) &&
		    				playlist.isCurrent(listPosition);
                        
                    // This branch reads the playlist's player state rather than asking the
                    // service.
                    PlaybackState state = playlist.getPlayerState();
                    
		    		// Play is offered unless this row is the current one and already playing.
		    		if (!canControl || state != PlaybackState.Playing)
		    		{
		    			menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.podcast_context_menu_play);
		    		}

		    		if (canControl)
		    		{
		    			if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
		    			{
		    				menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.podcast_context_menu_pause);
		    			}
		    			
		    			// Stop is offered in every state except Stopped, including paused.
		    			if (state != PlaybackState.Stopped)
		    			{
		    				menu.add(MENU_GROUP_STOP, info.position, 0, R.string.podcast_context_menu_stop);
		    			}

                        if (audioService != null)
                        {
                        	if (audioService.getPosition() > 0)
                        	{
                        		menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        	}
                        }
		    		}
	        		else
	        		{
                        if (audioCache.getInt(selectedItem.getUri()) > 0)
                        {
                    		menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
	        		}
					
					if (selectedItem != null)
					{
						boolean shouldDelete = false;
						
						if (audioCache != null)
						{
							// Delete is offered only for files the cache reports as cached.
							shouldDelete = audioCache.isCached(selectedItem.getUri());
						}
						
						if (shouldDelete)
						{
							menu.add(MENU_GROUP_DELETE_CACHED, info.position, 0, R.string.podcast_context_menu_delete);
						}
						
					}
		    	}
			}
			
			// Track info is added for every row found in the playlist; Share is added only when
			// shareMenuEnabled.
			menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);

			if (shareMenuEnabled)
			{
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
	    }
	    
	}

	/**
	 * The platform creates each dialog once and reuses it, so only the structure is built here and
	 * the content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case ABOUT_DIALOG_ID:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
				
			case TRACK_INFO_DIALOG_ID:
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new EpisodeCancelListener(this));
					
				dialog = builder.create();
				break;
				
			case GET_TRACK_INFO_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
			    
				progressDialog.setMessage(getString(R.string.getting_track_info));
				// An indeterminate spinner; cancelling it goes to LoadCancelListener.
				progressDialog.setIndeterminate(true);
			    
				progressDialog.setOnCancelListener(new LoadCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        // The share provider gets its intent when the menu is created, so its text reflects the
        // state at that moment.
        if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
        else
        {
        	menu.removeItem(R.id.share);
        }
        
		ActionBarHelper.addThemeItems(inflater, menu);

		// The refresh item is looked up only when wanted; otherwise it is removed and
		// refreshMenuItem set to null so indicator calls only record refreshPending.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (refreshPending)
			{
				showRefreshIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy()
	{
        SessionTracker.markDestroyed(this);
	    
		super.onDestroy();
		
		// Cancels a running track-info fetch so it doesn't deliver results to a destroyed
		// activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		this.audioService = null;

		// The drawables are detached so the view no longer holds the album art images.
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = listOffset + position;
		
		// Opens the episode screen with the index and playlist; CLEAR_TOP closes any activities
		// above an existing instance of that screen.
		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast5491_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			intent.putExtra("PLAYLIST", playlist);
			this.startActivity(intent);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        
		switch (item.getItemId())
		{
			case R.id.stop:
	            if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
				handled = true;
	            break;
	            
			case R.id.preferences:
	        	startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			
			case R.id.refresh:
				// The scroll position is saved first so setupListAdapter can restore it when the
				// expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast5491");
				Analytics.trackInternalEvent("Podcast", "Refresh", null);
				handled = true;
				break;
				
			case R.id.share:
				this.startActivity(createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on:
			{
				setShuffleMode(ShuffleMode.SHUFFLE);
				break;
			}
				
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(ShuffleMode.SEQUENTIAL);
				break;
			}
				
			// The repeat items change the mode only when a playlist exists, and pass no message,
			// so no toast appears.
			case R.id.repeat_mode_off:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) 
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// Same test as the visibility check in onPrepareOptionsMenu; the toast covers a menu
			// that was opened before the state changed.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null)
				{
					boolean serviceHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();
					
					if (serviceHasPlaylist && currentTrack != -1)
					{
						Intent intent = new Intent(this, Podcast5491_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrack);
						intent.putExtra("PLAYLIST", playlist);
						this.startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}

		// Items not handled here go first to the theme items from ActionBarHelper, then to super.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
	protected void onPause()
	{
        SessionTracker.flushSession();
	    SessionTracker.markPaused(this);
		
		super.onPause();
		
		// Saved after each pause so the list position survives both process death and list
		// rebinding.
		savePlaybackState();
		
		configChanging = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
			// Each field shows its heading, line and text when it is non-empty, and hides all
			// three otherwise; only the title always shows, falling back to no_title.
			case TRACK_INFO_DIALOG_ID:
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(getString(R.string.no_title));
						}
					}
					
					View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeaderView != null) artistHeaderView.setVisibility(View.VISIBLE);
						if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeaderView != null) artistHeaderView.setVisibility(View.GONE);
						if (artistLineView != null) artistLineView.setVisibility(View.GONE);
						if (artistTextView != null) artistTextView.setVisibility(View.GONE);
					}
					
					View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeaderView != null) albumHeaderView.setVisibility(View.VISIBLE);
						if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeaderView != null) albumHeaderView.setVisibility(View.GONE);
						if (albumLineView != null) albumLineView.setVisibility(View.GONE);
						if (albumTextView != null) albumTextView.setVisibility(View.GONE);
					}
					
					View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeaderView != null) yearHeaderView.setVisibility(View.VISIBLE);
						if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeaderView != null) yearHeaderView.setVisibility(View.GONE);
						if (yearLineView != null) yearLineView.setVisibility(View.GONE);
						if (yearTextView != null) yearTextView.setVisibility(View.GONE);
					}
					
					View streamHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View streamLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView streamTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (streamHeaderView != null) streamHeaderView.setVisibility(View.VISIBLE);
						if (streamLineView != null) streamLineView.setVisibility(View.VISIBLE);
						if (streamTextView != null)
						{
							streamTextView.setText(trackInfoShoutcast);
							streamTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (streamHeaderView != null) streamHeaderView.setVisibility(View.GONE);
						if (streamLineView != null) streamLineView.setVisibility(View.GONE);
						if (streamTextView != null) streamTextView.setVisibility(View.GONE);
					}
					
					View descHeaderView = trackInfoView.findViewById(R.id.description_heading);
					View descLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descHeaderView != null) descHeaderView.setVisibility(View.VISIBLE);
						if (descLineView != null) descLineView.setVisibility(View.VISIBLE);
						if (descTextView != null)
						{
							descTextView.setText(trackInfoDescription);
							descTextView.setVisibility(View.VISIBLE);
							
							// if restoring state, scroll dialog to previous position
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posting waits until the dialog's views are laid out, since a
								// ScrollView can't scroll before it measures its content.
								scrollView.post(new ScrollToRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (descHeaderView != null) descHeaderView.setVisibility(View.GONE);
						if (descLineView != null) descLineView.setVisibility(View.GONE);
						if (descTextView != null) descTextView.setVisibility(View.GONE);
					}
				}
				break;
				
			// Starts the fetch for trackInfoItem. Live streams go to StreamInfoTask by URI, assets
			// are opened as AssetFileDescriptor for MetadataLoadTask, and other items go to
			// MetadataTask by URI. Each callback receives the item.
			case GET_TRACK_INFO_DIALOG_ID:
				if (trackInfoItem != null)
				{
					if (trackInfoItem.getStreamInfo().isLive())
					{
						AudioItem item = trackInfoItem;
						StreamInfoCallback callback = new StreamInfoCallback(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						AudioItem item = trackInfoItem;
						TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, item);

						// read from the app's assets
						if (item.isAsset())
						{
							MetadataLoadTask localTask = new MetadataLoadTask(callback);
							trackInfoTask = localTask;
							try
							{
								String fileName = item.getUri();
								
								String folderName = playlist.getFolder();
								// A non-empty folder is joined to the name; for example, folder
								// "f" and URI "a.mp3" give "f/a.mp3".
								if (folderName != null && !"".equals(folderName))
								{
									fileName = folderName + "/" + fileName;
								}
								
								AssetFileDescriptor desc = getAssets().openFd(fileName);

								localTask.execute(desc);
							}
							catch (IOException e)
							{
								e.printStackTrace();
								// When the asset can't be opened, the pending state is cleared so
								// the fetch won't be restored, and the error runnable is posted.
								trackInfoTask = null;
								trackInfoItem = null;

								if (uiHandler != null)
								{
									uiHandler.post(new TrackInfoErrorRunnable(Podcast5491.this, item));
								}
							}
						}
						else
						{
							// read from the item's URI
							MetadataTask task = new MetadataTask(callback);
							trackInfoTask = task;
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					if (uiHandler != null)
					{
						// With no item to fetch, a toast is posted and the failure is logged as an
						// internal analytics event.
						uiHandler.post(new UnableInfoToast(this));
					}
					
					Analytics.trackInternalEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
				}
				break;
				
			case ABOUT_DIALOG_ID:
				AboutDialogHelper.refreshAnalyticsNotice(dialog);
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean validState = false;
		
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		
		if (gotoItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean serviceHasPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				
				// The go-to-current-track item shows only when the service holds this playlist and
				// it has a current track.
				validState = serviceHasPlaylist && currentTrack != -1;
			}
			
			gotoItem.setVisible(validState);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart()
	{
	    super.onRestart();
	    
	    // The restart is reported only for screens backed by a saved playlist.
	    if (playlistExpandable)
	    {
	    	SessionTracker.markRestarted();
	    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		
		// Stored rather than applied, because onResume applies it and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
    protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes don't jump back to an old scroll position.
			listState = null;
		}
	    
	    SessionTracker.markResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause sets it back to false.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    
        // Also kept in listState, alongside the bundle entry that onRestoreInstanceState reads
        // back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog scroll is captured only while track info is showing; otherwise the earlier
        // value is not written.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollFrame = trackInfoView.findViewById(R.id.scrollview);
            if (scrollFrame != null)
            {
                trackInfoScrollY = scrollFrame.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
	    }
		
		// These keys mirror the ones read in onCreate, so a rename must change both places.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
	    outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers. Each registration is guarded by a null
	 * check, and onStop sets each receiver back to null, so every start/stop pair registers
	 * exactly once. Broadcasts sent while the activity is stopped are not received.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
	    
	    SessionTracker.markStarted();

        ActionBarHelper.applyBarColor(getSupportActionBar(), themeId);
	    
		// Play mode is reread on every start, so preference changes apply after returning from
		// PodcastPreferences.
		playMode = PodcastPreferences.getPlayMode(this);

	    bindAudioService();

        if (!audioCacheBound && !audioCacheBinding)
		{
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev86290.app271088.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, 
					Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast5491AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

        if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app271088.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app271088.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app271088.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app271088.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app271088.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast5491AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

	    if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app271088.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev86290.app271088.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Podcast5491SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Podcast5491PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

        // track page view
		Analytics.trackScreen(this, "Podcast");
	}

	final void bindAudioService()
	{
	    // The flags stop a second bind while one is connected or in flight; the PLAYER_TYPE value
	    // matches the one sent by the play button.
	    if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev86290.app271088.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }
	}
	
	final void savePlaylist()
	{
		// Sends the current playlist to the manager for saving under the shared file name.
		Intent intent = new Intent("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.SAVE", null, this, Podcast5491_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Saving is skipped when no saved playlist is in use, or when the manager is already
		// saving.
		if (playlistExpandable && !Podcast5491_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

        // stop the cache status task
	    if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
	    }

		// disconnect service
	    if (serviceBound || serviceBinding)
	    {
			// Unbinding also covers a bind still in flight, so the connection isn't held while
			// stopped.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
	    }

	    {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
			{
				// The adapter stops reading cache status before the cache service is unbound just
				// below.
				adapter.setStatusSource(null);
			}
	    }
	    
		// detach from audio cache service
		if (audioCacheBound || audioCacheBinding)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// unregister receivers
		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// These view references are dropped so the next lookups find fresh views after restart.
		trackTitleView = null;
		progressSeekBar = null;
		
		// Also clears refreshPending, so a pending indicator is not replayed on return.
		this.hideRefreshIndicator();
		
	 	SessionTracker.markStopped();
 	
	 	Analytics.startActivity(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
}
