/*
 * Contract for any source that supplies the list of City records.
 */
package com.sankuai.meituan.city;

import com.sankuai.meituan.model.dao.City;

import java.util.List;

public interface ICityProvider {
    List<City> getCities();
}
