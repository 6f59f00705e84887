package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the tracker reports: getCode() is its code, sent as the tracker's event_code, and
 * toJson() its own fields, sent as the tracker's params.
 */
public abstract class Event {
   private final String code;

   protected Event(String code) {
      // The code is fixed when the event is built and cannot change afterwards.
      this.code = code;
   }

   /** The event's code. */
   public String getCode() {
      return this.code;
   }

   /** The event's own fields; none unless the event has some. */
   public JSONObject toJson() throws JSONException {
      // A fresh object is returned on each call, so a subclass can add its own fields to it.
      return new JSONObject();
   }
}
