/*
 * Stand-in for the map SDK, which cannot be had here: a result kind that no search
 * here gives; it stays empty.
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
