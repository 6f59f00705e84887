package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device the event comes from: its do-not-track flag ("Y" when ad tracking is limited, "N"
 * otherwise), carrier and network. Fields left null are not sent.
 */
public class Device {
   public String dnt;
   public String carrier;
   public String network;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // putOpt skips null values, so an unset field is left out rather than sent as null.
      json.putOpt("dnt", this.dnt);
      json.putOpt("carrier", this.carrier);
      json.putOpt("network", this.network);
      return json;
   }
}
