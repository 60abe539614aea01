/*
 * Checks FzEventDispatcher with observers built as dynamic proxies that log every call to one
 * shared list. The assertions can then compare the exact sequence of calls across all observers.
 */
package com.elravo.fzmobile.fzview.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elravo.fzmobile.common.PlayerInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FzEventDispatcherTest {

  private final List<String> calls = new ArrayList<String>();

  /**
   * The proxy answers equals, hashCode and toString itself, by identity and by name, so removing
   * an observer can match it. Every other call is logged as name.method[args] and returns
   * playerInfo.
   */
  private FzObserver observer(String name, PlayerInfo playerInfo) {
    return (FzObserver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FzObserver.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return name;
          }
          // Calls without arguments are logged without brackets, as in "a.onShow". Void methods
          // ignore the returned playerInfo.
          calls.add(name + "." + method.getName() + (args == null ? "" : Arrays.toString(args)));
          return playerInfo;
        });
  }

  @Test
  public void eachNotifyReachesTheObserversInOrderUntilRemoved() {
    FzEventDispatcher dispatcher = new FzEventDispatcher();
    FzObserver first = observer("a", null);
    dispatcher.addObserver(first);
    dispatcher.addObserver(observer("b", null));
    dispatcher.notifyEventsCountChange(1);
    dispatcher.notifyUserData("d");
    dispatcher.notifyUserReward("t", 2);
    dispatcher.notifyUnknownJSMessage("x", "y");
    dispatcher.notifyShow();
    dispatcher.notifyNewsUpdate(3);
    dispatcher.notifyHide();
    dispatcher.notifyOfferShow();
    dispatcher.notifyOfferHide();
    // Each notification must reach a, then b, in the order they were added, before the next
    // notification starts.
    assertEquals(Arrays.asList("a.onEventsCountChange[1]", "b.onEventsCountChange[1]", "a.onUserData[d]",
        "b.onUserData[d]", "a.onUserReward[t, 2]", "b.onUserReward[t, 2]", "a.didReceiveUnknownJSMessage[x, y]",
        "b.didReceiveUnknownJSMessage[x, y]", "a.onShow", "b.onShow", "a.onNewsUpdate[3]", "b.onNewsUpdate[3]",
        "a.onHide", "b.onHide", "a.onOfferShow", "b.onOfferShow", "a.onOfferHide", "b.onOfferHide"), calls);

    calls.clear();
    dispatcher.removeObserver(first);
    dispatcher.notifyShow();
    assertEquals(Arrays.asList("b.onShow"), calls);
  }

  @Test
  public void getPlayerInfoGivesTheFirstNonNullAnswer() {
    FzEventDispatcher dispatcher = new FzEventDispatcher();
    // With no observers, getPlayerInfo yields null.
    assertNull(dispatcher.getPlayerInfo());
    PlayerInfo player = new PlayerInfo();
    dispatcher.addObserver(observer("a", null));
    dispatcher.addObserver(observer("b", player));
    dispatcher.addObserver(observer("c", new PlayerInfo()));
    assertSame(player, dispatcher.getPlayerInfo());
    // c is never asked: querying stops at b, the first observer to return non-null.
    assertEquals(Arrays.asList("a.getPlayerInfo", "b.getPlayerInfo"), calls);
  }
}
