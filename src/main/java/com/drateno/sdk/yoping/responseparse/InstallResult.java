/*
 * fromJson does not look at obj; every call returns a new, empty object, null input included.
 */
package com.drateno.sdk.yoping.responseparse;

import org.json.JSONObject;

/**
 * Parsed answer of request type 50001. Nothing reads its content, so it keeps none.
 */
public class InstallResult {
    public static InstallResult fromJson(JSONObject obj) {
        return new InstallResult();
    }
}
