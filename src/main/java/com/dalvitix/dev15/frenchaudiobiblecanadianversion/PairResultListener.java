package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import java.util.List;

/**
 * Receives one result split into two lists, named cached and nonCached.
 */
public interface PairResultListener {

  void onResult(List cached, List nonCached);

}
