/*
 * A single-method contract: implementations release what they hold in destroy.
 */
package com.drateno.common.manage;

/**
 * A manager YoSDKManage keeps by name and destroys when the SDK is torn down.
 */
public interface IManage {
    void destroy();
}
