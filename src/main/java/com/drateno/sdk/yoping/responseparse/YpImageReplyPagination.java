/*
 * Its factory is named createFromJSON rather than fromJson; it ignores obj and returns a new empty
 * instance.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request type 90401. Nothing reads its content, so it keeps none.
 */
public class YpImageReplyPagination {
    public static YpImageReplyPagination createFromJSON(JSONObject obj) {
        return new YpImageReplyPagination();
    }
}
