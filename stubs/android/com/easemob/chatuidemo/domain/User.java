package com.easemob.chatuidemo.domain;

/**
 * Stand-in (stubs/) for a chat contact; the app only keeps them in a map.
 */
public class User {
}
