package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * The state of a background job (PlaylistStorage, PlaylistBuilder); CANCELLED is also set from
 * outside while the job runs.
 */
public enum TaskState {
    /**
     * Declaration order fixes ordinal(), so inserting or reordering constants shifts those
     * numbers.
     */
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
