/*
 * A three-level list: a province holds cities, and each city holds areas. Every list stays null
 * until it is set, so callers must check before iterating.
 */
package com.telrazo.tougu.bean;

import java.util.List;

/**
 * A province of the bundled city list, with its cities and their areas.
 */
public class City {

    private String name;
    private String cityID;
    /**
     * Null when the province was parsed without cities.
     */
    private List<CitiesBean> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public List<CitiesBean> getCities() {
        return cities;
    }

    public void setCities(List<CitiesBean> cities) {
        this.cities = cities;
    }

    /**
     * One city of the province: its name, its aid and the list of its areas.
     */
    public static class CitiesBean {

        private String name;
        private String aid;
        /**
         * Holds Area objects, the third level; null when the city was parsed without areas.
         */
        private List<Area> area;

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

        public List<Area> getArea() {
            return area;
        }

        public void setArea(List<Area> area) {
            this.area = area;
        }
    }
}
