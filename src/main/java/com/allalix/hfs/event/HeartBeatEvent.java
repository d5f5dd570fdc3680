package com.allalix.hfs.event;

/**
 * A heartbeat went out: screens refresh what changes while the app is open.
 */
public class HeartBeatEvent {
}
