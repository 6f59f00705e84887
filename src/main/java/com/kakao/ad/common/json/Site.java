package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app the event comes from: its identifier (the package name) and version. Fields left null
 * are not sent.
 */
public class Site {
   public String identifier;
   public String app_version;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // putOpt drops nulls, so a site may carry only its identifier.
      json.putOpt("identifier", this.identifier);
      json.putOpt("app_version", this.app_version);
      return json;
   }
}
