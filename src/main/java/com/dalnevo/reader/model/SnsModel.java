/*
 * A social login result that SnsPresenter fills from the map the platform returns; it is
 * Serializable.
 */
package com.dalnevo.reader.model;

import java.io.Serializable;

public class SnsModel implements Serializable {

    public String platform;

    public String userId;

    public String accesstoken;

    public String expiration;

    public String userName;

    public String unionid;
}
