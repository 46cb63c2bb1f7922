/*
 * Stand-in for Baidu map's result of a bus line search (com.baidu.mapapi.search.MKBusLineResult), part of a
 * search server that cannot be had here. The stand-in search never makes one; it exists for
 * the listener's signature.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
