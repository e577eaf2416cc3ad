/** 百度地图 SDK 替身（stand-in）：标注点图层基类，populate() 时向子类取出各个标注点。 */
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private List<Item> items = new ArrayList<Item>();

	/**
	 * The default marker is dropped here, unlike the map SDK, where it is the image drawn for
	 * items that set none.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** 把标注图的底边中点对准坐标点 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** 用 createItem(int) 取出全部标注点 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int i) {
		return items.get(i);
	}

	/** 点击标注点 */
	protected boolean onTap(int index) {
		return false;
	}

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}
}
