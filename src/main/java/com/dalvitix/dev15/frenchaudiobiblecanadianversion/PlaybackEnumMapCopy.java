/*
 * Builds the same four ordinal-to-case tables as PlaybackEnumMap with the same values, for
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Numbering starts at 1, so the 0 left in
 * unfilled slots means no case applies. Every assignment has its own try block that swallows
 * NoSuchFieldError, so if a constant is missing at run time only its slot stays 0 and the rest of
 * the table is still built. The two classes are separate, so a change to the numbering here does
 * not change PlaybackEnumMap.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Ordinal lookup tables used by switches over the player's enums.
final class PlaybackEnumMapCopy
{

    static final int mapping2[];
    static final int mapping[];
    static final int mapping3[];
    static final int mapping4[];
    static 
    {
        // PlayOrder: SEQUENTIAL gives 1, SHUFFLE gives 2.
        mapping2 = new int[PlayOrder.values().length];
        // PlaylistStatus: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; non-error statuses
        // give 0.
        mapping3 = new int[PlaylistStatus.values().length];
        // PlaybackState: Preparing 1, Stopped 2, Playing 3, Paused 4; for example
        // Playing.ordinal() indexes a slot that holds 3.
        mapping = new int[PlaybackState.values().length];
        // RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        mapping4 = new int[RepeatMode.values().length];
        try
        {
            mapping2[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            mapping2[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7)
        {
        }
        try
        {
            mapping[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror4)
        {
        }
        try
        {
            mapping[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror5)
        {
        }
        try
        {
            mapping[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror8)
        {
        }
        try
        {
            mapping[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6)
        {
        }
        try
        {
            mapping4[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9)
        {
        }
        try
        {
            mapping4[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10)
        {
        }
        try
        {
            mapping4[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11)
        {
        }
    }
}
