/*
 * Kinds of quota; Quotas uses each one's lowercase name as a JSON key.
 */
package com.peldatia.android.bandsdk.entity;

public enum QuotaType {
    MESSAGE,
    INVITE,
    POST,
    ;
}
