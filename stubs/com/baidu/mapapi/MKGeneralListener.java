// Stand-in for com.baidu.mapapi.MKGeneralListener of the Baidu map SDK 1.x (not served by any registry).
package com.baidu.mapapi;

/**
 * Network and key events of BMapManager; the stand-in has none to report.
 */
public interface MKGeneralListener {
}
