package com.example.supermarket.caech;

/**
 * 图片加载(只用作类型)
 */
public class ImageLoader {
}
