package com.dorvovio.wisefans.sfv.sosie.model;

/** A friend's photo for the look-alike match; nothing reads its members yet. */
public class FriendImageItem {
}
