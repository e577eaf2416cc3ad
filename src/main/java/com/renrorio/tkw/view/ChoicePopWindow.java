/*
 * Adds no behavior of its own: the list, type and index pass unchanged to ClassPopWindow's
 * constructor.
 */
package com.renrorio.tkw.view;

import android.content.Context;

import com.renrorio.tkw.beans.ClassBeans;

import java.util.List;

/**
 * 选择菜单：与分类菜单相同，一级选项列表，点击后广播所选项
 */
public class ChoicePopWindow extends ClassPopWindow {

	public ChoicePopWindow(Context context, List<ClassBeans> list,
			String type, int index) {
		super(context, list, type, index);
	}
}
