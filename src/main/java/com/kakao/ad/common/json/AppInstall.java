package com.kakao.ad.common.json;

/**
 * The app's first run.
 */
public class AppInstall extends Event {
   public AppInstall() {
      // The code is sent as event_code. This event adds no fields to params.
      super("AppInstall");
   }
}
