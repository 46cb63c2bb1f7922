package com.ralleno.photograph.common.alipay;

/**
 * 支付宝支付参数：商户参数由服务器下发，订单参数由下单页面填入
 */
public class PartnerConfig {

	// 合作身份者id
	public static String PARTNER = "";
	// 收款支付宝账号
	public static String SELLER = "";
	// 商户私钥，pkcs8格式
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_ALIPAY_PUBLIC = "";

	// 订单号
	public static String ORDER_NUM = "";
	// 商品名称
	public static String SUBJECT = "";
	// 商品详情
	public static String BODY = "";
	// 金额
	public static String PRICE = "";
}
