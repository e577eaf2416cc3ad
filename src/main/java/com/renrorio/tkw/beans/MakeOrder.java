package com.renrorio.tkw.beans;

/** 下单（只作列表的类型参数，暂无字段） */
public class MakeOrder {
}
