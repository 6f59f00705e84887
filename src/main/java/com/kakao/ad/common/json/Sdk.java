package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracker SDK that sent the event: its type and version. Fields left null are not sent.
 */
public class Sdk {
   public String type;
   public String version;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // putOpt omits nulls, so an empty object is sent when both fields are unset.
      json.putOpt("type", this.type);
      json.putOpt("version", this.version);
      return json;
   }
}
