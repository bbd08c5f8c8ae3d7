package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Passes the status changes of a map that the loader brought in on to the screens as broadcasts.
 */
final class CacheLoadListener implements CacheListener {

    final AudioCacheServiceAudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheServiceAudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uriString, CacheState status) {
        // Each change becomes one broadcast, sent through the receiver's service.
        receiver.service.broadcastStatusChange(uriString, status);
    }
}
