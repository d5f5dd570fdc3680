package com.allalix.hfs.event;

/**
 * The user's info changed on the server (a child was added): the main screen loads it anew.
 */
public class RefreshAllInfoEvent {
}
