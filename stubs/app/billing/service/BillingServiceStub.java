/*
 * Stand-in for the store's in-app billing service, which cannot be reached here. It answers
 * "not supported" and knows no product, unless a test's own setProduct call offers one.
 */
package app.billing.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServiceStub {
   /** In-app products by id, as the details JSON the service answers with. */
   private static final Map<String, String> products = new HashMap<>();

   private BillingServiceStub() {
   }

   /** For a test: in-app billing becomes supported and offers this product. */
   public static synchronized void setProduct(String sku, long priceMicros, String currency, String title) {
      try {
         JSONObject details = new JSONObject();
         details.put("productId", sku);
         details.put("type", "inapp");
         details.put("price_amount_micros", priceMicros);
         details.put("price_currency_code", currency);
         details.put("title", title);
         products.put(sku, details.toString());
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
   }

   /** For a test: back to the default answers. */
   public static synchronized void clearProducts() {
      products.clear();
   }

   public static synchronized boolean isBillingSupported(String packageName, String type) {
      return "inapp".equals(type) && !products.isEmpty();
   }

   /** The product's details JSON, or null when the service knows no such product. */
   public static synchronized String getSkuDetails(String packageName, String type, String sku) {
      return "inapp".equals(type) ? products.get(sku) : null;
   }
}
