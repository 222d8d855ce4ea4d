/*
 * Declares the shared contract for drawable map annotations, adding opacity, rotation, size, tag,
 * data object, title and layer order type to the map-element and clickable contracts it extends,
 * so polygon, heat map and marker layers share one base.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.core.render.model.LayerOrderType;
import com.sankuai.meituan.mapsdk.maps.interfaces.IClickable;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;

public interface IAnnotation extends IMapElement, IClickable {
	public float getOpacity();

	public void setOpacity(float opacity);

	public void setTag(Object object);

	public float getRotation();

	public void setRotation(float rotation);

	public boolean isVisible2();

	public float getZIndex2();

	public void setSize(float size);

	public Object getDataObject();

	public void setDataObject(Object obj);

	public LayerOrderType getLayerOrderType();

    public void setTitle(String title);

    public Object getTag2();
}
