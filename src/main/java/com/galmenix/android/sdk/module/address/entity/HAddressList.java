/*
 * Serializable wrapper around a list of HAddress records; the list stays null until assigned.
 */
package com.galmenix.android.sdk.module.address.entity;

import java.io.Serializable;
import java.util.List;

public class HAddressList implements Serializable {
    public List<HAddress> list;
}
