package com.dorvovio.wisefans.sfv.sosie.model;

/** A friend's photo for the look-alike match */
public class FriendImageItem {
}
