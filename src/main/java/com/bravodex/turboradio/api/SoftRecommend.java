/*
 * Serializable recommended-app entry; getLocalPath keys the path on name's hash code, so a null
 * name throws NullPointerException.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class SoftRecommend implements Serializable {
    private static final long serialVersionUID = 1L;

    public String icon;
    public String download_url;
    public String name;

    public String getLocalPath() {
        return "software/" + name.hashCode();
    }

}
