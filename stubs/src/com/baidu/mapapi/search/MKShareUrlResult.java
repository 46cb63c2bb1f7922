/*
 * Stand-in for Baidu map's result of a share link request (com.baidu.mapapi.search.MKShareUrlResult), part of a
 * search server that cannot be had here. The stand-in search never makes one; it exists for
 * the listener's signature.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
