/*
 * Models one row of a region hierarchy in which each row points to its parent through parent_id
 * and a type code ranks it from country down to district. The static helpers match the current
 * location against AreasDao rows by name or by address substring, then climb parent links to reach
 * the province and country. Two more helpers build display strings from stored province, city and
 * district ids.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.dao.AreasDao;

/**
 * 地区（国家、省、市、区县），数据在raw/area_list中
 */
public class Area {
    private int id;
    /**
     * Following this id through AreasDao.getArea leads from a district to its city, then its
     * province, then its country.
     */
    private int parent_id;// 上级地区的id
    private int type;// 1国家，2省，3市，4区县
    private String name;

    public Area() {
    }

    public static final int TYPE_COUNTRY = 1;
    public static final int TYPE_PROVINCE = 2;
    public static final int TYPE_CITY = 3;
    public static final int TYPE_DISTRICT = 4;

    /**
     * 定位所在的城市，没有定位或表中没有该城市时为null
     */
    public static Area getDefaultCity() {
        String cityName = ModuleBase.getBdLocationHelper().getCityName();
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        Area city = AreasDao.getInstance().searchByName(cityName);
        // A name that matches a province or district row is rejected, so callers get only a city
        // or null.
        return city != null && city.getType() == TYPE_CITY ? city : null;
    }

    /**
     * 定位所在城市的省
     */
    public static Area getDefaultProvince() {
        Area city = getDefaultCity();
        // One parent step from the city; null when there is no located city or the parent id has
        // no row.
        return city == null ? null : AreasDao.getInstance().getArea(city.getParent_id());
    }

    /**
     * 定位地址中该城市下的区县
     */
    public static Area getDefaultDistrict(int cityId) {
        String address = ModuleBase.getBdLocationHelper().getAddress();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // The first district in AreasDao's list order whose name appears anywhere in the address
        // wins, so an address that mentions two districts of the city yields whichever is listed
        // first.
        for (Area area : AreasDao.getInstance().getAreas(cityId)) {
            if (area.getType() == TYPE_DISTRICT && address.contains(area.getName())) {
                return area;
            }
        }
        return null;
    }

    /**
     * 定位所在的国家，没有定位时为中国（id为1）
     */
    public static int getDefaultCountyId() {
        Area province = getDefaultProvince();
        // Two parent steps, city then province, give the country id; a gap before the province
        // falls back to 1.
        return province == null ? 1 : province.getParent_id();
    }

    /**
     * 省的名称；provinceId不在表中时取areaId所在的省；都没有时为空字符串
     */
    public static String getProvinceCityString(int provinceId, int areaId) {
        Area province = AreasDao.getInstance().getArea(provinceId);
        if (province == null) {
            province = AreasDao.getInstance().getArea(areaId);
            // Climbs while the row is a city or district: a district id goes district, city,
            // province and stops at type 2.
            while (province != null && province.getType() > TYPE_PROVINCE) {
                province = AreasDao.getInstance().getArea(province.getParent_id());
            }
        }
        // A provinceId that names a city row skips the climb and fails this type check, so the
        // result is an empty string.
        return province == null || province.getType() != TYPE_PROVINCE ? "" : province.getName();
    }

    /**
     * 城市的名称，areaId是该城市下的区县时加上“-区县名”；城市不在表中时为空字符串
     */
    public static String getCityAreaString(int cityId, int areaId) {
        Area city = AreasDao.getInstance().getArea(cityId);
        if (city == null) {
            return "";
        }
        Area area = AreasDao.getInstance().getArea(areaId);
        // The district is appended only when its parent is exactly this city, giving
        // "CityName-DistrictName"; a district of another city, or an id that is not a district,
        // leaves just the city name.
        if (area != null && area.getType() == TYPE_DISTRICT && area.getParent_id() == cityId) {
            return city.getName() + "-" + area.getName();
        }
        return city.getName();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
