/*
 * fromJson returns a new empty object no matter what obj holds, null included.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request type 90113. Nothing reads its content, so it keeps none.
 */
public class UploadImageResult {
    public static UploadImageResult fromJson(JSONObject obj) {
        return new UploadImageResult();
    }
}
