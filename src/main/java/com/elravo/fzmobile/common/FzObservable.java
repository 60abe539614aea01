/*
 * Contract for adding and removing observers, typed only as Object.
 */
package com.elravo.fzmobile.common;

public interface FzObservable {

  void addObserver(Object observer);

  void removeObserver(Object observer);
}
