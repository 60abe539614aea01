/*
 * Keeps observers in a copy-on-write set and hands the set out directly for iteration. Adding an
 * observer already present, or removing an absent one, fails only when assertions are enabled;
 * otherwise the set ignores the call.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.FzObservable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ObserverSet implements FzObservable {

  private Set observers = new CopyOnWriteArraySet();
  
  public Set getObservers() {
    return observers;
  }
  
  @Override
  public void addObserver(Object observer) {
    assert !observers.contains(observer);
    observers.add(observer);
  }

  @Override
  public void removeObserver(Object observer) {
    assert observers.contains(observer);
    observers.remove(observer);
  }
  
}
