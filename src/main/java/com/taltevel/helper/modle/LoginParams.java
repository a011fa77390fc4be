package com.taltevel.helper.modle;

/**
 * 登录参数
 */
public class LoginParams {

    /**
     * 登录方式
     */
    public interface LoginType {

        int COMMON = 0;
        int QQ = 1;
        int WX = 2;
    }

    private int loginType = LoginType.COMMON;

    public LoginParams(int loginType) {
        this.loginType = loginType;
    }
}
