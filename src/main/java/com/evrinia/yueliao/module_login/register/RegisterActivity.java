package com.evrinia.yueliao.module_login.register;

/**
 * 注册方式。注册资料（EditBasicInfoActivity）只在手机号通过短信验证码校验之后才能进入，
 * 所以提交注册信息时标识为短信验证码注册
 */
public class RegisterActivity {

    /**
     * 短信验证码注册：1 是，0 否；随注册信息一起提交（isSmsRegister）
     */
    public static int isSmsRegister = 1;
}
