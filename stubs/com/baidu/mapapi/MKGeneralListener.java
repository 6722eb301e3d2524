/*
 * Stand-in for the map SDK, which cannot be had here: the listener handed to
 * BMapManager.init; nothing is told to it here.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
