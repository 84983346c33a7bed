package com.baidu.mapapi;

/**
 * Stand-in for the old Baidu map SDK's MKWalkingRouteResult (a search result type; the stand-in MKSearch gives none).
 */
public class MKWalkingRouteResult {
}
