/*
 * Defines the section model hierarchy as a sealed root that implements DiffableInfo and an
 * abstract BaseSectionInfo. BaseSectionInfo holds the header and footer views, their heights and
 * colours, the leading and trailing cells, cell spacing, separator line, title, extra view and
 * extra data. The grid, normal and waterfall section classes all inherit these fields. Every field
 * here is nullable and starts null, so an unset value stays distinct from zero or empty.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.model.cell.CellInfo
import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.dianping.shield.dynamic.model.vc.SeparatorLineInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo

/**
 * Being sealed limits direct subclasses to this package and module.
 */
public sealed class SectionInfo : DiffableInfo {

    abstract class BaseSectionInfo : SectionInfo() {

        /**
         * leadingCell
         */
        public var leadingCell: CellInfo? = null

        /**
         * trailingCell
         */
        public var trailingCell: CellInfo? = null

        /**
         * headerView
         */
        public var headerView: HeaderFooterViewInfo? = null

        /**
         * footerView
         */
        public var footerView: HeaderFooterViewInfo? = null

        /**
         *header高度
         */
        public var headerHeight: Int? = null

        /**
         *footer高度
         */
        public var footerHeight: Int? = null

        /**
         * section内cell间距
         */
        public var cellSpacing: Int? = null

        /**
         * Hybrid分隔线信息
         */
        public var separatorLine: SeparatorLineInfo? = null

        /**
         * header背景色
         */
        public var headerColor: ColorUnionType? = null

        /**
         * footer背景色
         */
        public var footerColor: ColorUnionType? = null

        /**
         * section标题
         */
        public var title: String? = null

        /**
         * section额外视图
         */
        public var extraView: ExtraViewInfo? = null

        /**
         * extraData
         */
        public var extraData: HashMap<String, Any?>? = null

        /**
         * 区分UI块的key
         */
        override var key: String? = null

    }

}
