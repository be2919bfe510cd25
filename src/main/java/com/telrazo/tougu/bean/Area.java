/*
 * Plain holder of an area's name and aid, filled by whatever parses the city list; both stay null
 * until set.
 */
package com.telrazo.tougu.bean;

/**
 * An area of a city, from the bundled city list.
 */
public class Area {

    private String name;
    private String aid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
