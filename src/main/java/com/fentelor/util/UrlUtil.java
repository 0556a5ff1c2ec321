package com.fentelor.util;

/**
 * Every endpoint is built once from BASE when the class loads, so assigning BASE later leaves them
 * unchanged. BASE is the system property "fentelor.base" when it is set, else the live host.
 */
public class UrlUtil {


    public static String BASEURL_TEST = "http://dev-tunnel.example";
    public static String BASEURL_LINE = "http://api.app-server.example";
    //网络请求的总url
    public static String BASE = System.getProperty("fentelor.base", BASEURL_LINE);

    //渠道的统计
    public static String STATISTICS = BASE + "/System/AppChannel";
    //头条的列表信息
    public static String TOUTIAO = BASE + "/AppHome/Headlines";
    //轮播条的数据
    public static String BANNER = BASE + "/AppHome/banner";
    //焦点的数据
    public static String THROUGHT = BASE + "/AppHome/through";

    //点赞
    public static String DIANZAN = BASE + "/Praise/save";
    //评论的点赞
    public static String COMMENTDIANZAN = BASE + "/Praise/ReplySave";
    //广告数据
    public static String ADV = BASE + "/ad/advert";
    //点击统计
    public static String STATISTICS_ADD = BASE + "/AppHome/plus";
    //城市的转换
    public static String STATISTICS_CITY = BASE + "/System/AppCity/";
    //反馈
    public static String FADEBACK = BASE + "/Opinion/detail";
    //检查版本
    public static String CHECKIPDATE = BASE + "/System/CheckUpgrade";
    //登陆
    public static String LOGIN = BASE + "/User/save";
    //详情
    public static String DETIAL = BASE + "/Article/detail";
    //发表评论
    public static String PUBLIC_COMMENT = BASE + "/Reply/save";
    //评论列表
    public static String REPLY_LIST = BASE + "/Reply/list";
    //公告
    public static String OPEN_NOTICE = BASE + "/Notice";
    public static String BEFORETOUTIAO = BASE + "/AppHome/BeforeHeadlines";

    public static String COLLECTION = BASE + "/collection/save";
    public static String COLLECTION_LIST = BASE + "/collection/list";
    public static String SHARE = BASE + "/AppHome/share";
    public static String SHARE_LIST = BASE + "/AppHome/ShareList";
    public static String FILL_MESSAGE = BASE + "/GetGift/save";
    //发布
    public static String PUBLISH = BASE + "/Article/save";
}
