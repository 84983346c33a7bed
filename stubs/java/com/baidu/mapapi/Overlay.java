package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's Overlay: something a MapView lists in getOverlays().
 */
public class Overlay {
}
