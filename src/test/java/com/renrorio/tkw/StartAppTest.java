package com.renrorio.tkw;

/** 启动：从清单的启动页到首页的商家列表（与 README 的启动命令走同一段代码） */
public class StartAppTest extends StartApp {
}
