package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients in the same process; gives them the service itself.
 */
public abstract class LocalBinder extends Binder {
    /**
     * Callers cast the result to the concrete service, as PlayerServiceConnection3 does.
     */
    public abstract Service getService();
}
