/*
 * Builds, once when the class is initialised, two HashMap tables that map a key made of a
 * connection prefix, a brand and a print type, joined with underscores, to a configured
 * instruction set and to a DriverParameter bundle. Each bundle holds connection timing, two
 * flow-control profiles and font widths. The static block configures one pair of objects per
 * printer group and stores that same pair under every key of the group. getDriverParams and
 * getDriverParameter rebuild the key from their enum arguments, look it up, and build fresh
 * defaults on a miss instead of failing. Nothing writes the tables after the static block, and a
 * key put twice keeps the later value.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.CommonInstructionSet;
import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.EPSONInstructionSet;
import com.sankuai.erp.core.parser.instruction.EscFontInstructionSet;
import com.sankuai.erp.core.parser.instruction.GeneralInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.MTInstructionSet;
import com.sankuai.erp.core.parser.instruction.MTLPCTsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.SNBCEscInstructionSet;
import com.sankuai.erp.core.parser.instruction.TelpoEscInstrutionSet;

import java.util.HashMap;

/**
 * Holds only static state and two static getters, and nothing in this class creates an instance of
 * it. Both maps are private and only the static block writes them, so the configuration stays
 * fixed once the class is initialised. Supporting another printer means adding, inside the static
 * block, an instructionSets put and a parameters put under the same key, spelled exactly as the
 * getters concatenate it from getPrefix, getBrand and getType.
 */
public final class PrintDriver_Config_V2 {

    /* 驱动参数 */
    private static final HashMap<String, DriverParameter> parameters = new HashMap<>();

    /* 指令集 */
    private static final HashMap<String, InstructionSet> instructionSets = new HashMap<>();

    static {

        //region 这里是 网络-ESC-爱普生、其他

        CommonInstructionSet network_escposschineseset = new GeneralInstructionSet();
        // Only the variable, not the chain's result, is stored in the tables below, so these
        // sixteen values take effect only because each setter changes the object it is called on.
        // Many later instances repeat this chain with the same values. The ones that differ are
        // the serial and parallel sets (timeout 32), the embedded-device sets (dither, trim and
        // compression off) and the dot-matrix sets (debug on, dpi 160, density 144, threshold 200,
        // four copies, nine retries).
        network_escposschineseset.setDither(true) //图像处理
                                 .setTrimBlank(true) //是否对图片去除四周空白边
                                 .setDebug(false) //图片输出结果是否生成图片文件
                                 .setAutoFeed(true) //自动走纸
                                 .setDpi(203) //分辨率
                                 .setPrintDensity(203) //打印密度
                                 .setThreshold(0) //图像处理阈值
                                 .setCopies(1) //打印份数
                                 .setInvertColor(false) //打印反相
                                 .setReversePrint(false) //打印反转180°
                                 .setContrast(5) //打印的质量
                                 .setSpeed(1.0f) //打印机速度
                                 .setCompressed(true) //是否压缩
                                 .setMaxSize(32) //最大打印位图的宽度
                                 .setRetryCount(4) //驱动重试次数
                                 .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        ConnectionParameter connectionParameter = ConnectionParameter.newBuilder()
                                                                     .monitorInterval(5000)  //连接查询间隔时间ms
                                                                     .connectTimeout(7000)   //连接超时时间ms
                                                                     .detectorPort(9100)     //连接端口
                                                                     .transmitJobInterval(10) //连接发送间隔
                                                                     .monitorReadTimeout(5000)
                                                                     .queryBitmapFeedBackTimeout(5000)
                                                                     .queryFeedBackTimeout(3000)
                                                                     .build();
        /* 设置流控参数 */
        FlowControlParameter flowControlParameter = FlowControlParameter.newBuilder()
                                                                        .transmitPackageInterval(10) //发包延时ms
                                                                        .buffer(2000) //单包数据大小
                                                                        .transmitReadTimeout(5000)   // 流控读取数据超时
                                                                        .build();
        // This second flow-control profile is passed third to the DriverParameter constructor
        // below, after the connection profile and the main flow profile. This class never chooses
        // between the two profiles; it only hands both over. In this region it matches the main
        // profile except for the package interval, 50 ms instead of 10 ms.
        FlowControlParameter flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                                           .buffer(2000) //单包数据大小
                                                                           .transmitPackageInterval(50) //发包延时ms
                                                                           .transmitReadTimeout(5000)  // 流控读取数据超时
                                                                           .build();
        /* 设置字体参数 */
        FontWidthParameter fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        DriverParameter driverParameter = new DriverParameter(connectionParameter,
                flowControlParameter, flowControlST_Parameter, fontWidthParameter);
        //网络
        instructionSets.put("NETWORK_爱普生_热敏小票", network_escposschineseset);

        // Both tables receive the identical key string. The getters search each table on its own.
        // If a key were added to only one table, one getter would return the configured object
        // while the other would fall back to its defaults, so the puts are kept in matching pairs.
        parameters.put("NETWORK_爱普生_热敏小票", driverParameter);

        //网络
        instructionSets.put("NETWORK_其他_热敏小票", network_escposschineseset);

        // The same DriverParameter object is stored under all four keys of this region. The table
        // shares it, but getDriverParameter builds a new DriverParameter from it on every hit, so
        // callers never receive the stored reference itself.
        parameters.put("NETWORK_其他_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__爱普生_热敏小票", network_escposschineseset);

        // The getters put exactly one underscore between prefix and brand. This double-underscore
        // key is found only when getPrefix returns text that already ends in one underscore. A
        // prefix without it would build a single-underscore key and miss both tables.
        parameters.put("mtethernetprinter__爱普生_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__其他_热敏小票", network_escposschineseset);

        // This is the last use of this region's objects. The locals are reassigned in the next
        // region, but the tables already hold the references taken at put time, so those
        // reassignments do not alter the four entries above.
        parameters.put("mtethernetprinter__其他_热敏小票", driverParameter);
        //endregion

        //region 这里是 网络-TSPL-爱普生、其他
        CommonInstructionSet tsplSet = new CommonTsplInstructionSet();
        // A separate CommonTsplInstructionSet with the same sixteen values as the receipt set
        // above. Because it is its own object, a later change to one set would not reach keys that
        // hold the other, even though their values currently match.
        tsplSet.setDither(true) //图像处理
               .setTrimBlank(true) //是否对图片去除四周空白边
               .setDebug(false) //图片输出结果是否生成图片文件
               .setAutoFeed(true) //自动走纸
               .setDpi(203) //分辨率
               .setPrintDensity(203) //打印密度
               .setThreshold(0) //图像处理阈值
               .setCopies(1) //打印份数
               .setInvertColor(false) //打印反相
               .setReversePrint(false) //打印反转180°
               .setContrast(5) //打印的质量
               .setSpeed(1.0f) //打印机速度
               .setCompressed(true) //是否压缩
               .setMaxSize(32) //最大打印位图的宽度
               .setRetryCount(4) //驱动重试次数
               .setTimeout(1984); //通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(5000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(10) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)  // 流控读取数据超时
                                                   .build();
        // The connection and flow locals are rebuilt here rather than reused, and driverParameter
        // is then reassigned to a new bundle. Every put in a region must come after that
        // reassignment. A put placed above it would store the previous region's bundle under the
        // new key.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(2000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络
        instructionSets.put("NETWORK_爱普生_热敏标签", tsplSet);

        // These keys differ from the receipt keys above only in the print-type segment. One prefix
        // and brand can therefore resolve to the receipt set or to this label set, depending on
        // what PrintType.getType() returns.
        parameters.put("NETWORK_爱普生_热敏标签", driverParameter);

        //网络
        instructionSets.put("NETWORK_其他_热敏标签", tsplSet);

        parameters.put("NETWORK_其他_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__爱普生_热敏标签", tsplSet);

        parameters.put("mtethernetprinter__爱普生_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__其他_热敏标签", tsplSet);

        // That makes four keys, two prefixes times two brand segments, all mapped to the one label
        // set and the one bundle built in this region.
        parameters.put("mtethernetprinter__其他_热敏标签", driverParameter);
        //endregion

        //region 这里是 网络-ESC-美团
        //美团网络-ESC打印参数
        CommonInstructionSet network_meituan_set = new MTInstructionSet();
        // The image values are the same sixteen as before. What changes in this region is the
        // instruction-set class and, in the profiles built next, a monitor interval of 2000
        // instead of 5000 ms and a job interval of 200 instead of 10 ms.
        network_meituan_set.setDither(true) //图像处理
                           .setTrimBlank(true) //是否对图片去除四周空白边
                           .setDebug(false) //图片输出结果是否生成图片文件
                           .setAutoFeed(true) //自动走纸
                           .setDpi(203) //分辨率
                           .setPrintDensity(203) //打印密度
                           .setThreshold(0) //图像处理阈值
                           .setCopies(1) //打印份数
                           .setInvertColor(false) //打印反相
                           .setReversePrint(false) //打印反转180°
                           .setContrast(5) //打印的质量
                           .setSpeed(1.0f) //打印机速度
                           .setCompressed(true) //是否压缩
                           .setMaxSize(32) //最大打印位图的宽度
                           .setRetryCount(4) //驱动重试次数
                           .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(20000) //单包数据大小
                                                   .transmitReadTimeout(5000)  // 流控读取数据超时
                                                   .build();
        // Both profiles here use a buffer of 20000, ten times the 2000 of the first two regions.
        // Only the package interval separates them: 10 ms for the main profile and 50 ms for this
        // one.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(20000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络
        instructionSets.put("NETWORK_美团_热敏小票", network_meituan_set);

        // The next nine keys all share this one instruction set and this one bundle. They are
        // three brand or model segments, each repeated under the plain network prefix, the
        // double-underscore prefix and "PRIV-PROTO:".
        parameters.put("NETWORK_美团_热敏小票", driverParameter);

        //网络
        instructionSets.put("NETWORK_MT80_热敏小票", network_meituan_set);

        parameters.put("NETWORK_MT80_热敏小票", driverParameter);

        //网络
        instructionSets.put("NETWORK_MTPRT_热敏小票", network_meituan_set);

        // The three receipt keys under the plain network prefix end here. The same three segments
        // are repeated below under two other prefixes, so a lookup under any of the three prefixes
        // returns identical configuration.
        parameters.put("NETWORK_MTPRT_热敏小票", driverParameter);


        //网络
        instructionSets.put("mtethernetprinter__美团_热敏小票", network_meituan_set);

        parameters.put("mtethernetprinter__美团_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__MT80_热敏小票", network_meituan_set);

        parameters.put("mtethernetprinter__MT80_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__MTPRT_热敏小票", network_meituan_set);

        // This is the third double-underscore key in this region. It reads back the very objects
        // stored under the matching network keys, so switching a printer between these two
        // prefixes changes nothing in its configuration.
        parameters.put("mtethernetprinter__MTPRT_热敏小票", driverParameter);

        //网络
        instructionSets.put("PRIV-PROTO:_美团_热敏小票", network_meituan_set);

        // The colon belongs to the stored key, so getPrefix must return it too. The getters add
        // only the underscore that follows the colon.
        parameters.put("PRIV-PROTO:_美团_热敏小票", driverParameter);

        //网络
        instructionSets.put("PRIV-PROTO:_MT80_热敏小票", network_meituan_set);

        parameters.put("PRIV-PROTO:_MT80_热敏小票", driverParameter);

        //网络
        instructionSets.put("PRIV-PROTO:_MTPRT_热敏小票", network_meituan_set);

        // These "PRIV-PROTO:" entries exist only for the receipt type. The label region that
        // follows registers no "PRIV-PROTO:" keys, so a label lookup under that prefix misses and
        // receives the getters' defaults.
        parameters.put("PRIV-PROTO:_MTPRT_热敏小票", driverParameter);
        //endregion

        //region 这里是 网络-TSPL-美团
        //-TSPL-美团
        CommonInstructionSet network_meituan_tspl = new CommonTsplInstructionSet();
        // Label jobs for the three segments above use the generic CommonTsplInstructionSet rather
        // than the receipt region's dedicated class, with the same sixteen image values.
        network_meituan_tspl.setDither(true) //图像处理
                            .setTrimBlank(true) //是否对图片去除四周空白边
                            .setDebug(false) //图片输出结果是否生成图片文件
                            .setAutoFeed(true) //自动走纸
                            .setDpi(203) //分辨率
                            .setPrintDensity(203) //打印密度
                            .setThreshold(0) //图像处理阈值
                            .setCopies(1) //打印份数
                            .setInvertColor(false) //打印反相
                            .setReversePrint(false) //打印反转180°
                            .setContrast(5) //打印的质量
                            .setSpeed(1.0f) //打印机速度
                            .setCompressed(true) //是否压缩
                            .setMaxSize(32) //最大打印位图的宽度
                            .setRetryCount(4) //驱动重试次数
                            .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(20000) //单包数据大小
                                                   .transmitReadTimeout(5000)  // 流控读取数据超时
                                                   .build();
        // Every value here is identical to the profiles of the receipt region above: 20000
        // buffers, 10 ms and 50 ms package intervals and a 5000 ms read timeout. The connection
        // profile also repeats the 2000 ms monitor and 200 ms job intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(20000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络TSPL打印参数
        instructionSets.put("NETWORK_美团_热敏标签", network_meituan_tspl);

        // Six label keys are registered here, three segments under each of the two network
        // prefixes, all sharing this instance and this bundle.
        parameters.put("NETWORK_美团_热敏标签", driverParameter);

        //网络
        instructionSets.put("NETWORK_MT80_热敏标签", network_meituan_tspl);

        parameters.put("NETWORK_MT80_热敏标签", driverParameter);

        //网络
        instructionSets.put("NETWORK_MTPRT_热敏标签", network_meituan_tspl);

        parameters.put("NETWORK_MTPRT_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__美团_热敏标签", network_meituan_tspl);

        parameters.put("mtethernetprinter__美团_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__MT80_热敏标签", network_meituan_tspl);

        parameters.put("mtethernetprinter__MT80_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__MTPRT_热敏标签", network_meituan_tspl);

        // This ends the label keys. The bundle built for this region is referenced only by these
        // six entries.
        parameters.put("mtethernetprinter__MTPRT_热敏标签", driverParameter);
        //endregion

        //region 这里是 网络-ESC-佳博
        //佳博网络ESC打印参数
        CommonInstructionSet network_escposschineseset_jiabo = new CommonEscInstrutionSet();
        // This region uses CommonEscInstrutionSet instead of the dedicated class of the previous
        // region. The image values are unchanged.
        network_escposschineseset_jiabo.setDither(true) //图像处理
                                       .setTrimBlank(true) //是否对图片去除四周空白边
                                       .setDebug(false) //图片输出结果是否生成图片文件
                                       .setAutoFeed(true) //自动走纸
                                       .setDpi(203) //分辨率
                                       .setPrintDensity(203) //打印密度
                                       .setThreshold(0) //图像处理阈值
                                       .setCopies(1) //打印份数
                                       .setInvertColor(false) //打印反相
                                       .setReversePrint(false) //打印反转180°
                                       .setContrast(5) //打印的质量
                                       .setSpeed(1.0f) //打印机速度
                                       .setCompressed(true) //是否压缩
                                       .setMaxSize(32) //最大打印位图的宽度
                                       .setRetryCount(4) //驱动重试次数
                                       .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(20000) //单包数据大小
                                                   .transmitReadTimeout(5000)  // 流控读取数据超时
                                                   .build();
        // The connection and flow values here repeat those of the two regions before it: monitor
        // interval 2000, job interval 200, and buffers of 20000 with 10 ms and 50 ms package
        // intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(20000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络ESC打印参数
        instructionSets.put("NETWORK_佳博_热敏小票", network_escposschineseset_jiabo);

        // Only two keys use this region's objects, one per network prefix, both for the receipt
        // type.
        parameters.put("NETWORK_佳博_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__佳博_热敏小票", network_escposschineseset_jiabo);

        parameters.put("mtethernetprinter__佳博_热敏小票", driverParameter);
        //endregion

        //region 这里是 网络-TSPL-佳博
        //-TSPL-佳博
        CommonInstructionSet network_escposschineseset_jiabo_tspl = new CommonTsplInstructionSet();
        // The label set for the same brand segment is again a plain CommonTsplInstructionSet. It
        // is a new object even though its values match the other label sets.
        network_escposschineseset_jiabo_tspl.setDither(true) //图像处理
                                            .setTrimBlank(true) //是否对图片去除四周空白边
                                            .setDebug(false) //图片输出结果是否生成图片文件
                                            .setAutoFeed(true) //自动走纸
                                            .setDpi(203) //分辨率
                                            .setPrintDensity(203) //打印密度
                                            .setThreshold(0) //图像处理阈值
                                            .setCopies(1) //打印份数
                                            .setInvertColor(false) //打印反相
                                            .setReversePrint(false) //打印反转180°
                                            .setContrast(5) //打印的质量
                                            .setSpeed(1.0f) //打印机速度
                                            .setCompressed(true) //是否压缩
                                            .setMaxSize(32) //最大打印位图的宽度
                                            .setRetryCount(4) //驱动重试次数
                                            .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(20000) //单包数据大小
                                                   .transmitReadTimeout(5000)  // 流控读取数据超时
                                                   .build();
        // These are the same numbers as the receipt profile of this brand segment, so its receipt
        // and label keys differ only in which instruction set they return.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(20000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络TSPL打印参数
        instructionSets.put("NETWORK_佳博_热敏标签", network_escposschineseset_jiabo_tspl);

        parameters.put("NETWORK_佳博_热敏标签", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__佳博_热敏标签", network_escposschineseset_jiabo_tspl);

        // As in the receipt case, label keys for this segment exist under the two network prefixes
        // only. Other prefixes fall through to the shared USB, Bluetooth or default entries.
        parameters.put("mtethernetprinter__佳博_热敏标签", driverParameter);
        //endregion

        //region 这里是 网络-字库打印-容大
        //容大ESC打印参数
        CommonInstructionSet network_font_set = new EscFontInstructionSet();
        // EscFontInstructionSet handles this brand segment's network receipts, with the usual
        // sixteen image values. The difference in this region lies in the slower timing built
        // below.
        network_font_set.setDither(true) //图像处理
                        .setTrimBlank(true) //是否对图片去除四周空白边
                        .setDebug(false) //图片输出结果是否生成图片文件
                        .setAutoFeed(true) //自动走纸
                        .setDpi(203) //分辨率
                        .setPrintDensity(203) //打印密度
                        .setThreshold(0) //图像处理阈值
                        .setCopies(1) //打印份数
                        .setInvertColor(false) //打印反相
                        .setReversePrint(false) //打印反转180°
                        .setContrast(5) //打印的质量
                        .setSpeed(1.0f) //打印机速度
                        .setCompressed(true) //是否压缩
                        .setMaxSize(32) //最大打印位图的宽度
                        .setRetryCount(4) //驱动重试次数
                        .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(500) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(100) //发包延时ms
                                                   .buffer(5000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Unlike every earlier region, the two profiles here use different buffers: 5000 for the
        // main profile and 450 for this one, about eleven to one. Both wait 100 ms between
        // packages, and the job interval above is raised to 500.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(450) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络-字库打印参数
        instructionSets.put("NETWORK_容大_热敏小票", network_font_set);

        // Two receipt keys, one per network prefix, share the font-based set and the slower
        // bundle.
        parameters.put("NETWORK_容大_热敏小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__容大_热敏小票", network_font_set);

        parameters.put("mtethernetprinter__容大_热敏小票", driverParameter);
        //endregion

        //region 这里是 网络-TSPL-容大
        CommonInstructionSet network_font_set_2 = new CommonTsplInstructionSet();
        // This label set is a CommonTsplInstructionSet despite the variable's name. Only the
        // receipt path of this brand segment uses the font-based class.
        network_font_set_2.setDither(true) //图像处理
                          .setTrimBlank(true) //是否对图片去除四周空白边
                          .setDebug(false) //图片输出结果是否生成图片文件
                          .setAutoFeed(true) //自动走纸
                          .setDpi(203) //分辨率
                          .setPrintDensity(203) //打印密度
                          .setThreshold(0) //图像处理阈值
                          .setCopies(1) //打印份数
                          .setInvertColor(false) //打印反相
                          .setReversePrint(false) //打印反转180°
                          .setContrast(5) //打印的质量
                          .setSpeed(1.0f) //打印机速度
                          .setCompressed(true) //是否压缩
                          .setMaxSize(32) //最大打印位图的宽度
                          .setRetryCount(4) //驱动重试次数
                          .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(500) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(100) //发包延时ms
                                                   .buffer(5000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // The label bundle copies the receipt bundle's numbers exactly, including the 450 buffer
        // and 100 ms interval here and the 500 ms job interval.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(450) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络-TSPL打印参数
        instructionSets.put("NETWORK_容大_热敏标签", network_font_set_2);

        parameters.put("NETWORK_容大_热敏标签", driverParameter);

        //网络-TSPL打印参数
        instructionSets.put("mtethernetprinter__容大_热敏标签", network_font_set_2);

        // Label entries for this segment are registered under the same two prefixes as its receipt
        // entries.
        parameters.put("mtethernetprinter__容大_热敏标签", driverParameter);
        //endregion

        //region 这里是 网络-ESC-芯烨
        //芯烨ESC打印参数
        CommonInstructionSet network_xyt = new CommonEscInstrutionSet();
        // This region returns to CommonEscInstrutionSet with the standard image values. Its
        // connection profile uses a job interval of 1000 ms, the largest among the network receipt
        // regions, which otherwise use 10, 100, 200 or 500.
        network_xyt.setDither(true) //图像处理
                   .setTrimBlank(true) //是否对图片去除四周空白边
                   .setDebug(false) //图片输出结果是否生成图片文件
                   .setAutoFeed(true) //自动走纸
                   .setDpi(203) //分辨率
                   .setPrintDensity(203) //打印密度
                   .setThreshold(0) //图像处理阈值
                   .setCopies(1) //打印份数
                   .setInvertColor(false) //打印反相
                   .setReversePrint(false) //打印反转180°
                   .setContrast(5) //打印的质量
                   .setSpeed(1.0f) //打印机速度
                   .setCompressed(true) //是否压缩
                   .setMaxSize(32) //最大打印位图的宽度
                   .setRetryCount(4) //驱动重试次数
                   .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(1000) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(3000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Both profiles use buffer 3000. The package interval is 10 ms for the main profile and
        // 100 ms for this one.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(3000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络打印参数
        instructionSets.put("NETWORK_芯烨_热敏小票", network_xyt);

        // Two keys, one per network prefix, both for receipts.
        parameters.put("NETWORK_芯烨_热敏小票", driverParameter);

        //网络打印参数
        instructionSets.put("mtethernetprinter__芯烨_热敏小票", network_xyt);

        parameters.put("mtethernetprinter__芯烨_热敏小票", driverParameter);
        //endregion

        //region 这里是 网络-TSPL-芯烨
        CommonInstructionSet network_xyt2 = new CommonTsplInstructionSet();
        // The label set for the same segment. Its connection profile below differs from the
        // receipt one only in the job interval, 600 ms instead of 1000.
        network_xyt2.setDither(true) //图像处理
                    .setTrimBlank(true) //是否对图片去除四周空白边
                    .setDebug(false) //图片输出结果是否生成图片文件
                    .setAutoFeed(true) //自动走纸
                    .setDpi(203) //分辨率
                    .setPrintDensity(203) //打印密度
                    .setThreshold(0) //图像处理阈值
                    .setCopies(1) //打印份数
                    .setInvertColor(false) //打印反相
                    .setReversePrint(false) //打印反转180°
                    .setContrast(5) //打印的质量
                    .setSpeed(1.0f) //打印机速度
                    .setCompressed(true) //是否压缩
                    .setMaxSize(32) //最大打印位图的宽度
                    .setRetryCount(4) //驱动重试次数
                    .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(600) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(3000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Buffers and intervals here are the same as in the receipt profiles above: 3000, with 10
        // ms and 100 ms package intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(3000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络-TSPL
        instructionSets.put("NETWORK_芯烨_热敏标签", network_xyt2);

        parameters.put("NETWORK_芯烨_热敏标签", driverParameter);

        //网络-TSPL
        instructionSets.put("mtethernetprinter__芯烨_热敏标签", network_xyt2);

        // As with the receipt keys, only the two network prefixes carry label entries for this
        // segment.
        parameters.put("mtethernetprinter__芯烨_热敏标签", driverParameter);
        //endregion

        //region 这里是 网络-ESC-新北洋，网络-TSPL-新北洋
        //新北洋ESC打印参数
        CommonInstructionSet snbcEscSet = new SNBCEscInstructionSet();
        // A segment-specific instruction-set class covers these network receipts. The connection
        // profile below uses a job interval of 100 ms.
        snbcEscSet.setDither(true) //图像处理
                  .setTrimBlank(true) //是否对图片去除四周空白边
                  .setDebug(false) //图片输出结果是否生成图片文件
                  .setAutoFeed(true) //自动走纸
                  .setDpi(203) //分辨率
                  .setPrintDensity(203) //打印密度
                  .setThreshold(0) //图像处理阈值
                  .setCopies(1) //打印份数
                  .setInvertColor(false) //打印反相
                  .setReversePrint(false) //打印反转180°
                  .setContrast(5) //打印的质量
                  .setSpeed(1.0f) //打印机速度
                  .setCompressed(true) //是否压缩
                  .setMaxSize(32) //最大打印位图的宽度
                  .setRetryCount(4) //驱动重试次数
                  .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(5000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Both profiles use buffer 5000. The main profile waits 10 ms between packages and this
        // one waits 100 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络-ESC
        instructionSets.put("NETWORK_新北洋_热敏小票", snbcEscSet);

        parameters.put("NETWORK_新北洋_热敏小票", driverParameter);

        //-ESC
        instructionSets.put("mtethernetprinter__新北洋_热敏小票", snbcEscSet);

        // The receipt part of this region ends with its two network keys. The label set for the
        // same segment follows within the same region.
        parameters.put("mtethernetprinter__新北洋_热敏小票", driverParameter);

        //新北洋TSPL打印参数
        CommonInstructionSet snbc_tspl = new CommonTsplInstructionSet();
        // The label set is built with CommonTsplInstructionSet and the same image values, and its
        // timing below repeats this segment's receipt timing.
        snbc_tspl.setDither(true) //图像处理
                 .setTrimBlank(true) //是否对图片去除四周空白边
                 .setDebug(false) //图片输出结果是否生成图片文件
                 .setAutoFeed(true) //自动走纸
                 .setDpi(203) //分辨率
                 .setPrintDensity(203) //打印密度
                 .setThreshold(0) //图像处理阈值
                 .setCopies(1) //打印份数
                 .setInvertColor(false) //打印反相
                 .setReversePrint(false) //打印反转180°
                 .setContrast(5) //打印的质量
                 .setSpeed(1.0f) //打印机速度
                 .setCompressed(true) //是否压缩
                 .setMaxSize(32) //最大打印位图的宽度
                 .setRetryCount(4) //驱动重试次数
                 .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(5000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These are the same numbers as the receipt profile above: buffer 5000 with 10 ms and 100
        // ms intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络-TSPL
        instructionSets.put("NETWORK_新北洋_热敏标签", snbc_tspl);

        parameters.put("NETWORK_新北洋_热敏标签", driverParameter);

        //-TSPL
        instructionSets.put("mtethernetprinter__新北洋_热敏标签", snbc_tspl);

        // Label keys again exist only for the two network prefixes.
        parameters.put("mtethernetprinter__新北洋_热敏标签", driverParameter);

        //endregion

        //region 这里是 网络-ESC-思普瑞特，思普瑞特TSPL
        //网络-ESC-思普瑞特
        CommonInstructionSet vevorSet = new CommonEscInstrutionSet();
        // This set uses CommonEscInstrutionSet like several regions above, but its timing below
        // matches the very first region: monitor 5000 ms, job 10 ms and buffer 2000.
        vevorSet.setDither(true) //图像处理
                .setTrimBlank(true) //是否对图片去除四周空白边
                .setDebug(false) //图片输出结果是否生成图片文件
                .setAutoFeed(true) //自动走纸
                .setDpi(203) //分辨率
                .setPrintDensity(203) //打印密度
                .setThreshold(0) //图像处理阈值
                .setCopies(1) //打印份数
                .setInvertColor(false) //打印反相
                .setReversePrint(false) //打印反转180°
                .setContrast(5) //打印的质量
                .setSpeed(1.0f) //打印机速度
                .setCompressed(true) //是否压缩
                .setMaxSize(32) //最大打印位图的宽度
                .setRetryCount(4) //驱动重试次数
                .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(5000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(10) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // As in the first region, the two profiles differ only in package interval, 10 ms against
        // 50 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(2000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络
        instructionSets.put("NETWORK_思普瑞特_热敏小票", vevorSet);

        parameters.put("NETWORK_思普瑞特_热敏小票", driverParameter);

        instructionSets.put("mtethernetprinter__思普瑞特_热敏小票", vevorSet);

        // This brand segment's two receipt keys share this set and bundle, separate from the first
        // region's objects even though the numbers match.
        parameters.put("mtethernetprinter__思普瑞特_热敏小票", driverParameter);

        //网络TSPL(思普瑞特)
        CommonInstructionSet vevor_tspl = new CommonTsplInstructionSet();
        // The label set repeats the standard image values and, below, the first region's timing
        // once more.
        vevor_tspl.setDither(true) //图像处理
                  .setTrimBlank(true) //是否对图片去除四周空白边
                  .setDebug(false) //图片输出结果是否生成图片文件
                  .setAutoFeed(true) //自动走纸
                  .setDpi(203) //分辨率
                  .setPrintDensity(203) //打印密度
                  .setThreshold(0) //图像处理阈值
                  .setCopies(1) //打印份数
                  .setInvertColor(false) //打印反相
                  .setReversePrint(false) //打印反转180°
                  .setContrast(5) //打印的质量
                  .setSpeed(1.0f) //打印机速度
                  .setCompressed(true) //是否压缩
                  .setMaxSize(32) //最大打印位图的宽度
                  .setRetryCount(4) //驱动重试次数
                  .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(5000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(10) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These numbers are identical to this segment's receipt profiles, so only the
        // instruction-set class distinguishes its label keys.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(2000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络(思普瑞特)
        instructionSets.put("NETWORK_思普瑞特_热敏标签", vevor_tspl);

        parameters.put("NETWORK_思普瑞特_热敏标签", driverParameter);

        //(思普瑞特)
        instructionSets.put("mtethernetprinter__思普瑞特_热敏标签", vevor_tspl);

        // The label registrations for this segment end here, again under the two network prefixes
        // only.
        parameters.put("mtethernetprinter__思普瑞特_热敏标签", driverParameter);
        //endregion

        //region 这里是 USB-ESC-美团，USB-ESC-佳博，USB-ESC-思普瑞特，USB-ESC-爱普生，USB-ESC-芯烨，USB-ESC-新北洋，USB-其他，USB-字库打印-容大
        //美团打印机 打印参数
        CommonInstructionSet usb_meituan_set = new MTInstructionSet();
        // These are USB receipts for the three segments handled by the dedicated receipt class of
        // the network region. The USB connection profile below raises the connect timeout to 15000
        // ms, from the 7000 used by every network region.
        usb_meituan_set.setDither(true) //图像处理
                       .setTrimBlank(true) //是否对图片去除四周空白边
                       .setDebug(false) //图片输出结果是否生成图片文件
                       .setAutoFeed(true) //自动走纸
                       .setDpi(203) //分辨率
                       .setPrintDensity(203) //打印密度
                       .setThreshold(0) //图像处理阈值
                       .setCopies(1) //打印份数
                       .setInvertColor(false) //打印反相
                       .setReversePrint(false) //打印反转180°
                       .setContrast(5) //打印的质量
                       .setSpeed(1.0f) //打印机速度
                       .setCompressed(true) //是否压缩
                       .setMaxSize(32) //最大打印位图的宽度
                       .setRetryCount(4) //驱动重试次数
                       .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // For USB the two profiles no longer match. The main profile uses buffer 10000 with a 10
        // ms interval, and this one uses buffer 5000 with 100 ms. The same four numbers recur in
        // each USB thermal bundle of this region and the next.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //usb
        instructionSets.put("USB_MTPRT_热敏小票", usb_meituan_set);

        // USB and "WINDOWS_DRIVER:" keys in this region point at the same objects, so the two
        // prefixes resolve to identical configuration for a given segment.
        parameters.put("USB_MTPRT_热敏小票", driverParameter);

        //usb
        instructionSets.put("USB_美团_热敏小票", usb_meituan_set);

        parameters.put("USB_美团_热敏小票", driverParameter);

        //usb
        instructionSets.put("USB_MT80_热敏小票", usb_meituan_set);

        parameters.put("USB_MT80_热敏小票", driverParameter);

        //驱动
        instructionSets.put("WINDOWS_DRIVER:_MTPRT_热敏小票", usb_meituan_set);

        // The colon in "WINDOWS_DRIVER:" is part of the key, as with the other colon prefixes, so
        // getPrefix must return it.
        parameters.put("WINDOWS_DRIVER:_MTPRT_热敏小票", driverParameter);

        //驱动
        instructionSets.put("WINDOWS_DRIVER:_美团_热敏小票", usb_meituan_set);

        parameters.put("WINDOWS_DRIVER:_美团_热敏小票", driverParameter);

        //驱动
        instructionSets.put("WINDOWS_DRIVER:_MT80_热敏小票", usb_meituan_set);

        // That makes six keys in all, three segments under two prefixes, sharing this set and
        // bundle.
        parameters.put("WINDOWS_DRIVER:_MT80_热敏小票", driverParameter);


        //佳博、思普瑞特、爱普生、芯烨 打印参数
        CommonInstructionSet usb_jiabo_set = new CommonEscInstrutionSet();
        // One CommonEscInstrutionSet serves four brand segments over USB and the Windows driver.
        // On the network side, three of those segments have their own sets and the fourth shares
        // the first region's GeneralInstructionSet.
        usb_jiabo_set.setDither(true) //图像处理
                     .setTrimBlank(true) //是否对图片去除四周空白边
                     .setDebug(false) //图片输出结果是否生成图片文件
                     .setAutoFeed(true) //自动走纸
                     .setDpi(203) //分辨率
                     .setPrintDensity(203) //打印密度
                     .setThreshold(0) //图像处理阈值
                     .setCopies(1) //打印份数
                     .setInvertColor(false) //打印反相
                     .setReversePrint(false) //打印反转180°
                     .setContrast(5) //打印的质量
                     .setSpeed(1.0f) //打印机速度
                     .setCompressed(true) //是否压缩
                     .setMaxSize(32) //最大打印位图的宽度
                     .setRetryCount(4) //驱动重试次数
                     .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These are the same USB numbers as the previous bundle. A separate object is still built,
        // so each USB bundle can be tuned without touching the others.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //usb
        instructionSets.put("USB_佳博_热敏小票", usb_jiabo_set);

        // Eight keys follow: the four segments under the USB prefix, then the same four under the
        // Windows-driver prefix.
        parameters.put("USB_佳博_热敏小票", driverParameter);

        //usb
        instructionSets.put("USB_思普瑞特_热敏小票", usb_jiabo_set);

        parameters.put("USB_思普瑞特_热敏小票", driverParameter);

        //usb
        instructionSets.put("USB_爱普生_热敏小票", usb_jiabo_set);

        parameters.put("USB_爱普生_热敏小票", driverParameter);

        //usb
        instructionSets.put("USB_芯烨_热敏小票", usb_jiabo_set);

        // This is the last USB key of the group. The Windows-driver keys that follow hold the
        // identical references just stored under the USB prefix.
        parameters.put("USB_芯烨_热敏小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_佳博_热敏小票", usb_jiabo_set);

        parameters.put("WINDOWS_DRIVER:_佳博_热敏小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_思普瑞特_热敏小票", usb_jiabo_set);

        parameters.put("WINDOWS_DRIVER:_思普瑞特_热敏小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_爱普生_热敏小票", usb_jiabo_set);

        parameters.put("WINDOWS_DRIVER:_爱普生_热敏小票", driverParameter);

        //驱动
        instructionSets.put("WINDOWS_DRIVER:_芯烨_热敏小票", usb_jiabo_set);

        // This is the last of the eight keys. The set built for this group is not referenced by
        // any other key.
        parameters.put("WINDOWS_DRIVER:_芯烨_热敏小票", driverParameter);


        //新北洋-ESC
        CommonInstructionSet usb_snbc_set = new SNBCEscInstructionSet();
        // The segment-specific class from the network region is used again for USB and
        // Windows-driver receipts, with the standard image values.
        usb_snbc_set.setDither(true) //图像处理
                    .setTrimBlank(true) //是否对图片去除四周空白边
                    .setDebug(false) //图片输出结果是否生成图片文件
                    .setAutoFeed(true) //自动走纸
                    .setDpi(203) //分辨率
                    .setPrintDensity(203) //打印密度
                    .setThreshold(0) //图像处理阈值
                    .setCopies(1) //打印份数
                    .setInvertColor(false) //打印反相
                    .setReversePrint(false) //打印反转180°
                    .setContrast(5) //打印的质量
                    .setSpeed(1.0f) //打印机速度
                    .setCompressed(true) //是否压缩
                    .setMaxSize(32) //最大打印位图的宽度
                    .setRetryCount(4) //驱动重试次数
                    .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // USB numbers again: 10000 and 5000 buffers with 10 ms and 100 ms intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Here the Windows-driver key is registered before the USB key. The order makes no
        // difference because the two keys are distinct.
        instructionSets.put("WINDOWS_DRIVER:_新北洋_热敏小票", usb_snbc_set);

        parameters.put("WINDOWS_DRIVER:_新北洋_热敏小票", driverParameter);

        instructionSets.put("USB_新北洋_热敏小票", usb_snbc_set);

        parameters.put("USB_新北洋_热敏小票", driverParameter);

        //其他品牌-ESC
        CommonInstructionSet usb_set = new GeneralInstructionSet();
        // Receipts for the "其他" segment over USB and the Windows driver use GeneralInstructionSet,
        // as the network "其他" keys do.
        usb_set.setDither(true) //图像处理
               .setTrimBlank(true) //是否对图片去除四周空白边
               .setDebug(false) //图片输出结果是否生成图片文件
               .setAutoFeed(true) //自动走纸
               .setDpi(203) //分辨率
               .setPrintDensity(203) //打印密度
               .setThreshold(0) //图像处理阈值
               .setCopies(1) //打印份数
               .setInvertColor(false) //打印反相
               .setReversePrint(false) //打印反转180°
               .setContrast(5) //打印的质量
               .setSpeed(1.0f) //打印机速度
               .setCompressed(true) //是否压缩
               .setMaxSize(32) //最大打印位图的宽度
               .setRetryCount(4) //驱动重试次数
               .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // USB numbers once more, in a bundle used only by the two keys below.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);


        instructionSets.put("WINDOWS_DRIVER:_其他_热敏小票", usb_set);

        parameters.put("WINDOWS_DRIVER:_其他_热敏小票", driverParameter);

        instructionSets.put("USB_其他_热敏小票", usb_set);

        // If getPrefix returns "USB", getBrand returns "其他" and getType returns "热敏小票", the
        // getters build exactly this key and return the objects above.
        parameters.put("USB_其他_热敏小票", driverParameter);

        //容大-字库打印参数
        CommonInstructionSet usb_font_set = new EscFontInstructionSet();
        // The font-based class used for this segment's network receipts is used here too, but with
        // USB timing rather than the network region's 500 ms job interval and 450 second buffer.
        usb_font_set.setDither(true) //图像处理
                    .setTrimBlank(true) //是否对图片去除四周空白边
                    .setDebug(false) //图片输出结果是否生成图片文件
                    .setAutoFeed(true) //自动走纸
                    .setDpi(203) //分辨率
                    .setPrintDensity(203) //打印密度
                    .setThreshold(0) //图像处理阈值
                    .setCopies(1) //打印份数
                    .setInvertColor(false) //打印反相
                    .setReversePrint(false) //打印反转180°
                    .setContrast(5) //打印的质量
                    .setSpeed(1.0f) //打印机速度
                    .setCompressed(true) //是否压缩
                    .setMaxSize(32) //最大打印位图的宽度
                    .setRetryCount(4) //驱动重试次数
                    .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // This bundle has the same USB numbers; the font-based class gets no special flow timing
        // on this path.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        instructionSets.put("WINDOWS_DRIVER:_容大_热敏小票", usb_font_set);

        parameters.put("WINDOWS_DRIVER:_容大_热敏小票", driverParameter);

        //USB-容大-字库打印参数
        instructionSets.put("USB_容大_热敏小票", usb_font_set);

        // Two keys, one per prefix, close the USB and Windows-driver receipt region.
        parameters.put("USB_容大_热敏小票", driverParameter);
        //endregion

        //region USB-TSPL，WINDOWS_DRIVER-TSPL
        //USB TSPL 打印参数
        CommonInstructionSet usb_jiabo_set_2 = new CommonTsplInstructionSet();
        // One label set serves all twenty USB and Windows-driver label keys below, ten brand
        // segments under each prefix. That includes segments whose receipts use dedicated classes.
        usb_jiabo_set_2.setDither(true) //图像处理
                       .setTrimBlank(true) //是否对图片去除四周空白边
                       .setDebug(false) //图片输出结果是否生成图片文件
                       .setAutoFeed(true) //自动走纸
                       .setDpi(203) //分辨率
                       .setPrintDensity(203) //打印密度
                       .setThreshold(0) //图像处理阈值
                       .setCopies(1) //打印份数
                       .setInvertColor(false) //打印反相
                       .setReversePrint(false) //打印反转180°
                       .setContrast(5) //打印的质量
                       .setSpeed(1.0f) //打印机速度
                       .setCompressed(true) //是否压缩
                       .setMaxSize(32) //最大打印位图的宽度
                       .setRetryCount(4) //驱动重试次数
                       .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(15000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(10000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These are the USB numbers of the receipt bundles. Because all twenty label keys share
        // this bundle, a change here affects every one of them at once.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // The label keys begin with the four segments that share CommonEscInstrutionSet for
        // receipts. The remaining segments follow.
        instructionSets.put("USB_佳博_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_佳博_热敏标签", driverParameter);

        instructionSets.put("USB_思普瑞特_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_思普瑞特_热敏标签", driverParameter);

        instructionSets.put("USB_芯烨_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_芯烨_热敏标签", driverParameter);
        instructionSets.put("USB_容大_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_容大_热敏标签", driverParameter);
        instructionSets.put("USB_爱普生_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_爱普生_热敏标签", driverParameter);
        instructionSets.put("USB_新北洋_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_新北洋_热敏标签", driverParameter);

        instructionSets.put("USB_MTPRT_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_MTPRT_热敏标签", driverParameter);

        instructionSets.put("USB_美团_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_美团_热敏标签", driverParameter);

        instructionSets.put("USB_MT80_热敏标签", usb_jiabo_set_2);

        parameters.put("USB_MT80_热敏标签", driverParameter);

        instructionSets.put("USB_其他_热敏标签", usb_jiabo_set_2);

        // The ten USB label keys end here. The next ten repeat the same brand segments under the
        // Windows-driver prefix.
        parameters.put("USB_其他_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_佳博_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_佳博_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_思普瑞特_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_思普瑞特_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_芯烨_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_芯烨_热敏标签", driverParameter);
        instructionSets.put("WINDOWS_DRIVER:_容大_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_容大_热敏标签", driverParameter);
        instructionSets.put("WINDOWS_DRIVER:_爱普生_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_爱普生_热敏标签", driverParameter);
        instructionSets.put("WINDOWS_DRIVER:_新北洋_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_新北洋_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_MTPRT_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_MTPRT_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_美团_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_美团_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_MT80_热敏标签", usb_jiabo_set_2);

        parameters.put("WINDOWS_DRIVER:_MT80_热敏标签", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_其他_热敏标签", usb_jiabo_set_2);

        // This is the last label key of this region. Both prefixes now resolve every brand segment
        // to the same shared label set.
        parameters.put("WINDOWS_DRIVER:_其他_热敏标签", driverParameter);
        //endregion

        //region COMM-ESC
        //comm
        CommonInstructionSet comm_set = new GeneralInstructionSet();
        // The serial group sets timeout 32 instead of 1984. Every other value in the image chain
        // matches the network sets.
        comm_set.setDither(true) //图像处理
                .setTrimBlank(true) //是否对图片去除四周空白边
                .setDebug(false) //图片输出结果是否生成图片文件
                .setAutoFeed(true) //自动走纸
                .setDpi(203) //分辨率
                .setPrintDensity(203) //打印密度
                .setThreshold(0) //图像处理阈值
                .setCopies(1) //打印份数
                .setInvertColor(false) //打印反相
                .setReversePrint(false) //打印反转180°
                .setContrast(5) //打印的质量
                .setSpeed(1.0f) //打印机速度
                .setCompressed(true) //是否压缩
                .setMaxSize(32) //最大打印位图的宽度
                .setRetryCount(4) //驱动重试次数
                .setTimeout(32);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(64) //单包数据大小
                                                   .transmitReadTimeout(8000)   // 流控读取数据超时
                                                   .build();
        // Both serial profiles use a 64 buffer and an 8000 ms read timeout, compared with buffers
        // of at least 450 and 5000 ms read timeouts in the network groups. The main profile sends
        // with no delay between packages, and this one waits 100 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(64) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(8000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);


        //串口-ESC
        instructionSets.put("COMM:_佳博_热敏小票", comm_set);

        // Eight brand segments share this serial set. The two remaining segments get their own set
        // below.
        parameters.put("COMM:_佳博_热敏小票", driverParameter);

        instructionSets.put("COMM:_MT80_热敏小票", comm_set);

        parameters.put("COMM:_MT80_热敏小票", driverParameter);

        instructionSets.put("COMM:_MTPRT_热敏小票", comm_set);

        parameters.put("COMM:_MTPRT_热敏小票", driverParameter);

        instructionSets.put("COMM:_思普瑞特_热敏小票", comm_set);

        parameters.put("COMM:_思普瑞特_热敏小票", driverParameter);

        instructionSets.put("COMM:_新北洋_热敏小票", comm_set);

        parameters.put("COMM:_新北洋_热敏小票", driverParameter);

        instructionSets.put("COMM:_芯烨_热敏小票", comm_set);

        parameters.put("COMM:_芯烨_热敏小票", driverParameter);

        instructionSets.put("COMM:_容大_热敏小票", comm_set);

        parameters.put("COMM:_容大_热敏小票", driverParameter);

        instructionSets.put("COMM:_其他_热敏小票", comm_set);

        // This is the last key using the first serial bundle.
        parameters.put("COMM:_其他_热敏小票", driverParameter);

        //串口-ESC-爱普生、美团
        CommonInstructionSet comm_set2 = new GeneralInstructionSet();
        // A second GeneralInstructionSet with the same values as the first serial set. Keeping it
        // separate lets the two remaining segments differ only in the bundle below.
        comm_set2.setDither(true) //图像处理
                 .setTrimBlank(true) //是否对图片去除四周空白边
                 .setDebug(false) //图片输出结果是否生成图片文件
                 .setAutoFeed(true) //自动走纸
                 .setDpi(203) //分辨率
                 .setPrintDensity(203) //打印密度
                 .setThreshold(0) //图像处理阈值
                 .setCopies(1) //打印份数
                 .setInvertColor(false) //打印反相
                 .setReversePrint(false) //打印反转180°
                 .setContrast(5) //打印的质量
                 .setSpeed(1.0f) //打印机速度
                 .setCompressed(true) //是否压缩
                 .setMaxSize(32) //最大打印位图的宽度
                 .setRetryCount(4) //驱动重试次数
                 .setTimeout(32);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(64) //单包数据大小
                                                   .transmitReadTimeout(8000)   // 流控读取数据超时
                                                   .build();
        // This is the only difference from the first serial bundle: the second profile also sends
        // with no delay, 0 ms instead of 100 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(64) //单包数据大小
                                                      .transmitPackageInterval(0) //发包延时ms
                                                      .transmitReadTimeout(8000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        instructionSets.put("COMM:_爱普生_热敏小票", comm_set2);

        parameters.put("COMM:_爱普生_热敏小票", driverParameter);

        // These two keys complete the serial receipt coverage, so all ten brand segments now have
        // a serial entry.
        instructionSets.put("COMM:_美团_热敏小票", comm_set2);

        parameters.put("COMM:_美团_热敏小票", driverParameter);
        //endregion

        //region PARALLEL-ESC
        CommonInstructionSet parallel_set = new GeneralInstructionSet();
        // The parallel group uses GeneralInstructionSet with the same timeout of 32 as the serial
        // group.
        parallel_set.setDither(true) //图像处理
                    .setTrimBlank(true) //是否对图片去除四周空白边
                    .setDebug(false) //图片输出结果是否生成图片文件
                    .setAutoFeed(true) //自动走纸
                    .setDpi(203) //分辨率
                    .setPrintDensity(203) //打印密度
                    .setThreshold(0) //图像处理阈值
                    .setCopies(1) //打印份数
                    .setInvertColor(false) //打印反相
                    .setReversePrint(false) //打印反转180°
                    .setContrast(5) //打印的质量
                    .setSpeed(1.0f) //打印机速度
                    .setCompressed(true) //是否压缩
                    .setMaxSize(32) //最大打印位图的宽度
                    .setRetryCount(4) //驱动重试次数
                    .setTimeout(32);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(500) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(2048) //单包数据大小
                                                   .transmitReadTimeout(8000)   // 流控读取数据超时
                                                   .build();
        // Parallel buffers are 2048 for the main profile and 1024 for this one, half as large,
        // with 0 ms and 100 ms intervals. The 8000 ms read timeout is shared with the serial
        // group, and the job interval above is 500.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(1024) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(8000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);


        // Ten parallel receipt keys, one per brand segment, share this set and bundle. No parallel
        // label or dot-matrix keys are registered, so those lookups fall back to the getters'
        // defaults.
        instructionSets.put("PARALLEL:_佳博_热敏小票", parallel_set);

        parameters.put("PARALLEL:_佳博_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_爱普生_热敏小票", parallel_set);

        parameters.put("PARALLEL:_爱普生_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_美团_热敏小票", parallel_set);

        parameters.put("PARALLEL:_美团_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_MT80_热敏小票", parallel_set);

        parameters.put("PARALLEL:_MT80_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_MTPRT_热敏小票", parallel_set);

        parameters.put("PARALLEL:_MTPRT_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_思普瑞特_热敏小票", parallel_set);

        parameters.put("PARALLEL:_思普瑞特_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_新北洋_热敏小票", parallel_set);

        parameters.put("PARALLEL:_新北洋_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_芯烨_热敏小票", parallel_set);

        parameters.put("PARALLEL:_芯烨_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_容大_热敏小票", parallel_set);

        parameters.put("PARALLEL:_容大_热敏小票", driverParameter);

        instructionSets.put("PARALLEL:_其他_热敏小票", parallel_set);

        // This is the last parallel key; every parallel lookup that hits the table returns this
        // one set.
        parameters.put("PARALLEL:_其他_热敏小票", driverParameter);
        //endregion

        //region BLUETOOTH-ESC，BLUETOOTH-TSPL，BLUETOOTH-TSPL-美团
        //蓝牙ESC-标准打印参数
        CommonInstructionSet bluetooth_set = new GeneralInstructionSet();

        // Bluetooth receipts for all ten brand segments use one GeneralInstructionSet with the
        // standard image values.
        bluetooth_set.setDither(true) //图像处理
                     .setTrimBlank(true) //是否对图片去除四周空白边
                     .setDebug(false) //图片输出结果是否生成图片文件
                     .setAutoFeed(true) //自动走纸
                     .setDpi(203) //分辨率
                     .setPrintDensity(203) //打印密度
                     .setThreshold(0) //图像处理阈值
                     .setCopies(1) //打印份数
                     .setInvertColor(false) //打印反相
                     .setReversePrint(false) //打印反转180°
                     .setContrast(5) //打印的质量
                     .setSpeed(1.0f) //打印机速度
                     .setCompressed(true) //是否压缩
                     .setMaxSize(32) //最大打印位图的宽度
                     .setRetryCount(4) //驱动重试次数
                     .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(3000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(10) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(5120) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Both Bluetooth profiles are identical: buffer 5120 and 10 ms between packages. The
        // connection profile above polls every 3000 ms, between the 2000 and 5000 used elsewhere.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5120) //单包数据大小
                                                      .transmitPackageInterval(10) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Ten Bluetooth receipt keys follow, none of which is replaced later, unlike two of the
        // Bluetooth label keys.
        instructionSets.put("BLUETOOTH_佳博_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_佳博_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_爱普生_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_爱普生_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_美团_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_美团_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_MT80_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_MT80_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_MTPRT_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_MTPRT_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_思普瑞特_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_思普瑞特_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_新北洋_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_新北洋_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_芯烨_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_芯烨_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_容大_热敏小票", bluetooth_set);

        parameters.put("BLUETOOTH_容大_热敏小票", driverParameter);

        instructionSets.put("BLUETOOTH_其他_热敏小票", bluetooth_set);

        // This ends the Bluetooth receipt keys.
        parameters.put("BLUETOOTH_其他_热敏小票", driverParameter);

        //蓝牙-TSPL-标准打印参数
        CommonInstructionSet bt_tspl_set = new CommonTsplInstructionSet();

        // A generic label set for the ten Bluetooth label keys below, two of which are replaced
        // further down.
        bt_tspl_set.setDither(true) //图像处理
                   .setTrimBlank(true) //是否对图片去除四周空白边
                   .setDebug(false) //图片输出结果是否生成图片文件
                   .setAutoFeed(true) //自动走纸
                   .setDpi(203) //分辨率
                   .setPrintDensity(203) //打印密度
                   .setThreshold(0) //图像处理阈值
                   .setCopies(1) //打印份数
                   .setInvertColor(false) //打印反相
                   .setReversePrint(false) //打印反转180°
                   .setContrast(5) //打印的质量
                   .setSpeed(1.0f) //打印机速度
                   .setCompressed(true) //是否压缩
                   .setMaxSize(32) //最大打印位图的宽度
                   .setRetryCount(4) //驱动重试次数
                   .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(3000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(10) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(5120) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These are the same numbers as the Bluetooth receipt bundle.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(5120) //单包数据大小
                                                      .transmitPackageInterval(10) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);


        // Two of the keys in this list are replaced at the end of this region. Until then they
        // hold the generic label set and this bundle, like the other eight.
        instructionSets.put("BLUETOOTH_佳博_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_佳博_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_爱普生_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_爱普生_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_美团_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_美团_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_MT80_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_MT80_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_MTPRT_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_MTPRT_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_思普瑞特_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_思普瑞特_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_新北洋_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_新北洋_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_芯烨_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_芯烨_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_容大_热敏标签", bt_tspl_set);

        parameters.put("BLUETOOTH_容大_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_其他_热敏标签", bt_tspl_set);

        // After this put all ten Bluetooth label keys point at the generic set. The next set
        // replaces two of them.
        parameters.put("BLUETOOTH_其他_热敏标签", driverParameter);

        //蓝牙-TSPL-美团，覆盖上面的标准参数
        CommonInstructionSet btTsplMtSet = new MTLPCTsplInstructionSet();

        // A dedicated label class for two Bluetooth segments. It is built after the generic
        // entries so that its puts below replace them.
        btTsplMtSet.setDither(true) //图像处理
                   .setTrimBlank(true) //是否对图片去除四周空白边
                   .setDebug(false) //图片输出结果是否生成图片文件
                   .setAutoFeed(true) //自动走纸
                   .setDpi(203) //分辨率
                   .setPrintDensity(203) //打印密度
                   .setThreshold(0) //图像处理阈值
                   .setCopies(1) //打印份数
                   .setInvertColor(false) //打印反相
                   .setReversePrint(false) //打印反转180°
                   .setContrast(5) //打印的质量
                   .setSpeed(1.0f) //打印机速度
                   .setCompressed(true) //是否压缩
                   .setMaxSize(32) //最大打印位图的宽度
                   .setRetryCount(4) //驱动重试次数
                   .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(20000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // This bundle uses the 20000 buffers and 10/50 ms intervals of the network receipt
        // regions, not the Bluetooth 5120 profile. It pairs them with a 2000 ms monitor interval
        // and a 200 ms job interval above.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(20000) //单包数据大小
                                                      .transmitPackageInterval(50) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // HashMap.put replaces the value already stored under this key in both tables, so the
        // generic Bluetooth label set and bundle put earlier are discarded for this key. Moving
        // these puts above the generic ones would reverse the outcome.
        instructionSets.put("BLUETOOTH_MTPRT_热敏标签", btTsplMtSet);

        parameters.put("BLUETOOTH_MTPRT_热敏标签", driverParameter);

        instructionSets.put("BLUETOOTH_美团_热敏标签", btTsplMtSet);

        // This is the second replaced key. After the static block, only these two Bluetooth label
        // keys return this set.
        parameters.put("BLUETOOTH_美团_热敏标签", driverParameter);
        //endregion

        //region T1-GPIOINT-商米，AIDL-VELLEREL-联迪，CENTERM-PRINTER-升腾，ACR-PRINTER，MTS4S-PRINTER，SERIAL-萨宝，SERIAL-天波
        /*商米*/
        CommonInstructionSet t1SM_set = new CommonEscInstrutionSet();
        // The embedded-device sets turn dithering, blank trimming and compression off, unlike the
        // network, USB and Bluetooth sets, and keep the other standard values.
        t1SM_set.setDither(false) //图像处理
                .setTrimBlank(false) //是否对图片去除四周空白边
                .setDebug(false) //图片输出结果是否生成图片文件
                .setAutoFeed(true) //自动走纸
                .setDpi(203) //分辨率
                .setPrintDensity(203) //打印密度
                .setThreshold(0) //图像处理阈值
                .setCopies(1) //打印份数
                .setInvertColor(false) //打印反相
                .setReversePrint(false) //打印反转180°
                .setContrast(5) //打印的质量
                .setSpeed(1.0f) //打印机速度
                .setCompressed(false) //是否压缩
                .setMaxSize(32) //最大打印位图的宽度
                .setRetryCount(4) //驱动重试次数
                .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(16384) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Both profiles use a 16384 buffer and no delay between packages.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(16384) //单包数据大小
                                                      .transmitPackageInterval(0) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // This device has a single key, for the receipt type only, so any other print type under
        // this prefix gets defaults.
        instructionSets.put("T1-GPIOINT_商米_热敏小票", t1SM_set);

        parameters.put("T1-GPIOINT_商米_热敏小票", driverParameter);

        /*联迪*/
        CommonInstructionSet aidl_Set = new CommonEscInstrutionSet();
        // Same image values as the previous embedded set, but a separate object with a larger
        // buffer below.
        aidl_Set.setDither(false) //图像处理
                .setTrimBlank(false) //是否对图片去除四周空白边
                .setDebug(false) //图片输出结果是否生成图片文件
                .setAutoFeed(true) //自动走纸
                .setDpi(203) //分辨率
                .setPrintDensity(203) //打印密度
                .setThreshold(0) //图像处理阈值
                .setCopies(1) //打印份数
                .setInvertColor(false) //打印反相
                .setReversePrint(false) //打印反转180°
                .setContrast(5) //打印的质量
                .setSpeed(1.0f) //打印机速度
                .setCompressed(false) //是否压缩
                .setMaxSize(32) //最大打印位图的宽度
                .setRetryCount(4) //驱动重试次数
                .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(1024 * 100) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // 1024 * 100 evaluates to 102400, the largest buffer in this block. It again comes with no
        // delay between packages.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(1024 * 100) //单包数据大小
                                                      .transmitPackageInterval(0) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // Single receipt key for this prefix and brand segment.
        instructionSets.put("AIDL_VELLEREL_联迪_热敏小票", aidl_Set);

        parameters.put("AIDL_VELLEREL_联迪_热敏小票", driverParameter);

        /*升腾*/
        CommonInstructionSet centerm_Set = new CommonEscInstrutionSet();
        // A further embedded set with the same values and a bundle identical to the previous one.
        centerm_Set.setDither(false) //图像处理
                   .setTrimBlank(false) //是否对图片去除四周空白边
                   .setDebug(false) //图片输出结果是否生成图片文件
                   .setAutoFeed(true) //自动走纸
                   .setDpi(203) //分辨率
                   .setPrintDensity(203) //打印密度
                   .setThreshold(0) //图像处理阈值
                   .setCopies(1) //打印份数
                   .setInvertColor(false) //打印反相
                   .setReversePrint(false) //打印反转180°
                   .setContrast(5) //打印的质量
                   .setSpeed(1.0f) //打印机速度
                   .setCompressed(false) //是否压缩
                   .setMaxSize(32) //最大打印位图的宽度
                   .setRetryCount(4) //驱动重试次数
                   .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(1024 * 100) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Again 102400 with 0 ms intervals in both profiles.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(1024 * 100) //单包数据大小
                                                      .transmitPackageInterval(0) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // Single receipt key. Other print types under this prefix fall back to defaults.
        instructionSets.put("CENTERM-PRINTER_升腾_热敏小票", centerm_Set);

        parameters.put("CENTERM-PRINTER_升腾_热敏小票", driverParameter);

        /*ACR*/
        CommonInstructionSet acr_set = new CommonEscInstrutionSet();
        // Same image values as the other embedded sets. Its bundle below returns to the
        // network-style 2000 buffer.
        acr_set.setDither(false) //图像处理
               .setTrimBlank(false) //是否对图片去除四周空白边
               .setDebug(false) //图片输出结果是否生成图片文件
               .setAutoFeed(true) //自动走纸
               .setDpi(203) //分辨率
               .setPrintDensity(203) //打印密度
               .setThreshold(0) //图像处理阈值
               .setCopies(1) //打印份数
               .setInvertColor(false) //打印反相
               .setReversePrint(false) //打印反转180°
               .setContrast(5) //打印的质量
               .setSpeed(1.0f) //打印机速度
               .setCompressed(false) //是否压缩
               .setMaxSize(32) //最大打印位图的宽度
               .setRetryCount(4) //驱动重试次数
               .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Buffer 2000 in both profiles, with 10 ms and 100 ms package intervals and a job interval
        // of 100 above.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(2000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // Single receipt key for this device.
        instructionSets.put("ACR-PRINTER_ACR_热敏小票", acr_set);

        parameters.put("ACR-PRINTER_ACR_热敏小票", driverParameter);

        /*MTS4S*/
        CommonInstructionSet mts4s_set = new CommonEscInstrutionSet();
        // An embedded set whose distinguishing values are all in the bundle below.
        mts4s_set.setDither(false) //图像处理
                 .setTrimBlank(false) //是否对图片去除四周空白边
                 .setDebug(false) //图片输出结果是否生成图片文件
                 .setAutoFeed(true) //自动走纸
                 .setDpi(203) //分辨率
                 .setPrintDensity(203) //打印密度
                 .setThreshold(0) //图像处理阈值
                 .setCopies(1) //打印份数
                 .setInvertColor(false) //打印反相
                 .setReversePrint(false) //打印反转180°
                 .setContrast(5) //打印的质量
                 .setSpeed(1.0f) //打印机速度
                 .setCompressed(false) //是否压缩
                 .setMaxSize(32) //最大打印位图的宽度
                 .setRetryCount(4) //驱动重试次数
                 .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(1000) //发包延时ms
                                                   .buffer(1024 * 100) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Both profiles combine the 102400 buffer with a 1000 ms pause between packages. That ties
        // with the dot-matrix second profiles for the longest package interval in this block.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(1024 * 100) //单包数据大小
                                                      .transmitPackageInterval(1000) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Single receipt key for this device.
        instructionSets.put("MTS4S-PRINTER_MTS4S_热敏小票", mts4s_set);

        parameters.put("MTS4S-PRINTER_MTS4S_热敏小票", driverParameter);

        /*SERIAL-萨宝*/
        CommonInstructionSet sb_set = new CommonEscInstrutionSet();
        // A serial embedded set with the standard embedded image values.
        sb_set.setDither(false) //图像处理
              .setTrimBlank(false) //是否对图片去除四周空白边
              .setDebug(false) //图片输出结果是否生成图片文件
              .setAutoFeed(true) //自动走纸
              .setDpi(203) //分辨率
              .setPrintDensity(203) //打印密度
              .setThreshold(0) //图像处理阈值
              .setCopies(1) //打印份数
              .setInvertColor(false) //打印反相
              .setReversePrint(false) //打印反转180°
              .setContrast(5) //打印的质量
              .setSpeed(1.0f) //打印机速度
              .setCompressed(false) //是否压缩
              .setMaxSize(32) //最大打印位图的宽度
              .setRetryCount(4) //驱动重试次数
              .setTimeout(1984);//通信超时时间

        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // These numbers match the bundle three sets above: 2000 buffers with 10 ms and 100 ms
        // intervals.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(2000) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // Single receipt key under the "SERIAL" prefix.
        instructionSets.put("SERIAL_萨宝_热敏小票", sb_set);

        parameters.put("SERIAL_萨宝_热敏小票", driverParameter);

        /*SERIAL-天波*/
        CommonInstructionSet tp_set = new CommonEscInstrutionSet();

        // Same embedded image values, stored under a separate key from the set that follows.
        tp_set.setDither(false) //图像处理
              .setTrimBlank(false) //是否对图片去除四周空白边
              .setDebug(false) //图片输出结果是否生成图片文件
              .setAutoFeed(true) //自动走纸
              .setDpi(203) //分辨率
              .setPrintDensity(203) //打印密度
              .setThreshold(0) //图像处理阈值
              .setCopies(1) //打印份数
              .setInvertColor(false) //打印反相
              .setReversePrint(false) //打印反转180°
              .setContrast(5) //打印的质量
              .setSpeed(1.0f) //打印机速度
              .setCompressed(false) //是否压缩
              .setMaxSize(32) //最大打印位图的宽度
              .setRetryCount(4) //驱动重试次数
              .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // The second profile drops to a 512 buffer with 500 ms between packages, while the main
        // profile keeps 2000 and 10 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(512) //单包数据大小
                                                      .transmitPackageInterval(500) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // This key and the next differ only in the brand segment, so getBrand alone decides which
        // of the two sets a serial lookup gets.
        instructionSets.put("SERIAL_天波_热敏小票", tp_set);

        parameters.put("SERIAL_天波_热敏小票", driverParameter);

        /*SERIAL-天波(619)*/
        CommonInstructionSet telpoSet = new TelpoEscInstrutionSet();
        // Same values and the same bundle numbers as the previous set, but a different
        // instruction-set class and its own key with "619" in the brand segment.
        telpoSet.setDither(false) //图像处理
                .setTrimBlank(false) //是否对图片去除四周空白边
                .setDebug(false) //图片输出结果是否生成图片文件
                .setAutoFeed(true) //自动走纸
                .setDpi(203) //分辨率
                .setPrintDensity(203) //打印密度
                .setThreshold(0) //图像处理阈值
                .setCopies(1) //打印份数
                .setInvertColor(false) //打印反相
                .setReversePrint(false) //打印反转180°
                .setContrast(5) //打印的质量
                .setSpeed(1.0f) //打印机速度
                .setCompressed(false) //是否压缩
                .setMaxSize(32) //最大打印位图的宽度
                .setRetryCount(4) //驱动重试次数
                .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(3000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(10) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // The numbers repeat the previous bundle exactly: 2000 with 10 ms for the main profile,
        // 512 with 500 ms for the second.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(512) //单包数据大小
                                                      .transmitPackageInterval(500) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);
        // Single receipt key for this class.
        instructionSets.put("SERIAL_天波619_热敏小票", telpoSet);

        parameters.put("SERIAL_天波619_热敏小票", driverParameter);
        //endregion

        //region 针式小票-EPSON指令集
        //针式小票 打印参数
        CommonInstructionSet dot_matrix_set = new EPSONInstructionSet();
        // Dot-matrix receipts use this class with values that differ from every thermal set: debug
        // output on, dpi 160, density 144, threshold 200, four copies and nine retries.
        dot_matrix_set.setDither(true) //图像处理
                      .setTrimBlank(true) //是否对图片去除四周空白边
                      .setDebug(true) //图片输出结果是否生成图片文件
                      .setAutoFeed(true) //自动走纸
                      .setDpi(160) //分辨率
                      .setPrintDensity(144) //打印密度
                      .setThreshold(200) //图像处理阈值
                      .setCopies(4) //打印份数
                      .setInvertColor(false) //打印反相
                      .setReversePrint(false) //打印反转180°
                      .setContrast(5) //打印的质量
                      .setSpeed(1.0f) //打印机速度
                      .setCompressed(true) //是否压缩
                      .setMaxSize(32) //最大打印位图的宽度
                      .setRetryCount(9) //驱动重试次数
                      .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(10000)
                                                 .queryFeedBackTimeout(8000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(700) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // The second profile uses a 256 buffer with 1000 ms between packages, and the connection
        // profile above waits longer for feedback, 10000 and 8000 ms. The font parameter that
        // follows ends in 18 instead of the 24 used by the thermal bundles.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(256) //单包数据大小
                                                      .transmitPackageInterval(1000) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 18);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        //网络
        instructionSets.put("NETWORK_佳博_针式小票", dot_matrix_set);

        // Forty keys follow, eight brand segments under each of five prefixes. The remaining two
        // segments use separate sets built later in this region.
        parameters.put("NETWORK_佳博_针式小票", driverParameter);

        instructionSets.put("NETWORK_美团_针式小票", dot_matrix_set);

        parameters.put("NETWORK_美团_针式小票", driverParameter);

        instructionSets.put("NETWORK_MT80_针式小票", dot_matrix_set);

        parameters.put("NETWORK_MT80_针式小票", driverParameter);

        instructionSets.put("NETWORK_MTPRT_针式小票", dot_matrix_set);

        parameters.put("NETWORK_MTPRT_针式小票", driverParameter);

        instructionSets.put("NETWORK_思普瑞特_针式小票", dot_matrix_set);

        parameters.put("NETWORK_思普瑞特_针式小票", driverParameter);

        instructionSets.put("NETWORK_芯烨_针式小票", dot_matrix_set);

        parameters.put("NETWORK_芯烨_针式小票", driverParameter);

        instructionSets.put("NETWORK_容大_针式小票", dot_matrix_set);

        parameters.put("NETWORK_容大_针式小票", driverParameter);

        instructionSets.put("NETWORK_其他_针式小票", dot_matrix_set);

        // These are the network dot-matrix keys; the same eight segments repeat below under USB.
        parameters.put("NETWORK_其他_针式小票", driverParameter);

        //usb
        instructionSets.put("USB_佳博_针式小票", dot_matrix_set);

        // USB dot-matrix keys use this region's timing, not the USB thermal timing, because they
        // share this region's single bundle.
        parameters.put("USB_佳博_针式小票", driverParameter);

        instructionSets.put("USB_美团_针式小票", dot_matrix_set);

        parameters.put("USB_美团_针式小票", driverParameter);

        instructionSets.put("USB_MT80_针式小票", dot_matrix_set);

        parameters.put("USB_MT80_针式小票", driverParameter);

        instructionSets.put("USB_MTPRT_针式小票", dot_matrix_set);

        parameters.put("USB_MTPRT_针式小票", driverParameter);

        instructionSets.put("USB_思普瑞特_针式小票", dot_matrix_set);

        parameters.put("USB_思普瑞特_针式小票", driverParameter);

        instructionSets.put("USB_芯烨_针式小票", dot_matrix_set);

        parameters.put("USB_芯烨_针式小票", driverParameter);

        instructionSets.put("USB_容大_针式小票", dot_matrix_set);

        parameters.put("USB_容大_针式小票", driverParameter);

        instructionSets.put("USB_其他_针式小票", dot_matrix_set);

        // The USB dot-matrix keys end here.
        parameters.put("USB_其他_针式小票", driverParameter);

        //网络
        instructionSets.put("mtethernetprinter__佳博_针式小票", dot_matrix_set);

        // The double-underscore prefix follows the same single-underscore rule for getPrefix as in
        // the thermal regions.
        parameters.put("mtethernetprinter__佳博_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__美团_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__美团_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__MT80_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__MT80_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__MTPRT_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__MTPRT_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__思普瑞特_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__思普瑞特_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__芯烨_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__芯烨_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__容大_针式小票", dot_matrix_set);

        parameters.put("mtethernetprinter__容大_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__其他_针式小票", dot_matrix_set);

        // The double-underscore dot-matrix keys end here.
        parameters.put("mtethernetprinter__其他_针式小票", driverParameter);

        //蓝牙
        instructionSets.put("BLUETOOTH_佳博_针式小票", dot_matrix_set);

        // Bluetooth dot-matrix keys take this region's 700 ms and 1000 ms package intervals, not
        // the Bluetooth 10 ms profile.
        parameters.put("BLUETOOTH_佳博_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_美团_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_美团_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_MT80_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_MT80_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_MTPRT_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_MTPRT_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_思普瑞特_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_思普瑞特_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_芯烨_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_芯烨_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_容大_针式小票", dot_matrix_set);

        parameters.put("BLUETOOTH_容大_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_其他_针式小票", dot_matrix_set);

        // The Bluetooth dot-matrix keys end here.
        parameters.put("BLUETOOTH_其他_针式小票", driverParameter);

        //驱动
        instructionSets.put("WINDOWS_DRIVER:_佳博_针式小票", dot_matrix_set);

        // The Windows-driver dot-matrix keys share the same set and bundle as the other four
        // prefixes.
        parameters.put("WINDOWS_DRIVER:_佳博_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_美团_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_美团_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_MT80_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_MT80_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_MTPRT_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_MTPRT_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_思普瑞特_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_思普瑞特_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_芯烨_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_芯烨_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_容大_针式小票", dot_matrix_set);

        parameters.put("WINDOWS_DRIVER:_容大_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_其他_针式小票", dot_matrix_set);

        // This is the last of the forty keys that share the general dot-matrix set.
        parameters.put("WINDOWS_DRIVER:_其他_针式小票", driverParameter);

        //针式小票-爱普生，打印反转、速度不同
        CommonInstructionSet dot_matrix_epson_set = new EPSONInstructionSet();
        // A separate set for one segment. Compared with the shared dot-matrix set, only two values
        // change: reverse printing on and speed 4.7 instead of 1.0.
        dot_matrix_epson_set.setDither(true) //图像处理
                            .setTrimBlank(true) //是否对图片去除四周空白边
                            .setDebug(true) //图片输出结果是否生成图片文件
                            .setAutoFeed(true) //自动走纸
                            .setDpi(160) //分辨率
                            .setPrintDensity(144) //打印密度
                            .setThreshold(200) //图像处理阈值
                            .setCopies(4) //打印份数
                            .setInvertColor(false) //打印反相
                            .setReversePrint(true) //打印反转180°
                            .setContrast(5) //打印的质量
                            .setSpeed(4.7f) //打印机速度
                            .setCompressed(true) //是否压缩
                            .setMaxSize(32) //最大打印位图的宽度
                            .setRetryCount(9) //驱动重试次数
                            .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(10000)
                                                 .queryFeedBackTimeout(8000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(700) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // The bundle numbers are identical to the shared dot-matrix bundle, including the 18 font
        // value.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(256) //单包数据大小
                                                      .transmitPackageInterval(1000) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 18);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Five keys, one per prefix used by the shared set, so this segment is covered wherever
        // the other eight are.
        instructionSets.put("NETWORK_爱普生_针式小票", dot_matrix_epson_set);

        parameters.put("NETWORK_爱普生_针式小票", driverParameter);

        instructionSets.put("USB_爱普生_针式小票", dot_matrix_epson_set);

        parameters.put("USB_爱普生_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__爱普生_针式小票", dot_matrix_epson_set);

        parameters.put("mtethernetprinter__爱普生_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_爱普生_针式小票", dot_matrix_epson_set);

        parameters.put("BLUETOOTH_爱普生_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_爱普生_针式小票", dot_matrix_epson_set);

        // This is the last key for the reversed, faster dot-matrix set.
        parameters.put("WINDOWS_DRIVER:_爱普生_针式小票", driverParameter);

        //针式小票-新北洋
        CommonInstructionSet dot_matrix_snbc_set = new EPSONInstructionSet();
        // The values match the shared dot-matrix set exactly. This set is still its own object
        // with its own bundle, registered for one segment under the same five prefixes.
        dot_matrix_snbc_set.setDither(true) //图像处理
                           .setTrimBlank(true) //是否对图片去除四周空白边
                           .setDebug(true) //图片输出结果是否生成图片文件
                           .setAutoFeed(true) //自动走纸
                           .setDpi(160) //分辨率
                           .setPrintDensity(144) //打印密度
                           .setThreshold(200) //图像处理阈值
                           .setCopies(4) //打印份数
                           .setInvertColor(false) //打印反相
                           .setReversePrint(false) //打印反转180°
                           .setContrast(5) //打印的质量
                           .setSpeed(1.0f) //打印机速度
                           .setCompressed(true) //是否压缩
                           .setMaxSize(32) //最大打印位图的宽度
                           .setRetryCount(9) //驱动重试次数
                           .setTimeout(1984);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(200) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(10000)
                                                 .queryFeedBackTimeout(8000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(700) //发包延时ms
                                                   .buffer(2000) //单包数据大小
                                                   .transmitReadTimeout(5000)   // 流控读取数据超时
                                                   .build();
        // Same dot-matrix numbers again: 2000 with 700 ms, and 256 with 1000 ms.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(256) //单包数据大小
                                                      .transmitPackageInterval(1000) //发包延时ms
                                                      .transmitReadTimeout(5000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 18);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Five keys follow for this segment, one per prefix.
        instructionSets.put("NETWORK_新北洋_针式小票", dot_matrix_snbc_set);

        parameters.put("NETWORK_新北洋_针式小票", driverParameter);

        instructionSets.put("USB_新北洋_针式小票", dot_matrix_snbc_set);

        parameters.put("USB_新北洋_针式小票", driverParameter);

        instructionSets.put("mtethernetprinter__新北洋_针式小票", dot_matrix_snbc_set);

        parameters.put("mtethernetprinter__新北洋_针式小票", driverParameter);

        instructionSets.put("BLUETOOTH_新北洋_针式小票", dot_matrix_snbc_set);

        parameters.put("BLUETOOTH_新北洋_针式小票", driverParameter);

        instructionSets.put("WINDOWS_DRIVER:_新北洋_针式小票", dot_matrix_snbc_set);

        // The five keys for this segment end here.
        parameters.put("WINDOWS_DRIVER:_新北洋_针式小票", driverParameter);

        //串口-针式小票
        CommonInstructionSet comm_dot_matrix_set = new EPSONInstructionSet();
        // The serial dot-matrix set combines the dot-matrix image values with the serial timeout
        // of 32.
        comm_dot_matrix_set.setDither(true) //图像处理
                           .setTrimBlank(true) //是否对图片去除四周空白边
                           .setDebug(true) //图片输出结果是否生成图片文件
                           .setAutoFeed(true) //自动走纸
                           .setDpi(160) //分辨率
                           .setPrintDensity(144) //打印密度
                           .setThreshold(200) //图像处理阈值
                           .setCopies(4) //打印份数
                           .setInvertColor(false) //打印反相
                           .setReversePrint(false) //打印反转180°
                           .setContrast(5) //打印的质量
                           .setSpeed(1.0f) //打印机速度
                           .setCompressed(true) //是否压缩
                           .setMaxSize(32) //最大打印位图的宽度
                           .setRetryCount(9) //驱动重试次数
                           .setTimeout(32);//通信超时时间
        /* 设置连接参数 */
        connectionParameter = ConnectionParameter.newBuilder()
                                                 .monitorInterval(2000)  //连接查询间隔时间ms
                                                 .connectTimeout(7000)   //连接超时时间ms
                                                 .detectorPort(9100)     //连接端口
                                                 .transmitJobInterval(100) //连接发送间隔
                                                 .monitorReadTimeout(5000)
                                                 .queryBitmapFeedBackTimeout(5000)
                                                 .queryFeedBackTimeout(12000)
                                                 .build();
        /* 设置流控参数 */
        flowControlParameter = FlowControlParameter.newBuilder()
                                                   .transmitPackageInterval(0) //发包延时ms
                                                   .buffer(64) //单包数据大小
                                                   .transmitReadTimeout(8000)   // 流控读取数据超时
                                                   .build();
        // These are serial-style profiles: 64 buffer, 0 ms and 100 ms intervals, 8000 ms read
        // timeout. The connection profile above waits 12000 ms for feedback. Unlike the other
        // dot-matrix bundles, the font parameter ends in 24.
        flowControlST_Parameter = FlowControlParameter.newBuilder()
                                                      .buffer(64) //单包数据大小
                                                      .transmitPackageInterval(100) //发包延时ms
                                                      .transmitReadTimeout(8000)  // 流控读取数据超时
                                                      .build();
        /* 设置字体参数 */
        fontWidthParameter = new FontWidthParameter(12, 9, 24);
        /* 设置驱动参数 */
        //连接参数,流控参数,ST流控参数,字体参数
        driverParameter = new DriverParameter(connectionParameter, flowControlParameter,
                flowControlST_Parameter, fontWidthParameter);

        // Ten keys cover every brand segment under the serial prefix, all sharing this set.
        instructionSets.put("COMM:_佳博_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_佳博_针式小票", driverParameter);

        instructionSets.put("COMM:_爱普生_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_爱普生_针式小票", driverParameter);

        instructionSets.put("COMM:_美团_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_美团_针式小票", driverParameter);

        instructionSets.put("COMM:_MT80_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_MT80_针式小票", driverParameter);

        instructionSets.put("COMM:_MTPRT_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_MTPRT_针式小票", driverParameter);

        instructionSets.put("COMM:_思普瑞特_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_思普瑞特_针式小票", driverParameter);

        instructionSets.put("COMM:_新北洋_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_新北洋_针式小票", driverParameter);

        instructionSets.put("COMM:_芯烨_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_芯烨_针式小票", driverParameter);

        instructionSets.put("COMM:_容大_针式小票", comm_dot_matrix_set);

        parameters.put("COMM:_容大_针式小票", driverParameter);

        instructionSets.put("COMM:_其他_针式小票", comm_dot_matrix_set);

        // This is the last registration in the static block; after it both tables are complete.
        parameters.put("COMM:_其他_针式小票", driverParameter);
        //endregion
    }

    /**
     * 获取指令集，未配置时返回默认指令集
     */
    public static DriverParams getDriverParams(DriverType driverType, PrintType printType, DriverBrand brand) {

        // Builds the lookup key by concatenation. For example, getPrefix "USB", getBrand "其他" and
        // getType "热敏小票" give "USB_其他_热敏小票". A null argument throws NullPointerException here,
        // before any lookup, because a method is called on each of the three.
        InstructionSet instructionSet = instructionSets.get(driverType.getPrefix() +
                "_" + brand.getBrand() + "_" + printType.getType());
        // A hit uses the object stored in the table. This method makes no copy, so every caller
        // asking for a key in the same group is given the same instance.
        if (instructionSet != null) {
            // The DriverParams wrapper is new on each call; only the instruction set passed into
            // it is shared.
            return new DriverParams(brand, driverType, printType, instructionSet);
        }
        // On a miss the choice depends only on the print type. TSPL_THERMAL gets a label set, and
        // every other PrintType value gets the general set.
        if (printType != PrintType.TSPL_THERMAL) {
            // Unlike the table entries, this fallback sets only twelve values and turns
            // compression off. Threshold, contrast, speed and reverse printing keep whatever
            // GeneralInstructionSet starts with. The chain's return value is what gets passed, so
            // DriverParams receives whatever setTimeout returns. A new set is built on each miss.
            return new DriverParams(brand, driverType, printType,
                    new GeneralInstructionSet().setDither(true)
                                               .setTrimBlank(true)
                                               .setDebug(false)
                                               .setAutoFeed(true)
                                               .setDpi(203)
                                               .setInvertColor(false)
                                               .setCompressed(false)
                                               .setPrintDensity(203)
                                               .setCopies(1)
                                               .setMaxSize(32)
                                               .setRetryCount(4)
                                               .setTimeout(1984));
        } else {
            // The label fallback applies no setters, so it carries the constructor's values rather
            // than the dither and trim settings used by the table's label sets.
            return new DriverParams(brand, driverType, printType, new CommonTsplInstructionSet());
        }
    }

    /**
     * 获取驱动参数的副本，未配置时返回默认驱动参数
     */
    public static DriverParameter getDriverParameter(DriverType driverType, PrintType printType, DriverBrand brand) {
        // Uses the same key construction as getDriverParams. A key present in only one table would
        // therefore give a configured result from one getter and defaults from the other.
        DriverParameter driverParameter = parameters.get(driverType.getPrefix() + "_" + brand.getBrand() + "_" + printType.getType());
        if (driverParameter != null) {
            // Builds a new DriverParameter from the stored one on every hit, so the object inside
            // the table is not handed out.
            return new DriverParameter(driverParameter);
        }

        // The default bundle on a miss, built fresh on each call. Its values match no table entry:
        // monitor 1500 ms, feedback timeouts of 12000 and 8000 ms, a main buffer of 20000 with 10
        // ms, and a second buffer of 2000 with 100 ms.
        return new DriverParameter(
                ConnectionParameter.newBuilder()
                                   .monitorInterval(1500)            //连接查询间隔时间ms
                                   .connectTimeout(7000)             //连接超时时间ms
                                   .detectorPort(9100)               //连接端口
                                   .transmitJobInterval(200)         //连接发送间隔
                                   .monitorReadTimeout(5000)
                                   .queryBitmapFeedBackTimeout(12000)
                                   .queryFeedBackTimeout(8000)
                                   .build(),
                FlowControlParameter.newBuilder()
                                    .transmitPackageInterval(10)    //发包延时ms
                                    .buffer(20000)                   //单包数据大小
                                    .transmitReadTimeout(5000)      // 流控读取数据超时
                                    .build(),
                FlowControlParameter.newBuilder()
                                    .buffer(2000)                   //单包数据大小
                                    .transmitPackageInterval(100)   //发包延时ms
                                    .transmitReadTimeout(5000)      // 流控读取数据超时
                                    .build(),
                new FontWidthParameter(12, 9, 24)
        );
    }
}
