/*
 * Runs as an Android service that keeps a per-URI record of audio files (state, stored path,
 * cached flag, an integer value) in a CacheStore, and exposes that record through its own
 * CacheStore methods, most of which forward to the cache field and fall back to a fixed default
 * while it is null. Downloading, saving the map and loading the map are each handed to another
 * service through startService. Three nested receivers are registered in onCreate and unregistered
 * in onDestroy; they take those services' reply broadcasts, update the cache and the saving and
 * loading fields, and announce the outcome under this class's own broadcast actions. Switching
 * cache files follows a set order: switchCacheFile records pendingFileName and saves the loaded
 * file, and only the saver's reply starts the load of the pending one. saveCache refuses to run
 * until a LOADED reply has set loadedFileName.
 */
package com.mivorio.dev86290.app271088;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore so a bound client can treat the service like the map it wraps; the
 * forwarding methods read cache at call time, so after a LOADED reply they act on the newly loaded
 * map.
 */
public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Action that only starts the service, since onStartCommand does nothing else for it; the five
     * actions below are the others onStartCommand matches with equals.
     */
    public static final String INTENT_ACTION_START = "com.mivorio.dev86290.app271088.AudioCache.action.START";

    public static final String INTENT_ACTION_DOWNLOAD = "com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD";
    public static final String INTENT_ACTION_SAVE_CACHE = "com.mivorio.dev86290.app271088.AudioCache.action.SAVE_CACHE";
    public static final String INTENT_ACTION_LOAD_CACHE = "com.mivorio.dev86290.app271088.AudioCache.action.LOAD_CACHE";
    public static final String INTENT_ACTION_DELETE = "com.mivorio.dev86290.app271088.AudioCache.action.DELETE";
    public static final String INTENT_ACTION_SET_ITEM = "com.mivorio.dev86290.app271088.AudioCache.action.SET_ITEM";

    /**
     * Actions this service broadcasts, each with CATEGORY_DEFAULT; which extras come with each
     * depends on the broadcast method that sends it.
     */
    public static final String INTENT_BROADCAST_ERROR = "com.mivorio.dev86290.app271088.AudioCache.broadcast.ERROR";
    public static final String INTENT_BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADING";
    public static final String INTENT_BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADED";
    public static final String INTENT_BROADCAST_CANCELLED = "com.mivorio.dev86290.app271088.AudioCache.broadcast.CANCELLED";
    public static final String INTENT_BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev86290.app271088.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String INTENT_BROADCAST_DELETED = "com.mivorio.dev86290.app271088.AudioCache.broadcast.DELETED";
    public static final String INTENT_BROADCAST_STATUS_CHANGE = "com.mivorio.dev86290.app271088.AudioCache.broadcast.STATUS_CHANGE";
    public static final String INTENT_BROADCAST_SAVED = "com.mivorio.dev86290.app271088.AudioCache.broadcast.SAVED";
    public static final String INTENT_BROADCAST_LOADED = "com.mivorio.dev86290.app271088.AudioCache.broadcast.LOADED";

    /**
     * Extra keys shared by incoming commands, outgoing broadcasts and the intents sent to
     * FileDownloader, AudioCacheSaver and AudioCacheLoader; the receivers read the replies back
     * under these same keys.
     */
    public static final String INTENT_EXTRA_TO_PATH = "com.mivorio.dev86290.app271088.extra.TO_PATH";
    public static final String INTENT_EXTRA_FROM_URI = "com.mivorio.dev86290.app271088.extra.FROM_URI";
    public static final String INTENT_EXTRA_STATUS = "com.mivorio.dev86290.app271088.extra.STATUS";
    public static final String INTENT_EXTRA_FILE = "com.mivorio.dev86290.app271088.extra.FILE";
    public static final String INTENT_EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app271088.extra.ERROR_MESSAGE";
    public static final String INTENT_EXTRA_FILENAME = "com.mivorio.dev86290.app271088.extra.FILENAME";
    public static final String INTENT_EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app271088.extra.ACCEPT_HEADER";
    public static final String INTENT_EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app271088.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String INTENT_EXTRA_OVERWRITE = "com.mivorio.dev86290.app271088.extra.OVERWRITE";
    public static final String INTENT_EXTRA_AUTOPLAY = "com.mivorio.dev86290.app271088.extra.AUTOPLAY";
    public static final String INTENT_EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app271088.extra.AUDIO_CACHE";

    /**
     * Used by SAVE_CACHE and LOAD_CACHE when the intent has no filename extra or an empty one.
     */
    private static final String DEFAULT_CACHE_FILE_NAME = "com.mivorio.dev86290.app271088_cache.dat";

    /**
     * Sent as the accept header extra with every download request.
     */
    private static final String DEFAULT_HEADER_ACCEPT = "audio/*";

    /**
     * Set by addListener, which replaces any earlier listener rather than keeping a list.
     */
    CacheListener listener;
    /**
     * Backing store for every forwarding method. It is replaced by the map carried in a LOADED
     * reply and set to null in onDestroy, which is why most readers check it for null.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    /**
     * Each receiver field is created and registered in onCreate and unregistered and nulled in
     * onDestroy; the null checks in onCreate skip creating a receiver that already exists.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * True from the moment saveCache starts a save until the saver replies for savingFileName.
     * saveCache compares against savingFileName to skip a repeat request, and the saver receiver
     * uses it to accept only the matching reply.
     */
    boolean saving;
    String savingFileName;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Same pattern as saving: set by loadCache, cleared by the loader receiver when a reply for
     * loadingFileName arrives.
     */
    boolean loading;
    String loadingFileName;
    /**
     * Empty until a LOADED reply arrives. onDestroy and switchCacheFile save back to this name.
     */
    String loadedFileName = "";
    /**
     * Name of the file to load once the current save finishes. switchCacheFile sets it; the saver
     * receiver's SAVED, CANCELLED and ERROR branches consume it; starting or completing a load of
     * that name clears it. Empty means nothing is waiting.
     */
    String pendingFileName = "";

    /**
     * Only an item already in DOWNLOADING state gets a CANCEL request; QUEUED and other states are
     * left as they are, and a null cache or a null or empty URI does nothing.
     */
    public void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheState state = cache.getItem(fromUri);
            if (state == CacheState.DOWNLOADING) {
                // download in progress (not queued)
                final Intent intent = new Intent("com.mivorio.dev86290.app271088.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra(INTENT_EXTRA_FROM_URI, fromUri);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever storage is mounted and isCached reports true for the URI. An existing
     * file is handed to FileDeleteTask, whose callback receives the URI and path. A missing file
     * only resets the entry.
     */
    public boolean deleteFile(String fromUri) {
        boolean result = false;
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            if (FileUtils.isExternalStorageMounted()) {
                if (cache.isCached(fromUri)) {
                    result = true;
                    String toPath = cache.getString(fromUri);
                    // A null or empty stored path leaves the entry untouched, although the method
                    // still returns true.
                    if (toPath != null && toPath.length() > 0) {
                        File file = new File(toPath);
                        boolean isExistingFile = file.exists();
                        if (isExistingFile) {
                            // The delete runs through FileDeleteTask, and its outcome comes back
                            // through FileDeleteCallback, which holds this service, the URI and
                            // the path.
                            FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteCallback(this, fromUri, toPath));
                            deleteTask.execute(toPath);
                        } else {
                            // file doesn't exist
                            cache.putBoolean(fromUri, false);
                            // The flag and state are reset in that order, and this path sends no
                            // DELETED broadcast.
                            cache.putItem(fromUri, CacheState.READY);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * overwrite forces a fetch. When isCached is true and the stored file exists, nothing is
     * fetched: the item goes READY and ALREADY_IN_CACHE is sent with autoPlay passed through.
     * Otherwise, with storage mounted, the item is QUEUED and FileDownloader is started. Returns
     * false for a null cache, a null or empty URI, or unmounted storage when a fetch was needed.
     */
    public boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
        boolean result = false;
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            boolean download = false;
            // Example: with overwrite false, isCached true and the file present, the method
            // returns true at once without contacting FileDownloader. With overwrite true the
            // cache check is skipped and the fetch branch always runs.
            if (overwrite || !cache.isCached(fromUri)) {
                download = true;
            } else {
                String toPath = cache.getString(fromUri);
                // The path comes from the stored string; if the file was removed outside this
                // service, exists() is false and the item is fetched again.
                File file = new File(toPath);
                boolean isExistingFile = file.exists();
                if (isExistingFile) {
                    cache.putItem(fromUri, CacheState.READY);
                    final Intent intent = new Intent();
                    intent.setAction(INTENT_BROADCAST_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(INTENT_EXTRA_FROM_URI, fromUri);
                    intent.putExtra(INTENT_EXTRA_TO_PATH, toPath);
                    intent.putExtra(INTENT_EXTRA_AUTOPLAY, autoPlay);
                    sendBroadcast(intent);
                    result = true;
                } else {
                    download = true;
                }
            }
            if (download) {
                if (FileUtils.isExternalStorageMounted()) {
                    // QUEUED is set before the request is sent. FileDownloader's DOWNLOADING reply
                    // later moves the item to DOWNLOADING, the only state cancelDownload acts on.
                    cache.putItem(fromUri, CacheState.QUEUED);

                    File cacheDir = new File(cache.getCacheFolder());
                    // mkdirs creates the cache folder and any missing parents; its boolean result
                    // is ignored.
                    cacheDir.mkdirs();
                    // The target path comes from getUrl and is stored as the item's string before
                    // the intent reads it back through getString.
                    String toPath = cache.getUrl(fromUri);
                    cache.putString(fromUri, toPath);

                    final Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra(INTENT_EXTRA_FROM_URI, fromUri);
                    intent.putExtra(INTENT_EXTRA_TO_PATH, cache.getString(fromUri));
                    intent.putExtra(INTENT_EXTRA_ACCEPT_HEADER, DEFAULT_HEADER_ACCEPT);
                    intent.putExtra(INTENT_EXTRA_AUTOPLAY, autoPlay);
                    // The overwrite extra sent to FileDownloader is always false, even when this
                    // call had overwrite true; the caller's flag only decides whether a fetch
                    // happens.
                    intent.putExtra(INTENT_EXTRA_OVERWRITE, false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra(INTENT_EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
                    startService(intent);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new AudioBinder wrapping this service.
        return new AudioBinder(this);
    }

    /**
     * Replaces a null or EMPTY cache with a fresh map, attaches a ServiceCacheListener to it, and
     * then builds and registers the three reply receivers, each filtering its own service's
     * actions under CATEGORY_DEFAULT. The saving and loading fields are reset only when their
     * receiver is newly created.
     */
    @Override
    public void onCreate() {
        // cache starts as a new map from its field initializer, so this branch is skipped on a
        // first creation.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.addListener(new ServiceCacheListener(this));
        if (downloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADING");
            downloaderIntentFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderIntentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverIntentFilter);
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * The receivers are unregistered first, so no reply can change state after that. A save of
     * loadedFileName is then requested while cache is still set, and only afterwards is the
     * listener detached and the cache dropped. saveCache returns early if no load ever completed.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {

            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        saveCache(loadedFileName);
        if (cache != null) {
            // Runs before cache is nulled, since the null check would skip it afterwards.
            cache.addListener(null);
        }
        cache = null;
    }

    /**
     * Dispatches on the action string. START and SET_ITEM do nothing beyond starting the service,
     * and unmatched actions are ignored. START_NOT_STICKY means the system does not recreate the
     * service to redeliver a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(INTENT_ACTION_START)) {
            // nothing to do
        } else if (action.equals(INTENT_ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                filename = DEFAULT_CACHE_FILE_NAME;
            }
            saveCache(filename);
        } else if (action.equals(INTENT_ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                filename = DEFAULT_CACHE_FILE_NAME;
            }
            loadCache(filename);
        } else if (action.equals(INTENT_ACTION_SET_ITEM)) {
            // nothing to do
        } else if (action.equals(INTENT_ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra(INTENT_EXTRA_FROM_URI);
            // Both booleans default to false when their extras are absent.
            boolean overwrite = intent.getBooleanExtra(INTENT_EXTRA_OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(INTENT_EXTRA_AUTOPLAY, false);
            download(fromUri, overwrite, autoPlay);
        } else if (action.equals(INTENT_ACTION_DELETE)) {
            String fromUri = intent.getStringExtra(INTENT_EXTRA_FROM_URI);
            // The boolean result of deleteFile is discarded here.
            deleteFile(fromUri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public final void addListener(CacheListener listener) {
        // The listener is kept on the service and not passed on to cache.
        this.listener = listener;
    }

    @Override
    public final void putItem(String uri, CacheState state) {
        // This and the other put methods do nothing while cache is null, for example after
        // onDestroy.
        if (cache != null) {
            cache.putItem(uri, state);
        }
    }

    @Override
    public final void putItemWithFlags(String uri, int flags, CacheState state) {
        if (cache != null) {
            cache.putItemWithFlags(uri, flags, state);
        }
    }

    // Records the player position with the state.
    public final void putItem(String uri, int position, CacheState state) {
        // The position is carried in the flags argument of putItemWithFlags.
        putItemWithFlags(uri, position, state);
    }

    @Override
    public final boolean isCached(String uri) {
        // The getters return fixed defaults while cache is null: false, CacheItem.empty(), NONE,
        // an empty string, or -1 for getInt.
        return cache != null ? cache.isCached(uri) : false;
    }

    @Override
    public final CacheItem getCacheItem(String uri) {
        return cache != null ? cache.getCacheItem(uri) : CacheItem.empty();
    }

    @Override
    public final CacheState getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheState.NONE;
    }

    @Override
    public final String getLabel(String uri) {
        return cache != null ? cache.getLabel(uri) : "";
    }

    @Override
    public final String getUrl(String uri) {
        return cache != null ? cache.getUrl(uri) : "";
    }

    @Override
    public final boolean contains(String uri) {
        return cache != null ? cache.contains(uri) : false;
    }

    @Override
    public final void putString(String fromUri, String toPath) {
        if (cache != null) {
            cache.putString(fromUri, toPath);
        }
    }

    @Override
    public final String getString(String uri) {
        return cache != null ? cache.getString(uri) : "";
    }

    @Override
    public final String getCacheFolder() {
        return cache != null ? cache.getCacheFolder() : "";
    }

    // The stored path of the cached file of uri.
    public final String getCachedFilePath(String uri) {
        return getString(uri);
    }

    @Override
    public final void putInt(String uri, int value) {
        if (cache != null) {
            cache.putInt(uri, value);
        }
    }

    @Override
    public final int getInt(String uri) {
        return cache != null ? cache.getInt(uri) : -1;
    }

    @Override
    public final void putBoolean(String uri, boolean value) {
        if (cache != null) {
            cache.putBoolean(uri, value);
        }
    }

    /**
     * The ERROR broadcasts differ only in their extras. This one carries the message and puts the
     * URI under both FILE and FROM_URI; broadcastFileError puts its message under FILE only;
     * broadcastError sends FILE as an empty string.
     */
    final void broadcastErrorMessage(String uri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(INTENT_EXTRA_FILE, uri);
        intent.putExtra(INTENT_EXTRA_FROM_URI, uri);
        sendBroadcast(intent);
    }

    final void broadcastFileError(final String message) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_FILE, message);
        sendBroadcast(intent);
    }

    /**
     * The saver and loader receivers pass a cache file name here, so that name also appears under
     * FROM_URI.
     */
    final void broadcastCancelled(String uri) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_FILENAME, uri);
        intent.putExtra(INTENT_EXTRA_FROM_URI, uri);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_FILE, "");
        sendBroadcast(intent);
    }

    final void broadcastSaved(String uri) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, uri);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String filePath) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_TO_PATH, filePath);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String uri, CacheState state) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent as its enum name, and the URI goes under FILE rather than FROM_URI.
        intent.putExtra(AudioCacheService.INTENT_EXTRA_STATUS, state.name());
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FILE, uri);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String uri, String filePath) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_TO_PATH, filePath);
        sendBroadcast(intent);
    }

    /**
     * autoPlay is the value FileDownloader echoed back in its DOWNLOADED reply, or the caller's
     * value on the ALREADY_IN_CACHE path.
     */
    final void broadcastDownloaded(String uri, String filePath, boolean autoPlay) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_TO_PATH, filePath);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String uri) {
        final Intent intent = new Intent();
        intent.setAction(AudioCacheService.INTENT_BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, uri);
        sendBroadcast(intent);
    }

    /**
     * Sends the whole map to AudioCacheSaver as an extra. Empty names, a null cache, a cache that
     * no load has filled yet (it would write an empty map over the saved one) and a name already
     * being saved are skipped. The cast holds for every value this class and its receivers assign
     * to cache.
     */
    final void saveCache(String name) {
        if (name == null || name.length() == 0) return;
        if (cache == null || loadedFileName.length() == 0) return;
        // Only a repeat of the name already being saved is dropped; a different name starts
        // another save even while saving is true.
        if (!name.equals(savingFileName)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra(INTENT_EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
            intent.putExtra(INTENT_EXTRA_FILENAME, name);
            saving = true;
            savingFileName = name;
            startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for the name unless that name is already loading. Nothing in the
     * cache changes until the loader's LOADED reply swaps in the new map. A different name may
     * start while another load is in flight, and the receiver then accepts only the reply that
     * matches loadingFileName.
     */
    final void loadCache(String name) {
        if (name == null || name.length() == 0) return;
        if (cache == null) return;
        if (!name.equals(loadingFileName)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(INTENT_EXTRA_FILENAME, name);
            loading = true;
            loadingFileName = name;
            startService(intent);
            // Clears pendingFileName once the load it was waiting for has started.
            if (name.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    // Switches to another cache file, saving the currently loaded one first.
    public final void switchCacheFile(String fileName) {
        // Example: with loadedFileName "a.dat", switchCacheFile("b.dat") sets pendingFileName to
        // "b.dat" and saves "a.dat". The saver's SAVED, CANCELLED or ERROR reply for "a.dat" then
        // calls loadCache("b.dat"). When nothing is loaded yet, there is nothing to save, so the
        // load starts at once.
        if (fileName == null || fileName.length() <= 0) return;
        if (loadedFileName == null || loadedFileName.length() == 0) {
            loadCache(fileName);
        } else if (!fileName.equals(loadedFileName)) {
            pendingFileName = fileName;
            saveCache(loadedFileName);
        } else {
            // fileName == loadedFileName
            pendingFileName = "";
        }
    }

    /**
     * Turns FileDownloader replies into cache state and this service's own broadcasts. Each branch
     * acts only on a non-empty URI that the current cache already contains, so replies for URIs
     * absent from the map are dropped.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // DOWNLOADING is tested in its own if, apart from the chain below; the actions are
            // distinct, so at most one branch runs per reply.
            if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    final String toPath = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_TO_PATH);
                    service.cache.putItem(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    final String toPath = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_TO_PATH);
                    // The cached flag is set before the state moves to DOWNLOADED; deleteFile
                    // clears this same flag.
                    service.cache.putBoolean(fromUri, true);
                    service.cache.putItem(fromUri, CacheState.DOWNLOADED);
                    boolean autoPlay = intent.getBooleanExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, false);
                    service.broadcastDownloaded(fromUri, toPath, autoPlay);
                }
            } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    // A cancelled download only updates the state; no CANCELLED broadcast is sent
                    // from here.
                    service.cache.putItem(fromUri, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                    service.cache.putItem(fromUri, CacheState.ERROR);
                    final String errorMessage = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_ERROR_MESSAGE);
                    // A non-empty error message is sent on together with the URI; otherwise a
                    // generic ERROR with an empty FILE extra goes out.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver replies. SAVED, CANCELLED and ERROR each clear the saving fields and
     * then start any pending load, so a switch of cache files goes ahead even when the save
     * failed. Replies whose file name does not match savingFileName are ignored.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                // Matching on savingFileName drops a late reply for a save that a later saveCache
                // call has already replaced.
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    // loadCache clears pendingFileName itself once the load starts; the assignment
                    // after it also clears the field when loadCache returns early.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }

                }
            } else if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                if (filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }

        }
    }

    /**
     * Handles AudioCacheLoader replies for the name in loadingFileName. Only LOADED changes the
     * cache: it records loadedFileName, which lets saveCache run, and replaces the service's map
     * with the one carried in the reply.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.loadedFileName = filename;
                    // From here on, every forwarding method and the download receiver use the
                    // loaded map; the ServiceCacheListener attached in onCreate stays on the
                    // previous map.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE);
                    if (filename.equals(service.pendingFileName)) {
                        service.pendingFileName = "";
                    }
                    // The new map gets a CacheLoadRelay built from this receiver, not the
                    // ServiceCacheListener that onCreate attached.
                    service.cache.addListener(new CacheLoadRelay(this));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                if (filename != null && filename.equals(service.loadingFileName)) {
                    // A cancelled or failed load keeps the previous map and loadedFileName, so
                    // later saves still target the earlier file.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
                if (filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }

        }
    }
}
