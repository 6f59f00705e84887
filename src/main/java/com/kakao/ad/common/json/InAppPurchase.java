package com.kakao.ad.common.json;

import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made in the app: its products, their total quantity and price, and the currency.
 * Fields left null are not sent.
 */
public class InAppPurchase extends Event {
   public Integer total_quantity;
   public Double total_price;
   public Currency currency;
   public List<Product> products;

   public InAppPurchase() {
      super("InAppPurchase");
   }

   @Override
   public JSONObject toJson() throws JSONException {
      JSONObject json = super.toJson();
      json.putOpt("total_quantity", this.total_quantity);
      json.putOpt("total_price", this.total_price);
      if(this.currency != null) {
         // The currency is sent as its ISO 4217 code string, such as "KRW", not as the Currency
         // object.
         json.put("currency", this.currency.getCurrencyCode());
      }
      if(this.products != null) {
         JSONArray array = new JSONArray();
         for(Product product : this.products) {
            // Each element is serialized, so the list must not contain null products.
            array.put(product.toJson());
         }
         // An empty list still sends an empty products array, whereas a null list leaves the key
         // out.
         json.put("products", array);
      }
      return json;
   }
}
