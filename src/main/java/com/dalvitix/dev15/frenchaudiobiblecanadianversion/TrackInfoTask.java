package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * A running track-info task, as the screens hold it to cancel it.
 */
public interface TrackInfoTask {

    /**
     * Same signature as Future.cancel and AsyncTask.cancel, so those task types can implement it
     * as they are.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
