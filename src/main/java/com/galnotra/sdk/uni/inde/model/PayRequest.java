/*
 * Immutable description of one purchase, sent to the server as JSON before a pay.
 */
package com.galnotra.sdk.uni.inde.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The price is in fen. */
public class PayRequest {
    private final String internalItemId;
    private final int price;
    private final String orderId;
    private final String extension;

    public PayRequest(String internalItemId, int price, String orderId, String extension) {
        this.internalItemId = internalItemId;
        this.price = price;
        this.orderId = orderId;
        this.extension = extension;
    }

    public String getInternalItemId() {
        return internalItemId;
    }

    public int getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Becomes the /pay_params body, for example
     * {"internalItemId":"gem","price":600,"orderId":"o1","extension":"ext"}; a null orderId or
     * extension is left out, as put with a null value removes the key.
     */
    public JSONObject toJSON() {
        try {
            return new JSONObject().put("internalItemId", internalItemId).put("price", price)
                    .put("orderId", orderId).put("extension", extension);
        } catch (JSONException e) {
            // The keys are non-null literals and price is an int, so JSONException is not expected
            // here.
            throw new IllegalStateException(e);
        }
    }
}
