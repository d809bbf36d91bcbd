/*
 * Adds the common request fields (user id, product type, terminal type and app version) to a
 * caller's parameter map, and optionally the authentication fields too. Both overloads write into
 * the map they are given and return that same map. Existing entries with these keys are
 * overwritten, and a null map throws NullPointerException.
 */
package com.pelbevik.android.util;

import com.pelbevik.android.sysconst.BusinessConst;

import java.util.Map;

public class ParamsUtil {

    /**
     * 添加公用参数.
     *
     * @param isAuth true, 需要添加验证信息.
     */
    public static Map<String, String> putPublicParams(Map<String, String> params, boolean isAuth) {
        params.put("p_userId", String.valueOf(BusinessConst.getUserId()));
        params.put("p_productType", String.valueOf(BusinessConst.getP_productType()));
        params.put("p_terminalType", String.valueOf(BusinessConst.getP_terminalType()));
        params.put("p_appVersion", BusinessConst.getP_appVersion());

        // In this overload the authentication fields come from BusinessConst, and authType is
        // always "1".
        if (isAuth) {
            params.put("userId", String.valueOf(BusinessConst.getUserId()));
            params.put("authCode", BusinessConst.getAuthCode());
            params.put("authType", String.valueOf(1));
        }

        return params;
    }

    public static Map<String, String> putPublicParams(Map<String, String> params, boolean isAuth, long userId,
            String authCode, Byte authType) {
        // p_userId still comes from BusinessConst, not from the userId argument; that argument
        // only fills the authentication userId field.
        params.put("p_userId", String.valueOf(BusinessConst.getUserId()));
        params.put("p_productType", String.valueOf(BusinessConst.getP_productType()));
        params.put("p_terminalType", String.valueOf(BusinessConst.getP_terminalType()));
        params.put("p_appVersion", BusinessConst.getP_appVersion());

        if (isAuth) {
            params.put("userId", String.valueOf(userId));
            params.put("authCode", authCode);
            // String.valueOf on a null Byte yields the text "null".
            params.put("authType", String.valueOf(authType));
        }

        return params;
    }
}
