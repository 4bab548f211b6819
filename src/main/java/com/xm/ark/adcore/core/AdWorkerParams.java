package com.xm.ark.adcore.core;

/**
 * 应用创建 AdWorker 时的可选参数
 */
public class AdWorkerParams {
}
