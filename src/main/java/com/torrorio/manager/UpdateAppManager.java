package com.torrorio.manager;

/**
 * 应用更新管理,Login 只声明了这个字段
 */
public class UpdateAppManager {
}
