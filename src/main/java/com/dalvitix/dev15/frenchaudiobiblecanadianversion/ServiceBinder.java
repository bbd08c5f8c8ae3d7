package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Service;

/**
 * The binder that AudioService, SoundboardService and AudioCacheService return from onBind.
 */
public class ServiceBinder<T extends Service> extends LocalBinder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    /**
     * Returns the service as its own type, so a client needs no cast after binding.
     */
    @Override
    public T getService() {
        return service;
    }
}
