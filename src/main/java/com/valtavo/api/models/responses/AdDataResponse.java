package com.valtavo.api.models.responses;

/**
 * Ad settings of the provider; nothing reads them yet.
 */
public class AdDataResponse {
}
