package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Passes the status changes of the service's own map on to the screens as broadcasts.
 */
final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uriString, CacheState status) {
        // Every status change is passed on unfiltered, so each state the map reports reaches the
        // screens.
        service.broadcastStatusChange(uriString, status);
    }
}
