package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

/**
 * Implemented by the app that embeds the SDK; FzEventDispatcher calls it on each view event.
 */
public interface FzObserver {

  PlayerInfo getPlayerInfo();

  void onEventsCountChange(int value);

  void onUserData(String data);

  void onUserReward(String target, int coins);

  void didReceiveUnknownJSMessage(String arg, String arg2);

  void onShow();

  void onNewsUpdate(int newsCount);

  void onHide();

  void onOfferShow();

  void onOfferHide();
}
