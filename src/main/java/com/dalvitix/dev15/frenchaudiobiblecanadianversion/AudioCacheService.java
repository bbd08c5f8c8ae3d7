/*
 * Keeps the app's audio download cache as an Android service that can be both started and bound.
 * It wraps a RingtoneTask map, answers per-URI queries through null-guarded delegates, and hands
 * the slow work to three other services (AudioCacheSaver, AudioCacheLoader and FileDownloader) by
 * intent. Their results come back as broadcasts to the three receivers registered in onCreate, and
 * the service announces its own events through the AudioCache broadcast helpers. The
 * saving/loading flags and the file-name fields are package-visible, and they stop the same save
 * or load from being started twice. switchCache saves the active cache file first and parks the
 * requested name in pendingFileName.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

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
 * Implements RingtoneTask itself, so a caller holding the service sees the same interface as the
 * wrapped map, and most interface methods forward to cache.
 */
public class AudioCacheService extends Service implements RingtoneTask {

    private final Handler handler = new Handler();
    /**
     * Set only through setListener; in onCreate the wrapped map gets its own ServiceCacheListener,
     * not this field.
     */
    CacheListener listener;
    /**
     * Set to true when a save or load service is started; onCreate and onDestroy reset both to
     * false.
     */
    boolean saving, loading;
    private  AudioCacheServiceAudioCacheSaverReceiver saverReceiver;
    private  AudioCacheServiceAudioCacheLoaderReceiver loaderReceiver;
    private  AudioCacheServiceFileDownloaderReceiver downloaderReceiver;
    /**
     * Name of the file that the last save or load was started for. A request for the same name is
     * skipped, so the name must be cleared, as onCreate and onDestroy do, before that file can be
     * handled again.
     */
    String loadingFileName, savingFileName;
    /**
     * cacheFileName is the active cache file, and empty means none. pendingFileName holds the file
     * that switchCache asked for while the active one is saved first.
     */
    String cacheFileName = "", pendingFileName = "";

    /**
     * Starts as a fresh map. onDestroy sets it to null, after which every delegate below returns
     * its default value and every setter does nothing.
     */
    RingtoneTask cache = new AudioCacheMap();

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // The flag overload of registerReceiver exists from API 33 (TIRAMISU) on.
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app; older versions
        // take the plain two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }



    /**
     * Starts AudioCacheSaver with a copy of the map in the intent. It returns without doing
     * anything for an empty name, a null cache, or a name equal to savingFileName, so a second
     * save of the same file is ignored until savingFileName is reset.
     */
    private void saveCache(final String filename)
    {
        if (filename == null || filename.length() <= 0)
        {
            return;
        }

        if (cache == null)
        {
            return;
        }

        if (!filename.equals(savingFileName))
        {
            Intent i = new Intent(this, AudioCacheSaver.class);
            // The cast requires cache to be an AudioCacheMap; any other RingtoneTask here would
            // throw ClassCastException.
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME", filename);
            // The flag and name are recorded before startService, so a call that arrives right
            // after this one already sees the save as running.
            saving = true;
            savingFileName = filename;
            startService(i);
        }
    }

    /**
     * Every query delegate follows this pattern: forward to cache, or return a neutral value
     * (CacheItem.empty(), "", false, CacheState.NONE) once cache is null.
     */
    @Override
    public final CacheItem getItem(String uriString)
    {
        return cache != null ? cache.getItem(uriString) : CacheItem.empty();
    }

    @Override
    public final String getDirectory()
    {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override
    public final void setListener(CacheListener listener)
    {
        this.listener = listener;
    }

    /**
     * The setters forward only while cache exists; after onDestroy they drop updates without any
     * error.
     */
    @Override
    public final void setProgress(String uriString, int progress)
    {
        if (cache != null)
        {
            cache.setProgress(uriString, progress);
        }
    }

    @Override
    public final void setProgressAndStatus(String uriString, int progress, CacheState theStatus)
    {
        if (cache != null)
        {
            cache.setProgressAndStatus(uriString, progress, theStatus);
        }
    }

    @Override
    public final void setStatus(String uriString, CacheState destStatus)
    {
        if (cache != null)
        {
            cache.setStatus(uriString, destStatus);
        }
    }

    @Override
    public final void setPath(String uriString, String relPath)
    {
        if (cache != null)
        {
            cache.setPath(uriString, relPath);
        }
    }


    /**
     * All broadcast helpers build an implicit intent with CATEGORY_DEFAULT and package-prefixed
     * action and extra keys, so listeners must use the same strings in their filters.
     */
    final void broadcastDownloaded(String uriString, String toPath, boolean autoplay)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH", toPath);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * The three ERROR variants share one action and differ only in extras: a message plus a file,
     * a file alone, or an empty FILE for an error not tied to any file.
     */
    final void broadcastErrorMessage(String source, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILE", source);
        sendBroadcast(intent);
    }


    final void broadcastErrorFile(String source)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILE", source);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILE", "");
        sendBroadcast(intent);
    }


    final void broadcastCancelled(String source)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME", source);
        sendBroadcast(intent);
    }


    final void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME", filename);
        sendBroadcast(intent);
    }


    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME", filename);
        sendBroadcast(intent);
    }


    final void broadcastDeleted(String uriString, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }


    /**
     * status.name() throws NullPointerException if status is null, so callers must pass a real
     * CacheState.
     */
    final void broadcastStatusChange(String source, CacheState status)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATUS", status.name());
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILE", source);
        sendBroadcast(intent);
    }


    final void broadcastDownloading(String uriString, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }


    @Override
    public final void setAvailable(String uriString, boolean aval)
    {
        if (cache != null)
        {
            cache.setAvailable(uriString, aval);
        }
    }



    @Override
    public final boolean hasItem(String uriString)
    {
        return cache != null ? cache.hasItem(uriString) : false;
    }


    @Override
    public final boolean isDownloaded(String uriString)
    {
        return cache != null ? cache.isDownloaded(uriString) : false;
    }

    @Override
    public final CacheState getStatus(String uriString)
    {
        return cache != null ? cache.getStatus(uriString) : CacheState.NONE;
    }

    @Override
    public final String getPath(String uriString)
    {
        return cache != null ? cache.getPath(uriString) : "";
    }


    @Override
    public final String getFileName(String uriString)
    {
        return cache != null ? cache.getFileName(uriString) : "";
    }

    @Override
    public final String createPath(String uriString)
    {
        return cache != null ? cache.createPath(uriString) : "";
    }


    /**
     * Returns true when the file is already cached or a download was started. It returns false for
     * a null cache, an empty URI, or no network, and in those cases it changes no status and sends
     * no broadcast.
     */
    public final boolean download(String uriString, boolean overwrite, boolean autoplay)
    {
        if (cache == null || uriString == null || uriString.length() <= 0)
        {
            return false;
        }

        // When overwrite is false, an entry marked as downloaded is still checked on disk before
        // it counts as a hit.
        if (!overwrite && cache.isDownloaded(uriString))
        {
            String s = cache.getPath(uriString);

            File file = new File(s);

            // If the entry says downloaded but the file is gone, control falls through and the
            // file is fetched again.
            if (file.exists())
            {
                cache.setStatus(uriString, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH", s);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }

        if (NetworkUtils.isConnected())
        {
            cache.setStatus(uriString, CacheState.QUEUED);
            // The directory is created before createPath so that the downloader can write there.
            // setPath runs before the intent is built because TO_PATH is read back from the cache;
            // swapping these steps would send the old path.
            File rootDir = new File(cache.getDirectory());
            rootDir.mkdirs();
            String path = cache.createPath(uriString);
            cache.setPath(uriString, path);

            Intent i = new Intent(this, FileDownloader.class);
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TO_PATH", cache.getPath(uriString));
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ACCEPT_HEADER", "audio/*");
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", autoplay);
            i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.OVERWRITE", false);
            ArrayList<String> unacceptables = new ArrayList<>();
            unacceptables.add("text/html"); //no hypertext
            i.putStringArrayListExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);

            startService(i);
            return true;
        }
        return false;
    }



    /**
     * Example: with cacheFileName "a.dat", switchCache("b.dat") sets pendingFileName to "b.dat"
     * and saves "a.dat", and a later switchCache("a.dat") clears the pending name. With
     * cacheFileName empty, the file is loaded right away.
     */
    public final void switchCache(String filename)
    {
        if (filename == null || filename.length() <= 0)
        {
            return;
        }

        if (cacheFileName == null || cacheFileName.length() == 0)
        {
            loadCache(filename);
        }
        else
        {
            if (!filename.equals(cacheFileName))
            {
                pendingFileName = filename;
                saveCache(cacheFileName);
            }
            else
            {
                pendingFileName = "";
            }
        }
    }


    /**
     * Only a DOWNLOADING entry gets a cancel request; any other status returns without action.
     */
    public final void cancelDownload(String uriString)
    {
        if (cache == null || uriString == null || uriString.length() <= 0)
        {
            return;
        }

        CacheState st = cache.getStatus(uriString);

        if (st == CacheState.QUEUED)
        {
        }
        else if (st == CacheState.DOWNLOADING)
        {
            // This is sent to FileDownloader as a start command with the CANCEL action, keyed by
            // the same FROM_URI extra that was used to start the download.
            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", uriString);
            startService(intent);
        }
    }


    /**
     * Acts only on a downloaded entry with a non-empty URI, a live cache and a network connection.
     * In that case it returns true, which means the request was accepted, not that a file was
     * removed.
     */
    public final boolean deleteItem(String uriString)
    {
        if (cache != null && uriString != null && uriString.length() > 0 && NetworkUtils.isConnected() && cache.isDownloaded(uriString))
        {
            String filename = cache.getPath(uriString);

            if (filename != null && filename.length() > 0)
            {
                File file = new File(filename);
                if (file.exists())
                {
                    // An existing file is handed to FileCheckTask, which runs in the background
                    // with a DeleteFinishedListener bound to this URI and path.
                    new FileCheckTask(new DeleteFinishedListener(this, uriString, filename)).execute(filename);
                }
                else
                {
                    // When the file is already missing, the entry is only marked unavailable and
                    // set back to READY.
                    cache.setAvailable(uriString, false);
                    cache.setStatus(uriString, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Mirrors saveCache: it skips an empty name, a null cache, or the name already in
     * loadingFileName, and otherwise marks the load as running and starts AudioCacheLoader.
     */
    final void loadCache(String filename)
    {
             if (filename == null || filename.length() <= 0)
            {
                return;
            }

            if (cache == null)
            {
                return;
            }
            if (!filename.equals(loadingFileName))
            {
                Intent i = new Intent(this, AudioCacheLoader.class);
                i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME", filename);
                loading = true;
                loadingFileName = filename;
                startService(i);

                // If the file being loaded is the one switchCache parked, the pending request
                // counts as done and is cleared.
                String pendingFN = pendingFileName;
                if (pendingFN != null && pendingFN.equals(filename))
                {
                    pendingFileName = "";
                }
            }
    }



    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder that wraps this service instance.
        return new ServiceBinder(this);
    }





    /**
     * Dispatches on the intent action. SAVE_CACHE and LOAD_CACHE fall back to a default file name,
     * while DOWNLOAD and DELETE read the URI from FROM_URI and ignore the boolean result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.START"))
        {
            //do nothing
        }
        else if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                // An extra that is missing or empty means the default cache file, and LOAD_CACHE
                // uses the same default.
                filename = "com.dalvitix.dev15.frenchaudiobiblecanadianversion_cache.dat";
            }
            saveCache(filename);
        }
        else if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                filename = "com.dalvitix.dev15.frenchaudiobiblecanadianversion_cache.dat";
            }
            loadCache(filename);
        }
        else if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD"))
        {
            String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
            download(uriString, intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.OVERWRITE", false), intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false));

        }
        else if (action.equals("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE"))
        {
            String uriString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI");
            deleteItem(uriString);
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, unless
        // intents are still pending.
        return START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }


    @Override
    public void onCreate()
    {
        // The cache is replaced when it is null or the AudioCacheMap.EMPTY sentinel, so the
        // listener below is always attached to a real map.
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only while its field is null, which prevents a
        // second registration of the same kind.
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheServiceFileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheServiceAudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, filter);
                // The save state is cleared together with registration, so no old savingFileName
                // blocks the first save; the loader block does the same for loads.
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheServiceAudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // The receivers are removed before the final save, and clearing savingFileName here lets
        // saveCache(cacheFileName) run even if the same name was saved earlier.
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // This does nothing when cacheFileName is empty.
        saveCache(cacheFileName);

        if (cache != null)
        {
            cache.setListener(null);
        }
        // The listener is detached and the cache reference dropped after the save intent has been
        // built. From here on, all delegates return their defaults.
        cache = null;
    }

    /**
     * One-line aliases follow, each forwarding to a method above. Their names do not always match
     * the target: for example, setStatus(String, int) sets progress, not status.
     */
    public final String getCachePath(String uriString) { return getPath(uriString); }
    public final String getCacheFilePath(String uriString) { return getPath(uriString); }
    public final String getCachedFilePath(String uriString) { return getPath(uriString); }
    public final boolean contains(String uriString) { return hasItem(uriString); }
    public final CacheItem get(String uriString) { return getItem(uriString); }
    public final CacheItem getCacheItem(String uriString) { return getItem(uriString); }
    public final boolean isCached(String uriString) { return isDownloaded(uriString); }
    public final void setState(String uriString, CacheState destStatus) { setStatus(uriString, destStatus); }
    public final void setStatus(String uriString, int progress) { setProgress(uriString, progress); }
    public final void setDownloading(String uriString, boolean aval) { setAvailable(uriString, aval); }
    public final void setCached(String uriString, boolean aval) { setAvailable(uriString, aval); }
    /**
     * removeItem only changes the availability flag through setAvailable; it does not call
     * deleteItem and deletes no file.
     */
    public final void removeItem(String uriString, boolean aval) { setAvailable(uriString, aval); }
    public final void savePosition(String uriString, int progress) { setProgress(uriString, progress); }
    public final void setPlaybackPosition(String uriString, int progress) { setProgress(uriString, progress); }
    public final void setPosition(String uriString, int progress) { setProgress(uriString, progress); }
    /**
     * moveInQueue and enqueue, like savePosition and setPosition, only store the int through
     * setProgress and touch no queue.
     */
    public final void moveInQueue(String uriString, int progress) { setProgress(uriString, progress); }
    public final void enqueue(String uriString, int progress) { setProgress(uriString, progress); }
    public final boolean delete(String uriString) { return deleteItem(uriString); }
    public final boolean deleteCached(String uriString) { return deleteItem(uriString); }
    public final boolean deleteCachedFile(String uriString) { return deleteItem(uriString); }
    public final boolean deleteDownload(String uriString) { return deleteItem(uriString); }
    /**
     * setQueued, startDownload and startCaching all run the full download method, including the
     * cache hit check and the network check.
     */
    public final boolean setQueued(String uriString, boolean overwrite, boolean autoplay) { return download(uriString, overwrite, autoplay); }
    public final boolean startDownload(String uriString, boolean overwrite, boolean autoplay) { return download(uriString, overwrite, autoplay); }
    public final boolean startCaching(String uriString, boolean overwrite, boolean autoplay) { return download(uriString, overwrite, autoplay); }
}
