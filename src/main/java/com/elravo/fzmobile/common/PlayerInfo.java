package com.elravo.fzmobile.common;

/**
 * The player's details that an observer supplies to FzEventDispatcher.getPlayerInfo().
 */
public class PlayerInfo {
}
