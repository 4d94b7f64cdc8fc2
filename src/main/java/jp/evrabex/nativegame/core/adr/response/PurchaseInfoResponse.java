/*
 * On success, reads item id, point and original time as longs from the nested "data" object and
 * keeps the raw data text.
 */
package jp.evrabex.nativegame.core.adr.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseInfoResponse extends ApiResponse {

    /**
     * Static, so setItemIdKey changes the key for every later parse in the process.
     */
    private static String itemIdKey = "item_id";
    
    private static String pointKey = "point";
    
    private static String originalTimeKey = "original_time";
    
    public long itemId = 0;
    
    public long point = 0;
    
    public long originalTime = 0;
    
    public String data;
    
    public static void setItemIdKey(String key) {
        itemIdKey = key;
    }
    
    @Override
    public final boolean parse(String json) {
        if (!super.parse(json)) {
            return false;
        }

        if (this.isSuccess()) {
            try {
                data = this.json.optString("data");
                JSONObject obj = new JSONObject(data);
                // optLong gives 0 for a missing key, matching the field defaults.
                itemId = obj.optLong(itemIdKey);
                point = obj.optLong(pointKey);
                originalTime = obj.optLong(originalTimeKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.json = null;

        return true;
    }
}
