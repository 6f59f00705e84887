package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event as the tracker posts it: the track id, advertising id and event code, the site, SDK,
 * device and page it comes with, and the event's own fields as params. Fields left null are not
 * sent.
 */
public class Tracker {
   public String track_id;
   public String ad_id;
   public String event_code;
   public Site site;
   public Sdk sdk;
   public Device device;
   public Page page;
   public Event params;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.putOpt("track_id", this.track_id);
      json.putOpt("ad_id", this.ad_id);
      // event_code is taken from this field, not from params, so the two are set separately.
      json.putOpt("event_code", this.event_code);
      // Each nested part is added only when set. An unset part is left out, never sent as null.
      if(this.site != null) {
         json.put("site", this.site.toJson());
      }
      if(this.sdk != null) {
         json.put("sdk", this.sdk.toJson());
      }
      if(this.device != null) {
         json.put("device", this.device.toJson());
      }
      if(this.page != null) {
         json.put("page", this.page.toJson());
      }
      if(this.params != null) {
         // params carries only the event's own fields from toJson, and its code does not go here.
         json.put("params", this.params.toJson());
      }
      return json;
   }
}
