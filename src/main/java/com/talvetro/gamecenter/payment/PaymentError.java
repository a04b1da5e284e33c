/*
 * Pairs a payment error code with a message. The constructor stores the code and sets the message
 * from DGCInternal.getInstance().h, passing it the name of the matching constant as text. Codes
 * with no constant here fall to a default key.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gc.DGCInternal;

public class PaymentError
{
	// 产品类型不正确
	public static final int CODE_TYPE_INVALID = 1;
	// 订阅产品已经订阅
	public static final int CODE_ALREADY_OWNED = 2;
	/**
	 * Has its own case in the constructor, with the key string CODE_EXCEEDS_MAX_COUNT.
	 */
	public static final int CODE_EXCEEDS_MAX_COUNT = 3;
	// 产品还未到期
	public static final int CODE_PRODUCT_NOT_EXPIRED = 4;
	// 创建订单失败
	public static final int CODE_CREATE_ORDER_FAIL = 5;
	// 扣除游戏币失败
	public static final int CODE_DECUTE_COIN_FAIL = 6;
	// 不是可消耗品
	public static final int CODE_NOT_CONSUMABLE = 7;
	// platform同步出错
	public static final int CODE_SYNC_ERROR = 10;
	// 余额不足
	public static final int CODE_NOT_ENOUGH_MONEY = 11;
	// 没有足够的次数
    public static final int CODE_NOT_ENOUGH_PRODUCT = 12;
	// 密码错误
	public static final int CODE_WRONG_PASSWORD = 14;
	// 不支持的价格
	public static final int CODE_UNSUPPORTED_PRICE = 15;
	// 消息发送失败
	public static final int CODE_MESSAGE_SEND_FAILED = 17;
	// 未登录
	public static final int CODE_NOT_LOGGED_IN = 18;
	
	// 错误码
	private int errorCode;
	// 错误信息
	private String errorMessage;

	/**
	 * Accepts any int. Values 8, 9, 13 and 16, and any value below 1 or above 18, have no case and
	 * get the message for the key CODE_UNKNOWN_ERROR. For example, new PaymentError(13) keeps code
	 * 13 with the unknown-error message.
	 */
	public PaymentError(int code)
	{
		this.errorCode = code;
		switch(code)
		{
			case CODE_TYPE_INVALID:
				// Each key string equals the name of its constant, so a new code needs both a new
				// case and a matching key.
				errorMessage = DGCInternal.getInstance().h("CODE_TYPE_INVALID");
				break;
			case CODE_ALREADY_OWNED:
				errorMessage = DGCInternal.getInstance().h("CODE_ALREADY_OWNED");
				break;
			case CODE_CREATE_ORDER_FAIL:
				errorMessage = DGCInternal.getInstance().h("CODE_CREATE_ORDER_FAIL");
				break;
			case CODE_DECUTE_COIN_FAIL:
				errorMessage = DGCInternal.getInstance().h("CODE_DECUTE_COIN_FAIL");
				break;
			case CODE_EXCEEDS_MAX_COUNT:
				errorMessage = DGCInternal.getInstance().h("CODE_EXCEEDS_MAX_COUNT");
				break;
			case CODE_NOT_CONSUMABLE:
				errorMessage = DGCInternal.getInstance().h("CODE_NOT_CONSUMABLE");
				break;
			case CODE_PRODUCT_NOT_EXPIRED:
				errorMessage = DGCInternal.getInstance().h("CODE_PRODUCT_NOT_EXPIRED");
				break;
			case CODE_SYNC_ERROR:
			    errorMessage = DGCInternal.getInstance().h("CODE_SYNC_ERROR");
			    break;
			case CODE_NOT_ENOUGH_MONEY:
				errorMessage = DGCInternal.getInstance().h("CODE_NOT_ENOUGH_MONEY");
				break;
			case CODE_NOT_ENOUGH_PRODUCT:
				errorMessage = DGCInternal.getInstance().h("CODE_NOT_ENOUGH_PRODUCT");
				break;
			case CODE_WRONG_PASSWORD:
				errorMessage = DGCInternal.getInstance().h("CODE_WRONG_PASSWORD");
				break;
			case CODE_UNSUPPORTED_PRICE:
				errorMessage = DGCInternal.getInstance().h("CODE_UNSUPPORTED_PRICE");
				break;
			case CODE_MESSAGE_SEND_FAILED:
				errorMessage = DGCInternal.getInstance().h("CODE_MESSAGE_SEND_FAILED");
				break;
			case CODE_NOT_LOGGED_IN:
			    errorMessage = DGCInternal.getInstance().h("CODE_NOT_LOGGED_IN");
			    break;
			default:
				errorMessage = DGCInternal.getInstance().h("CODE_UNKNOWN_ERROR");
				break;
		}
	}

	/**
	 * Returns the code exactly as passed in, even when it has no named constant.
	 */
	public int getErrorCode() 
	{
		return this.errorCode;
	}

	public String getErrorMessage() 
	{
		return this.errorMessage;
	}

	@Override
	public String toString() 
	{
		// For code 11 this gives [code=11, message=...], with the text the constructor set.
		return "[code=" + errorCode + ", " + "message=" + errorMessage + "]";
	}
}
