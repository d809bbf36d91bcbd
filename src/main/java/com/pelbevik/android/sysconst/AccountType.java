/*
 * Account kinds, each carrying a byte code through value(); getAccountType maps a code back to its
 * kind.
 */
package com.pelbevik.android.sysconst;

/**
 * 账户类型
 */
public enum AccountType {

	/**
	 * 普通账户
	 */
	COMMON {
		@Override
		public byte value() {
			return (byte) 0x00;
		}
	},
	/**
	 * 临时账户
	 */
	TEMP {
		@Override
		public byte value() {
			return (byte) 0x01;
		}
	},
	/**
	 * 新浪账户
	 */
	SINA_BLOG {
		@Override
		public byte value() {
			return (byte) 0x02;
		}
	},
	/**
	 * qq微博账户
	 */
	QQ_BLOG {
		@Override
		public byte value() {
			return (byte) 0x03;
		}
	},
	/**
	 * 手机账号
	 */
	PHONE {
		@Override
		public byte value() {
			return (byte) 0x04;
		}
	},
	/**
	 * qq账号
	 */
	QQ {
		@Override
		public byte value() {
			return (byte) 0x06;
		}
	};

	public abstract byte value();

	/**
	 * Codes with no kind, e.g. 5 or -1, fall back to COMMON, so mapping COMMON back gives 0 and
	 * not the original code.
	 */
	public static AccountType getAccountType(byte value) {
		AccountType rslt = COMMON;
		switch (value) {
		case 0x00:
			rslt = COMMON;
			break;
		case 0x01:
			rslt = TEMP;
			break;
		case 0x02:
			rslt = SINA_BLOG;
			break;
		case 0x03:
			rslt = QQ_BLOG;
			break;
		case 0x04:
			rslt = PHONE;
			break;
		case 0x06:
			rslt = QQ;
			break;
		default:
			break;
		}
		return rslt;
	}
}
