/*
 * Empty serializable model, used as the response type when a request's body is not needed, as in
 * emptyModelRequest.
 */
package com.galmenix.android.sdk.model;

import java.io.Serializable;

public class HHEmptyModel implements Serializable {

}
