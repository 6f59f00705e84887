package com.kakao.ad.common.json;

/**
 * A run of the app after its first.
 */
public class AppLaunch extends Event {
   public AppLaunch() {
      // The code is sent as event_code. This event adds no fields to params.
      super("AppLaunch");
   }
}
