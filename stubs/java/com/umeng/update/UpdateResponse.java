/*
 * Stands in for the update SDK's com.umeng.update.UpdateResponse, a service that is not rebuilt:
 * the description of a newer version (the stand-in never finds one).
 */
package com.umeng.update;

public class UpdateResponse {
}
