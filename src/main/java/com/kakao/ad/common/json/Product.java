package com.kakao.ad.common.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of a purchase. Fields left null are not sent.
 */
public class Product {
   public String name;
   public Integer quantity;
   public Double price;

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // putOpt leaves out null fields, so a product may carry only some of the three.
      json.putOpt("name", this.name);
      json.putOpt("quantity", this.quantity);
      json.putOpt("price", this.price);
      return json;
   }
}
