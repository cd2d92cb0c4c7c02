package com.calmevio.orderapp.util;

/**
 * 异步图片加载器; 商品列表只创建它, 图片由 ImageDownloader 加载
 */
public class AsyncBitmapLoader {
}
