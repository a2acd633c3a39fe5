package com.dorvovio.wisefans.sfv.model.vo;

/** A Facebook friend picked to share a photo with; nothing reads its members yet. */
public class FBPhotoShareVO {
}
