package com.dorvovio.wisefans.sfv.model.vo;

/** A Facebook friend picked to share a photo with */
public class FBPhotoShareVO {
}
