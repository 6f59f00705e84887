package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the user came from: the install referrer. Fields left null are not sent.
 */
public class Page {
   public String ref_url;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // A null referrer leaves ref_url out, so the page is sent as an empty object.
      json.putOpt("ref_url", this.ref_url);
      return json;
   }
}
