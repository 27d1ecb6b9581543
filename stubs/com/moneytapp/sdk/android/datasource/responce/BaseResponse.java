/*
 * Plain stand-in for the moneytapp ad SDK.
 */
package com.moneytapp.sdk.android.datasource.responce;

public class BaseResponse {
}
