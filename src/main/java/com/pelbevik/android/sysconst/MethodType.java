package com.pelbevik.android.sysconst;

/**
 * Constant names do not always match their path: USER_INFO requests /userExtInfo, LOGIN_OUT
 * requests /logout and RECOMMENDFRIENDS_LIST requests /recommendFriends, so read the path in
 * getValue rather than deriving it from the name.
 */
public enum MethodType {

    // ----业务常量(公共)----
    //鉴权
    AUTH{
        @Override
        public String getValue(){
            // The scheme and host are written out in each constant rather than shared, so changing
            // the scheme means editing every getValue below.
            return "http://"+ CommConst.COMMON_SVR_ADDRESS+"/auth";
        }
    },
    //用户注册
    REG{
        @Override
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/reg";
        }
    },
    //校验第三方账号是否曾经绑定过
    CHECK_THIRD_PARTY_ACCOUNT{
        @Override
        public String getValue(){
            // The path writes Thirdparty with a lowercase p, as BIND_THIRD_PARTY_ACCOUNT does
            // below, unlike the underscored constant name.
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/checkThirdpartyAccount";
        }
    },
    //push消息绑定
    UPDATE_PUSH_MESSAGE_ACCOUNT{
        @Override
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/updatePushMessageAccount";
        }
    },
    //绑定第三方账号
    BIND_THIRD_PARTY_ACCOUNT{
        @Override
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/bindThirdpartyAccount";
        }
    },
    //取验证码
    SEND_VALI_DATE_CODE{
        @Override
        public String getValue(){
            // Returns the same string as SEND_VALIDATA_CODE further down; both constants resolve
            // to /sendValidateCode on the common host.
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/sendValidateCode";
        }
    },
    //验证验证码
    CHECK_VALI_DATE_CODE{
        @Override
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/checkValidateCode";
        }
    },
    //意见反馈
    FEEDBACK{
        // FEEDBACK through BIND_EMAIL override getValue without @Override; the abstract
        // declaration still forces each constant to supply it, so behaviour is the same as the
        // annotated ones.
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/feedback";
        }
    },
    //设置个人信息(设备、昵称、头像等)
    DEVICE{
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/device";
        }
    },
    //绑定手机号
    BIND_MOBILE{
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/bindMobile";
        }
    },
    //取验证码
    SEND_VALIDATA_CODE{
        public String getValue(){
            // Same URL as SEND_VALI_DATE_CODE above, so either constant reaches the same endpoint.
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/sendValidateCode";
        }
    },
    //绑定邮箱
    BIND_EMAIL{
        public String getValue(){
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/bindEmail";
        }
    },
    //修改用户属性(设备、昵称、头像等)
    MODIFY_USER_INFO{

        @Override
        public String getValue() {
            // Same URL as MODIFY_USER_PROPERTY below: both resolve to /modifyUserProperty.
            return "http://"+CommConst.COMMON_SVR_ADDRESS+"/modifyUserProperty";
        }
    },
    //修改密码
    EDIT_PASSWORD{

        @Override
        public String getValue() {
            // The path is the lowercase /editpasswd, not a form of the constant name.
            return "http://" + CommConst.COMMON_SVR_ADDRESS + "/editpasswd";
        }
    },
    //登出
    LOGIN_OUT{

        @Override
        public String getValue() {
            // LOGIN_OUT resolves to /logout.
            return "http://" + CommConst.COMMON_SVR_ADDRESS + "/logout";
        }
    },
    //修改用户某个属性
    MODIFY_USER_PROPERTY{

        @Override
        public String getValue() {
            return "http://" + CommConst.COMMON_SVR_ADDRESS + "/modifyUserProperty";
        }
    },
    //--------业务常量(c轨迹)----------
    //日记本分类列表
    DIARY_LIST{
        // From here to the end every constant uses CL_SVR_ADDRESS instead of COMMON_SVR_ADDRESS,
        // so these calls can go to a different host from the account calls above.
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/diaryList";
        }
    },
    //日记本详情
    DIARY_DETAIL{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/diaryDetail";
        }
    },
    //日记本对应的日记列表
    DIARY_ITEM_LIST{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/diaryItemList";
        }
    },
    //更新日记本的地点、经度、纬度、时间、信息
    DIARY_UPDATE{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/diaryUpdate";
        }
    },
    //更新日记信息
    DIARY_ITEM_UPDATE{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/diaryItemUpdate";
        }
    },
    //查找用户
    SEARCH_USER{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/searchUser";
        }
    },
    //消息列表
    MESSAGE_LIST{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/messageList";
        }
    },
    //删除日记及日记节点
    DELETE_DIARY{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/deleteDiary";
        }
    },
    //删除评论
    DELETE_COMMENT{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/deleteComment";
        }
    },
    //评论列表
    COMMENT_LIST{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/commentList";
        }
    },
    //提交评论
    COMMENT_COMMIT{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/commentCommit";
        }
    },
    //获取用户简略信息
    USER_INFO{
        public String getValue(){
            // USER_INFO resolves to /userExtInfo, not /userInfo.
            return "http://"+CommConst.CL_SVR_ADDRESS+"/userExtInfo";
        }
    },
    //点赞列表
    USER_PRAISED{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/userPraised";
        }
    },
    //关注某个用户
    FOCUS_USER{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/focusUser";
        }
    },
    //轨迹列表
    TRIP_LIST{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/tripList";
        }
    },
    //保存或者更新轨迹信息
    TRIP_UPDATE{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/tripUpdate";
        }
    },
    //获取某条轨迹的详细轨迹
    TRIP_DETAIL{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/tripDetail";
        }
    },
    //开始一条新轨迹
    ON_THE_WAY_TRIP{
        public String getValue(){
            // The path is /onthewayTrip, one word with no separators, unlike the constant name.
            return "http://"+CommConst.CL_SVR_ADDRESS+"/onthewayTrip";
        }
    },
    //结束一条本地记录的轨迹
    END_TRIP{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/endTrip";
        }
    },
    //微信、通讯录朋友
    SOCIAL_LIST{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/socialList";
        }
    },
    //推荐用户
    RECOMMENDFRIENDS_LIST{
        public String getValue(){
            // The path drops the List suffix of the constant name: /recommendFriends.
            return "http://"+CommConst.CL_SVR_ADDRESS+"/recommendFriends";
        }
    },
    //分享音乐
    UPDATE_DIARY_MUSIC{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/updateDiaryMusic";
        }
    },
    //删除轨迹
    DELETE_TRIP{
        public String getValue(){
            return "http://"+CommConst.CL_SVR_ADDRESS+"/deleteTrip";
        }
    };
    /**
     * Abstract, so each constant must give its own body; a new constant declared without one will
     * not compile.
     */
    public abstract String getValue();
}
