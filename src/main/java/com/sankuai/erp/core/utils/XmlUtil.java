package com.sankuai.erp.core.utils;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger("XmlUtil");

    public static Document parseDocument(String xmlContent) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            xmlContent = stripInvalidChars(xmlContent);
            builderFactory.setIgnoringElementContentWhitespace(true);
            // 禁止解析外部实体，不支持这些特性的解析器忽略
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            Document parse = docBuilder.parse(new InputSource(new ByteArrayInputStream(xmlContent.getBytes("utf-8"))));
            return parse;
        } catch (Exception e) {
            LOGGER.error("解析失败" + xmlContent, e);
            return null;
        }
    }

    /**
     * <p> \u0000-\u001F  代表移除常见的不可见字符
     * <ul>
     * <li>\u0000     (空字符)</li>
     * <li>\u0001     (标题开始)</li>
     * <li>\u0002     (文本开始)</li>
     * <li>\u0003     (文本结束)</li>
     * <li>\u0004     (传输结束)</li>
     * <li>\u0005     (查询)</li>
     * <li>\u0006     (确认)</li>
     * <li>\u0007     (响铃)</li>
     * <li>\u0008     (退格)</li>
     * <li>\u000B     (垂直制表)</li>
     * <li>\u000C     (新页，换页)</li>
     * <li>\u000E     (移出)</li>
     * <li>\u000F     (移入)</li>
     * <li>\u0010     (数据链路转义)</li>
     * <li>\u0011     (设备控制 1，通常是 XON)</li>
     * <li>\u0012     (设备控制 2)</li>
     * <li>\u0013     (设备控制 3，通常是 XOFF)</li>
     * <li>\u0014     (设备控制 4)</li>
     * <li>\u0015     (拒绝接收)</li>
     * <li>\u0016     (同步空闲)</li>
     * <li>\u0017     (传输块结束)</li>
     * <li>\u0018     (取消)</li>
     * <li>\u0019     (介质结束或取消)</li>
     * <li>\u001A     (替补)</li>
     * <li>\u001B	 (转义)</li>
     * <li>\u001C  (文件分隔符)</li>
     * <li>\u001D  (组分隔符)</li>
     * <li>\u001E  在开始新记录之前</li>
     * <li>\u001F  开始新段落之前</li>
     * </ul>
     * </p>
     * <p> \uFFFE-\uFFFF 移除字符不一致性标记</p>
     */
    private static String stripInvalidChars(String in) {
        return in.replaceAll("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\uFFFE\\uFFFF]+", "");
    }
}
