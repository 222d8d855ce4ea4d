/*
 * Enumerates the printer driver brands the code recognises, each paired with a display name, with
 * OTHER as the fallback for unknown names.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;

public enum DriverBrand {

    GPrinter("佳博"),
    SPRT("思普瑞特"),
    XPrinter("芯烨"),
    SNBC("新北洋"),
    AIBAO("爱宝"),
    MS("美商"),
    ZQ("中崎"),
    RP("容大"),
    AOKIA("奥家"),
    ZJ("资江"),

    JT("甲田"),
    HS("浩顺"),
    XSD("新士代"),

    HY("汉印"),
    JR("君容"),
    EPSON("爱普生"),
    HB("瀚邦"),

    MTDP("美团"),
    MT80("MT80"),
    MTPRT("MTPRT"),
    NYear("恩叶"),

    Sunmi("商米"),
    ACR("ACR"),
    MTS4S("MTS4S"),
    MTS4Sp("MTS4Sp"),
    MTS4SMini("MTS4Mini"),
    MTL4("MTL4"),

    Telpo("天波"),
    Telpo619("天波619"),

    VelleRel("联迪"),
    Centerm("升腾"),
    FK("复坤"),
    SaBao("萨宝"),

    LN("林诺"),

    Deli("得力"),   // deli printer

    BIXOLON("毕索龙"),
    PROFESSION_OTHER("专业版其他"),
    OnePlusOne("壹佳一"),
    LongFly("龙飞"),
    JQTEK("济强"),
    HiStone("海石"),
    SED("桑达"),
    OTHER("其他");

    private String brand;

    private DriverBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Looks up by display name, not by constant name, and the two differ for most constants. The
     * first constant whose display name matches wins, and any name that matches none returns
     * OTHER.
     */
    public static DriverBrand fromBrand(String brand) {
        for (DriverBrand brandInfo : DriverBrand.values()) {
            if (CommonUtils.isEqualNullSafe(brand, brandInfo.brand)) {
                return brandInfo;
            }
        }
        return OTHER;
    }
}
