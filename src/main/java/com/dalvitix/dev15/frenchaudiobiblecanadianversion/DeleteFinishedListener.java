/*
 * Carries the entry's URI and file path from deleteItem until FileCheckTask reports the result of
 * the delete.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Finishes AudioCacheService.deleteItem once FileCheckTask has removed the cached file.
 */
final class DeleteFinishedListener {

    final AudioCacheService service;
    final String uriString;
    final String path;

    DeleteFinishedListener(AudioCacheService service, String uriString, String path) {
        this.service = service;
        this.uriString = uriString;
        this.path = path;
    }

    /**
     * On success the entry is marked unavailable and set to READY before the deletion is
     * broadcast. On failure only the error broadcast goes out, and the entry's state stays as it
     * was.
     */
    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            service.setAvailable(uriString, false);
            service.setStatus(uriString, CacheState.READY);
            service.broadcastDeleted(uriString, path);
        } else {
            service.broadcastErrorFile(path);
        }
    }
}
