/*
 * Holds four lookup tables that turn the ordinals of PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode into case numbers starting at 1. Each array is sized by values().length, so every
 * ordinal is a valid index, and ordinals not filled here stay 0, which matches no case. Each store
 * has its own try block, so a constant missing at run time raises NoSuchFieldError for that entry
 * alone, which stays 0, instead of failing class initialisation.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Ordinal lookup tables used by switches over the player's enums.
final class PlaybackEnumMap
{

    static final int mapping2[];
    static final int mapping[];
    static final int mapping3[];
    static final int mapping4[];
    static 
    {
        // mapping2 covers PlayOrder: SEQUENTIAL gives 1 and SHUFFLE gives 2.
        mapping2 = new int[PlayOrder.values().length];
        // mapping3 covers only the three error values of PlaylistStatus, so every other status
        // gives 0.
        mapping3 = new int[PlaylistStatus.values().length];
        // mapping covers PlaybackState: Preparing 1, Stopped 2, Playing 3, Paused 4; any other
        // state gives 0.
        mapping = new int[PlaybackState.values().length];
        // mapping4 covers RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        mapping4 = new int[RepeatMode.values().length];
        try
        {
            mapping2[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nofieldA)
        {
        }
        try
        {
            mapping2[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nofieldB)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nofieldHA)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nofieldQA)
        {
        }
        try
        {
            mapping3[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nofieldC)
        {
        }
        try
        {
            mapping[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nofieldW)
        {
        }
        try
        {
            mapping[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nofieldP)
        {
        }
        try
        {
            mapping[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nofieldR)
        {
        }
        try
        {
            mapping[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nofieldW4)
        {
        }
        try
        {
            mapping4[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nofieldS)
        {
        }
        try
        {
            mapping4[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nofieldT)
        {
        }
        try
        {
            mapping4[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nofieldU)
        {
        }
    }
}
