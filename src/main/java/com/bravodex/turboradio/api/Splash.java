package com.bravodex.turboradio.api;

/**
 * 启动图片信息
 */
public class Splash {
    /**
     * 广告图
     */
    public String startup_img_3;
    /**
     * 启动图1
     */
    public String startup_img_1;
    /**
     * 启动图2
     */
    public String startup_img_2;
    /**
     * 更新时间
     */
    public String updated_at;
    /**
     * 口号标题
     */
    public String slogan;
    /**
     * 标志宣传语
     */
    public String region_img;
    /**
     * 标志宣传语位置
     */
    public String region_img_location;
    /**
     * 电台标志
     */
    public String fm_logo;
    /**
     * 电台标志位置
     */
    public String fm_logo_location;
}
