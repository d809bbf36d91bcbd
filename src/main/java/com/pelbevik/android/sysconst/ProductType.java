/*
 * Ties each product to a byte code and decodes codes back: getValue gives the code and
 * getProductType maps a code to a constant, falling back to QUANZI.
 */
package com.pelbevik.android.sysconst;

/**
 * 产品类型
 */
public enum ProductType {
    /** 轨迹猎人追风侠 */
    QUANZI {
        @Override
        public byte getValue() {
            return 1;
        }
    },
    /** 轨迹猎人助手 */
    ZHUSHOU {
        @Override
        public byte getValue() {
            return 0;
        }
    },
    /**轨迹屋*/
    KULV {
        @Override
        public byte getValue() {
            return 2;
        }
    },
    /**网页*/
    WEB{
        public byte getValue() {
            return 4;
        }
    };
    
    public static ProductType getProductType(byte value) {
        ProductType rslt = QUANZI;
        switch (value) {
            case 0:
                rslt = ZHUSHOU;
                break;
            case 1:
                rslt = QUANZI;
                break;
            case 2:
                rslt = KULV;
                break;
            // Case 4 has no break and runs into default, which only breaks, so 4 still yields WEB;
            // an unlisted code such as 3 keeps the initial QUANZI.
            case 4:
                rslt = WEB;
            default:
                //默认追风
                break;
        }
        return rslt;
    }
    
    public abstract byte getValue();
}
