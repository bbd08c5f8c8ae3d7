/*
 * Connects Audio40972 to the audio cache service. On connect it stores the service, marks it bound
 * and switches it to the file "Audio40972_cache.dat". On disconnect it clears the bound flag and
 * calls clearPlaylistRequest.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972, AudioCacheService, ServiceBinder

final class CacheServiceConnection3
    implements ServiceConnection
{

    final Audio40972 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder, so this connection works only with a service that
        // returns that binder type.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio40972_cache.dat");
        Audio40972.isShowTrackNumbers();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio40972.clearPlaylistRequest(audio);
        Audio40972.isShowTrackNumbers();
    }

    CacheServiceConnection3(Audio40972 audio1)
    {
        audio = audio1;
    }
}
