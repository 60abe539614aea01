/*
 * Fans out view events to every registered FzObserver and asks observers for player info.
 * Observers live in an ObserverSet backed by a copy-on-write set, so each notify method walks a
 * snapshot in registration order. An observer added or removed during a dispatch is not seen by
 * that pass, and no ConcurrentModificationException arises. Every notify method has the same
 * shape: it takes the iterator, calls one callback per observer and returns when the iterator is
 * used up.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

import java.util.Iterator;

public class FzEventDispatcher {

  /**
   * Sole store of observers; addObserver and removeObserver delegate here, so its assertion checks
   * for duplicate and missing observers apply to this class too.
   */
  private ObserverSet observerSet = new ObserverSet();

  // Returns the first non-null player info supplied by an observer
  public PlayerInfo getPlayerInfo() {
    PlayerInfo playerInfo;
    // Stops at the first observer that returns non-null and asks no later observer. With observers
    // A (returns null) and B (returns info), B's value wins. With no observers, or with all of
    // them returning null, the method returns null.
    Iterator iterator = observerSet.getObservers().iterator();
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      FzObserver observer = (FzObserver) iterator.next();
      playerInfo = observer.getPlayerInfo();
    }
    while (playerInfo == null);
    return playerInfo;
  }

  public void notifyEventsCountChange(int value) {
    // Iteration runs over a snapshot, so an observer that unregisters itself inside
    // onEventsCountChange does not break this loop.
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }

      FzObserver fzObserver = (FzObserver) iterator.next();
      fzObserver.onEventsCountChange(value);
    }
  }

  public void addObserver(FzObserver observer) {
    observerSet.addObserver(observer);
  }

  public void notifyUserData(String data) {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.onUserData(data);
    }
  }

  public void notifyUserReward(String target, int coins) {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.onUserReward(target, coins);
    }
  }

  public void notifyUnknownJSMessage(String arg, String arg2) {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.didReceiveUnknownJSMessage(arg, arg2);
    }
  }

  public void notifyShow() {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }

      FzObserver fzObserver = (FzObserver) iterator.next();
      fzObserver.onShow();
    }
  }

  public void notifyNewsUpdate(int newsCount) {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.onNewsUpdate(newsCount);
    }
  }
  

  /**
   * When assertions are enabled, ObserverSet expects the observer to be registered already.
   */
  public void removeObserver(FzObserver observer) {
    observerSet.removeObserver(observer);
  }

  public void notifyHide() {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }

      FzObserver observer = (FzObserver) iterator.next();
      observer.onHide();
    }
  }

  public void notifyOfferShow() {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.onOfferShow();
    }
  }

  public void notifyOfferHide() {
    Iterator iterator = observerSet.getObservers().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        return;
      }
      FzObserver observer = (FzObserver) iterator.next();
      observer.onOfferHide();
    }
  }
}
