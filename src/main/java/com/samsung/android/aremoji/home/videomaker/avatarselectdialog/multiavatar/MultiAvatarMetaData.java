/*
 * Holds the fields of a multi-avatar video setup: the avatar count, background and sound names,
 * camera work and per-avatar data as Gson JSON objects, with a readable toString.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar;

import java.util.List;

import com.google.gson.JsonObject;

public class MultiAvatarMetaData {
  public int avatarCount;
  public String background;
  public String sound;
  public JsonObject cameraWork;
  public List<JsonObject> avatars;

  @Override
  public String toString() {
    return "MultiAvatarMetaData{" +
        "avatarCount='" + avatarCount + '\'' +
        ", background='" + background + '\'' +
        ", sound='" + sound + '\'' +
        ", cameraWork=" + cameraWork +
        ", avatars='" + avatars + '\'' +
        '}';
  }
}
