/*
 * Holds the service endpoints as URL strings, each built by appending a fixed path to one base
 * address, plus a few writable static fields for the logged-in user. The base address is read from
 * the JVM system property pda.baseUrl when this class is initialised, falling back to the built-in
 * default. Every endpoint constant is concatenated at that same moment, so changing the property
 * afterwards has no effect on any of them.
 */
package com.syvonia.pdadevice.config;

public class CallBack {

    /**
     * 服务地址（JVM 系统属性 pda.baseUrl 可改指其他服务，手持机上未设置）
     */
    public static final String BaseUrl = System.getProperty("pda.baseUrl", "http://10.100.21.93:9100/PDA");
    /**
     * 登录
     */
    public static final String LOGIN = BaseUrl+"/denglu/login/dlcx";
    /**
     * 获取角色信息
     */
    public static final String GET_JS = BaseUrl+"/denglu/login/jscx";

    /**
     * Unlike the endpoint constants, these are writable statics shared by the whole process; the
     * user and password start as null and the login flag as false, and this class never assigns
     * them after that.
     */
    public static String VALUE_LOGINUSER;
    public static String VALUE_LOGINPASS;
    public static boolean VALUE_ISLOGIN = false;

    /**
     * 获取部门工号角色信息
     */
    public static final String USER_LIST = BaseUrl+"/denglu/login/userlist";
    /**
     * 添加用户或修改密码
     */
    public static final String INSERT_USER = BaseUrl+"/denglu/login/adduser";
    /**
     * Separate update endpoint beside INSERT_USER, under the same login path prefix.
     */
    public static final String UPDATE_USER = BaseUrl+"/denglu/login/updateuser";

    /**
     * 入库接收
     */
    public static final String GET_RKJSLIST = BaseUrl+"/rkjs/pcah/rksh";          //车辆信息
    public static final String POST_ADDRKJS = BaseUrl+"/rkjs/pcah/addrksh";           //接收

    /**
     * 扫码入库
     */
    public static final String GET_KSFY = BaseUrl+"/ckfy/ckz/ksfy";               //库位
    public static final String GET_CKQR = BaseUrl+"/ckfy/ckz/ckqr";               //标签

    /**
     * 成品发货
     */
    public static final String GET_FHZX = BaseUrl+"/fhzx/fhqr/fhzx";              //车辆
    public static final String GET_FHLIST = BaseUrl+"/fhzx/fhqr/fhlist";          //工单号列表
    public static final String GET_FHXQ = BaseUrl+"/fhzx/fhqr/fhxq";              //明细数据
    public static final String GET_FHQR = BaseUrl+"/fhzx/fhqr/fhqrz";             //发货
    public static final String GET_DELFH = BaseUrl+"/fhzx/fhqr/delfh";            //删除发货数据
    public static final String GET_FHSLX = BaseUrl+"/fhzx/fhqr/fhslx";            //领吊牌车间

    /**
     * 吊牌发放
     */
    public static final String POST_BZRWCX = BaseUrl+"/bzrw/bzmenu/bzcx";          //标准任务查询
    public static final String POST_BZRWSE = BaseUrl+"/bzrw/bzmenu/bzse";          //标准任务领取

    /**
     * 拣货方案
     */
    public static final String GET_STOREGJ = BaseUrl+"/gj/storegj/cx";              //查询全部拣货信息
    public static final String GET_STORE_BY_LOC = BaseUrl+"/gj/storegj/zdcx";        //按库位查询
    public static final String GJ_ADD = BaseUrl+"/gj/storegj/add";                              //添加拣货方案
    public static final String GJ_DEL = BaseUrl+"/gj/storegj/del";                              //删除拣货方案
    public static final String GJ_SEARCH = BaseUrl+"/gj/storegj/search";                        //查询当前单据情况
    public static final String GJ_BASE_LIST = BaseUrl+"/gj/storegj/baseList";                                 //拣货方案名称定义表
    public static final String GJ_LOG = BaseUrl+"/gj/storelog/add";                             //拣货日志
}
