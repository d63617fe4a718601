package com.mivorio.dev86290.app271088;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that handles asynchronous background task requests in a service on a
 * separate handler thread for loading, expanding and saving playlists.
 */
public class Podcast5491_PlaylistManager extends IntentService
{
	/**
	 * The current status
	 */
	private volatile LoadState status = LoadState.UNKNOWN;

	/**
	 * The serializer
	 */
	private volatile PlaylistSerializer serializer;

	/**
	 * The playlist builder
	 */
	private volatile PlaylistBuilder builder;

	/**
	 * The flag indicating that the current operation has been cancelled
	 */
	private volatile boolean cancelled;

	/**
	 * Default Constructor - Creates a PlaylistManager
	 */
	public Podcast5491_PlaylistManager()
	{
		// This names the worker thread.
		super("Podcast5491_PlaylistManager");
	}

	/**
	 * Loads a playlist file
	 * @param filename the name of the playlist
	 * @param maxAgeMillis the maximum age of the saved playlist, or 0 for no limit
	 * @return the loaded playlist or null if there was none
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;
		serializer = new PlaylistSerializer();
		if (serializer != null)
		{
			try
			{
				// The time is taken before the file is read, so time spent loading does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				serializer.load(this, filename);
				// A cancelled or failed load returns null without setting a status here. The
				// caller reports the cancellation, or reports the status left from before.
				if (serializer.isCancelled() || serializer.jobStatus == JobStatus.ERROR)
				{
					playlist = null;
				}
				else
				{
					// A negative age, where the saved timestamp is later than now, counts as
					// stale. A maxAgeMillis of 0 or less disables the check. For example, with a
					// one-day limit of 86,400,000 ms, a file saved 90,000,000 ms ago is stale and
					// gives null.
					final long age = now - serializer.timestamp;
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
					{
						setStatus(LoadState.STALE);
						playlist = null;
					}
					else
					{
						playlist = new Playlist(serializer, this);
						setStatus(LoadState.FRESH);
					}
				}
			}
			catch (final FileNotFoundException fnf)
			{
				android.util.Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(LoadState.NOT_FOUND);
			}
			catch (final IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(LoadState.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Saves an unmodified snapshot of the playlist to a file
	 * @param playlist the playlist to save
	 * @param filename the name of the playlist
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		boolean error = false;
		DataOutputStream out = null;
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			// SAVING is set before the serializer field is replaced, so onDestroy will not cancel
			// this write.
			setStatus(LoadState.SAVING);
			serializer = new PlaylistSerializer(playlist);
			if (serializer != null)
			{
				try
				{
					// Open file
					serializer.jobStatus = JobStatus.RUNNING;
					// MODE_PRIVATE replaces any existing file with this name.
					out = new DataOutputStream(new BufferedOutputStream(
					                                                           openFileOutput(filename,
					                                                                             MODE_PRIVATE)));
					serializer.write(out);
					serializer.jobStatus = JobStatus.DONE;
				}
				catch (final IOException ioe)
				{
					serializer.jobStatus = JobStatus.ERROR;
					ioe.printStackTrace();
					error = true;
				}
				finally
				{
					if (out != null)
					{
						try
						{
							// A failure while flushing or closing also counts as a failed save,
							// even when write succeeded.
							try
							{
								out.flush();
							}
							finally
							{
								out.close();
							}
						}
						catch (final IOException ioe)
						{
							ioe.printStackTrace();
							error = true;
						}
					}
				}
			}
		}
		else
		{
			// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
			// touching any file.
			error = true;
		}

		if (!error)
		{
			setStatus(LoadState.SAVED);
			broadcastSaved(filename);
		}
		else
		{
			setStatus(LoadState.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Called when the service is created
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Called when the service is destroyed; interrupts any pending or running work.
	 */
	@Override
	public void onDestroy()
	{
		// If available, interrupt serializer
		if (status != LoadState.SAVING)
		{
			// A save already under way is not marked cancelled, so a write in progress runs to its
			// end when the service is destroyed.
			if (serializer != null)
			{
				// Only pending or running jobs are marked cancelled, so a finished or failed job
				// keeps its status.
				if ((serializer.jobStatus == JobStatus.PENDING)
						    || (serializer.jobStatus == JobStatus.RUNNING))
				{
					serializer.jobStatus = JobStatus.CANCELLED;
				}
			}
		}

		if (builder != null)
		{
			if (builder.isPending() || builder.isRunning())
			{
				builder.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Handles intents for loading, expanding and saving playlists in a thread.
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(LoadState.LOADING);

				final String filename = intent
						.getStringExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = intent
						.getLongExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.MAX_AGE_MILLISECS",
						              DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Any cancellation, including one from an earlier expand's builder that is
					// still held in the field, turns the result into an error broadcast even when
					// a playlist was read.
					if (cancelled || (serializer != null && serializer.isCancelled())
							    || (builder != null && builder.isCancelled()))
					{
						setStatus(LoadState.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						broadcastLoaded(playlist, filename);
					}
					else
					{
						broadcastNotLoaded(filename);
					}
				}
				else
				{
					setStatus(LoadState.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(LoadState.EXPANDING);

				final Playlist playlist = intent
						.getParcelableExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST");
				String playlistId = null;

				Playlist expandedList = null;
				Resources resources = null;
				if (playlist != null)
				{
					playlistId = playlist.getId();
					// These resource IDs default to 0 when missing, and getStringArray rejects 0
					// with Resources.NotFoundException.
					final int filesResId =
							intent.getIntExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId =
							intent.getIntExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId =
							intent.getIntExtra(
									                  "com.mivorio.dev86290.app271088.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									                  0);
					final int trackTypesResId =
							intent.getIntExtra(
									                  "com.mivorio.dev86290.app271088.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									                  0);
					final String filename = intent
							.getStringExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&
							                                   intent.getBooleanExtra(
									                                                         "com.mivorio.dev86290.app271088.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									                                                         false);

					if (cancelled)
					{
						setStatus(LoadState.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else
					{
						if (playlist != null)
						{
							resources = getResources();
							if (resources != null)
							{
								builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
								if (builder != null)
								{
									final String[] files =
											resources.getStringArray(filesResId);
									final String[] titles =
											resources.getStringArray(titlesResId);
									final String[] descriptions =
											resources
													.getStringArray(descriptionsResId);
									final String[] trackTypes =
											resources
													.getStringArray(trackTypesResId);
									expandedList = builder
											               .setTitle(playlist.getTitle())
											               .setCurrentIndex(playlist.getCurrentIndex())
											               .setRepeatMode(playlist.getRepeatMode())
											               .setShuffled(playlist.isShuffled())
											               .addTracks(files, titles, descriptions,
											                         trackTypes).build();
								}
							}
						}
					}

					if ((builder != null) && builder.isCancelled())
					{
						setStatus(LoadState.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedList != null)
					{
						setStatus(LoadState.EXPANDED);
						broadcastExpanded(expandedList, filename);

						// The expanded broadcast goes out before the save starts, so receivers see
						// EXPANDED before SAVED or the save error.
						if (saveAfterExpanding)
							savePlaylist(expandedList, filename);
					}
					else
					{
						setStatus(LoadState.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(LoadState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(LoadState.SAVING);
				final Playlist playlist = intent
						.getParcelableExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST");
				final String filename = intent
						.getStringExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.CANCEL".equals(action))
			{
				// This is handled in onStartCommand();
			}
		}
	}

	/**
	 * Called when a command is started
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.CANCEL".equals(action))
			{
				// This runs on the main thread while onHandleIntent runs on the worker thread, and
				// queued intents only reach onHandleIntent after the current one. The flag
				// therefore has to be set here, and it is volatile so the worker sees it. It is
				// never reset, so every later request on this instance reports cancellation.
				cancelled = true;

				if (serializer != null)
				{
					serializer.jobStatus = JobStatus.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sets the status and stores it in the shared preferences
	 * @param status the new status
	 */
	private void setStatus(final LoadState status)
	{
		this.status = status;
		final SharedPreferences settings =
				getSharedPreferences("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor edit = settings.edit();
			if (edit != null)
			{
				edit.putString("STATUS", status.name());
				// commit writes synchronously, so other components that call getStatus see the new
				// status before the next step runs.
				edit.commit();
			}
		}
	}

	/**
	 * Gets the status
	 * @return the saved status
	 */
	private static LoadState getStatus(final ContextWrapper ctx)
	{
		LoadState status = LoadState.UNKNOWN;
		final SharedPreferences settings =
				ctx.getSharedPreferences("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager", MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// LoadState constant.
			status =
					LoadState.valueOf(settings.getString(
							                                    "STATUS",
							                                    LoadState.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Gets a flag indicating that the playlist is loading
	 * @return the flag indicating the playlist is loading
	 */
	static boolean isLoading(final ContextWrapper ctx)
	{
		final LoadState status = getStatus(ctx);
		// EXPANDING also counts as loading.
		return (status == LoadState.LOADING) || (status == LoadState.EXPANDING);
	}

	/**
	 * Gets a flag indicating that the playlist is expanding
	 * @return the flag indicating the playlist is expanding
	 */
	static boolean isExpanding(final ContextWrapper ctx)
	{
		return getStatus(ctx) == LoadState.EXPANDING;
	}

	/**
	 * Gets a flag indicating that the playlist is saving
	 * @return the flag indicating the playlist is saving
	 */
	static boolean isSaving(final ContextWrapper ctx)
	{
		final LoadState status = getStatus(ctx);
		// EXPANDING also counts as saving, because an expand may save its result.
		return (status == LoadState.SAVING) || (status == LoadState.EXPANDING);
	}

	/**
	 * Broadcast that a playlist was loaded
	 * @param playlist the playlist that was loaded
	 * @param filename the name of the playlist that was loaded
	 */
	private void broadcastLoaded(final Playlist playlist, final String filename)
	{
		if (playlist != null)
		{
			final Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST", playlist);
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);
		}
	}

	/**
	 * Broadcast that a playlist was not loaded
	 * @param filename the name of the playlist that was not loaded
	 */
	private void broadcastNotLoaded(final String filename)
	{
		final Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
		// ERROR_LOADING.
		broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.STATUS", status.name());
		broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}

	/**
	 * Broadcast that a playlist was expanded
	 * @param playlist the playlist that was expanded
	 * @param filename the name of the playlist that was expanded
	 */
	private void broadcastExpanded(final Playlist playlist, final String filename)
	{
		if (playlist != null)
		{
			final Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST", playlist);
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			sendBroadcast(broadcast);
		}
	}

	/**
	 * Broadcast that a playlist was saved
	 * @param filename the name of the playlist that was saved
	 */
	private void broadcastSaved(final String filename)
	{
		final Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}

	/**
	 * Broadcast that an operation on a playlist failed or was cancelled
	 * @param filename the name of the playlist file, or null
	 * @param playlistId the ID of the playlist, or null
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers which operation failed or was cancelled. Filename and
		// playlist ID are added only when known.
		broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			broadcast.putExtra("com.mivorio.dev86290.app271088.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcast);
	}
}
