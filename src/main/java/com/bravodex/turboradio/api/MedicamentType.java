/*
 * One medicine category entry, filled from JSON by both getList methods; types can hold a nested
 * list of the same class.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicamentType implements Serializable{

    public String id;
    public String name;
    public int page;
    public int page_size;
    public ArrayList<MedicamentType> types;
    private static final long serialVersionUID = 1L;

}
