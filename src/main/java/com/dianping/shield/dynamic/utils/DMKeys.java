/*
 * Collects string key constants, each a public static final String, with no state and no
 * behaviour. Each constant name is its literal in upper snake case, so the name shows the exact
 * spelling and letter case of the key. Constants ending in _2 or _3 repeat an earlier literal and
 * are interchangeable with it. Every literal is a single identifier-style word starting in
 * lowercase, and GDM_REUSE_ID's value is the only one containing an underscore.
 */
package com.dianping.shield.dynamic.utils;

public class DMKeys {
    public static final String FOOTER_CELL_INFO = "footerCellInfo";
    public static final String ATTACH_VIEW_INFO = "attachViewInfo";
    /**
     * The horizontal margin keys in this class say left and right; there are no start or end
     * margin keys here.
     */
    public static final String LEFT_MARGIN = "leftMargin";
    public static final String METHOD = "method";
    public static final String SCROLL_EVENT_THROTTLE = "scrollEventThrottle";
    public static final String SEPARATOR_LINE_INFO = "separatorLineInfo";
    /**
     * Spelled "CallBack" with a capital B, as every _CALL_BACK name is, while the _CALLBACK names
     * end in "Callback". A key with the other casing is a different string, so the casing must
     * match exactly.
     */
    public static final String ATTACH_TRIGGERED_CALL_BACK = "attachTriggeredCallBack";
    public static final String RIGHT_MARGIN = "rightMargin";
    public static final String SETTING_INFO = "settingInfo";
    /**
     * Holds the same literal as TYPE_2, so the two constants are equal strings and name one key.
     */
    public static final String TYPE = "type";
    public static final String ATTACH_TRIGGER_DISTANCE = "attachTriggerDistance";
    /**
     * The literal matches the name of the CardStyle field that CardUtil reads. BOTTOM_MARGIN and
     * BACKGROUND_COLOR likewise match fields read there.
     */
    public static final String TOP_MARGIN = "topMargin";
    /**
     * Kept apart from HAS_DRAG_REFRESH further down, so related keys have to be found by name, not
     * by their position in the class.
     */
    public static final String DRAG_REFRESH_INFO = "dragRefreshInfo";
    public static final String SECTION_INDEX_TITLE = "sectionIndexTitle";
    public static final String AUTO_LOOP_INTERVAL = "autoLoopInterval";
    public static final String BOTTOM_MARGIN = "bottomMargin";
    public static final String TITLE_BAR_INFO = "titleBarInfo";
    public static final String JS_NAME = "jsName";
    public static final String SCROLL_ENABLED = "scrollEnabled";
    public static final String ALWAYS_HOVER = "alwaysHover";
    public static final String MPT_INFO = "mptInfo";
    public static final String REUSE_IDENTIFIER = "reuseIdentifier";
    public static final String PAGE_INDEX = "pageIndex";
    public static final String HOVER_OFFSET = "hoverOffset";
    /**
     * Paired by name with HEIGHT_FOR_EXTRA_LAST_SECTION_FOOTER a few constants below. One refers
     * to the first section header and the other to the last section footer, so their literals are
     * not interchangeable.
     */
    public static final String HEIGHT_FOR_EXTRA_FIRST_SECTION_HEADER = "heightForExtraFirstSectionHeader";
    public static final String SEPARATOR_LINE_STYLE = "separatorLineStyle";
    public static final String PAGE_CHANGED_CALL_BACK = "pageChangedCallBack";
    public static final String AUTO_OFFSET = "autoOffset";
    public static final String HEIGHT_FOR_EXTRA_LAST_SECTION_FOOTER = "heightForExtraLastSectionFooter";
    /**
     * Distinct from PAGE_BACKGROUND_COLOR, CONTENT_BACKGROUND_COLOR, GRADIENT_BACKGROUND_COLOR and
     * the section header and footer background color keys. Each is its own literal, so none of
     * them collide in one map.
     */
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String TRIGGERED = "triggered";
    public static final String SHOW_TOP_LINE = "showTopLine";
    public static final String HAS_DRAG_REFRESH = "hasDragRefresh";
    public static final String PAGE_BACKGROUND_COLOR = "pageBackgroundColor";
    public static final String SUB_VIEW_WIDTH = "subViewWidth";
    public static final String SHOW_BOTTOM_LINE = "showBottomLine";
    public static final String OFFSET = "offset";
    /**
     * GRID_SELECTION_STYLE further down is a separate literal, so a value stored under one of
     * these keys is not found under the other.
     */
    public static final String SELECTION_STYLE = "selectionStyle";
    public static final String GALLERY_GAP = "galleryGap";
    public static final String SHOW_SHADOW = "showShadow";
    /**
     * STYLE_2 holds the same "style" literal.
     */
    public static final String STYLE = "style";
    public static final String AUTO_MARGIN = "autoMargin";
    /**
     * Ends in "Callback" with a lowercase b, unlike HOVER_STATUS_CHANGED_CALL_BACK below. The two
     * status-changed keys differ in case as well as in their prefix.
     */
    public static final String ATTACH_STATUS_CHANGED_CALLBACK = "attachStatusChangedCallback";
    public static final String AUTO_STOP_HOVER = "autoStopHover";
    public static final String BAR_COLOR = "barColor";
    public static final String JUMP_URL = "jumpUrl";
    public static final String ENABLE_ADAPTIVE_CELL_HEIGHT = "enableAdaptiveCellHeight";
    public static final String AUTO_STOP_HOVER_TYPE = "autoStopHoverType";
    public static final String BAR_ALPHA_THRESHOLD = "barAlphaThreshold";
    public static final String DID_SELECT_CALLBACK = "didSelectCallback";
    public static final String ENABLE_ADAPTIVE_CELL_HEIGHT_ANIMATION = "enableAdaptiveCellHeightAnimation";
    public static final String HOVER_STATUS_CHANGED_CALL_BACK = "hoverStatusChangedCallBack";
    public static final String PAGE_BACKGROUND_VIEW_INFO = "pageBackgroundViewInfo";
    public static final String EXPOSE_CALLBACK = "exposeCallback";
    public static final String BUTTON_TITLES = "buttonTitles";
    public static final String HOVER_STATUS = "hoverStatus";
    public static final String PAGE_MASK_VIEW_INFO = "pageMaskViewInfo";
    public static final String EXPOSE_DELAY = "exposeDelay";
    public static final String TEXT_SIZE = "textSize";
    /**
     * The literal starts with a lowercase z followed by a capital P, the same pattern as the
     * "xGap" and "yGap" keys.
     */
    public static final String Z_POSITION = "zPosition";
    public static final String STATUS_CODE = "statusCode";
    public static final String CAN_REPEAT_EXPOSE = "canRepeatExpose";
    public static final String SELECTED_TEXT_SIZE = "selectedTextSize";
    public static final String CATEGORY = "category";
    /**
     * TITLE_2 holds the same "title" literal.
     */
    public static final String TITLE = "title";
    public static final String APPEAR_ON_SCREEN_CALLBACK = "appearOnScreenCallback";
    public static final String SLIDE_BAR_WRAP_TITLE = "slideBarWrapTitle";
    public static final String BID = "bid";
    public static final String CONTENT = "content";
    public static final String DISAPPEAR_FROM_SCREEN_CALLBACK = "disappearFromScreenCallback";
    public static final String TITLE_FONT = "titleFont";
    public static final String CID = "cid";
    public static final String FLAG = "flag";
    public static final String EVENTS = "events";
    public static final String SELECTED_TITLE_FONT = "selectedTitleFont";
    public static final String LABS = "labs";
    /**
     * One of three constants for "data", together with DATA_2 and DATA_3. Being equal compile-time
     * constant strings, they are interned, so equals and == both hold between them.
     */
    public static final String DATA = "data";
    public static final String VIEW_TYPE = "viewType";
    public static final String TITLE_COLOR = "titleColor";
    public static final String ROW = "row";
    /**
     * The literal keeps the short "err" prefix, as ERR_MSG does, so "errorCode" would not match.
     * STATUS_CODE is a separate key.
     */
    public static final String ERR_CODE = "errCode";
    public static final String CLICK_MGE_INFO = "clickMgeInfo";
    public static final String SELECTED_TITLE_COLOR = "selectedTitleColor";
    public static final String SECTION = "section";
    public static final String ERR_MSG = "errMsg";
    public static final String VIEW_MGE_INFO = "viewMgeInfo";
    public static final String TAB_WIDTH = "tabWidth";
    public static final String INDEX = "index";
    public static final String INFO = "info";
    public static final String MIDAS_INFO = "midasInfo";
    public static final String TAB_HEIGHT = "tabHeight";
    /**
     * Same literal as DATA.
     */
    public static final String DATA_2 = "data";
    public static final String LEADING_ACTIONS_CONFIGURATION = "leadingActionsConfiguration";
    public static final String SHOW_ARROW = "showArrow";
    public static final String SLIDE_BAR_COLOR = "slideBarColor";
    /**
     * EXTRA_INFO_2 holds the same "extraInfo" literal. EXTRA and EXTRA_CONFIG_KEY are different
     * keys.
     */
    public static final String EXTRA_INFO = "extraInfo";
    public static final String TRAILING_ACTIONS_CONFIGURATION = "trailingActionsConfiguration";
    public static final String ARROW_POSITION_TYPE = "arrowPositionType";
    public static final String SLIDE_BAR_WIDTH = "slideBarWidth";
    public static final String WIDTH = "width";
    public static final String ACTIONS = "actions";
    public static final String ARROW_OFFSET = "arrowOffset";
    public static final String SLIDE_BAR_HEIGHT = "slideBarHeight";
    /**
     * HEIGHT_2 repeats this literal. VIEW_HEIGHT, TAB_HEIGHT and ESTIMATED_HEIGHT are separate
     * keys.
     */
    public static final String HEIGHT = "height";
    public static final String IMAGE_BASE64 = "imageBase64";
    public static final String SECTION_HEADER_HEIGHT = "sectionHeaderHeight";
    public static final String ARROW_TINT_COLOR = "arrowTintColor";
    /**
     * Uses "Selected", whereas SELECT_INDEX's literal is "selectIndex". The two spellings name
     * different keys.
     */
    public static final String INITIAL_SELECTED_INDEX = "initialSelectedIndex";
    /**
     * Spells out "column", while COL_COUNT, COL_START, COL_SPAN and GRID_COL_WIDTHS use the short
     * "col" in both name and literal.
     */
    public static final String COLUMN = "column";
    /**
     * Equal to STYLE, so swapping one for the other changes nothing.
     */
    public static final String STYLE_2 = "style";
    public static final String SECTION_FOOTER_HEIGHT = "sectionFooterHeight";
    public static final String VIEW_INFOS = "viewInfos";
    public static final String ENABLE_HOVER = "enableHover";
    public static final String CONTEXTUAL_ACTION_ID = "contextualActionId";
    public static final String ACTION_CALL_BACK = "actionCallBack";
    public static final String LINK_TYPE = "linkType";
    public static final String MARGIN_INFO = "marginInfo";
    public static final String ANCHOR_INDEX_PATH = "anchorIndexPath";
    public static final String CURRENT = "current";
    public static final String ON_ACTION = "onAction";
    public static final String LOADING_STATUS = "loadingStatus";
    public static final String CONTENT_MARGIN_INFO = "contentMarginInfo";
    public static final String TAB_CONFIGS = "tabConfigs";
    public static final String TOTAL = "total";
    public static final String VIEW_WIDTH = "viewWidth";
    public static final String LOADING_MORE_STATUS = "loadingMoreStatus";
    public static final String CONTEXT = "context";
    /**
     * Contains CONFIG_KEY's literal as its suffix, but with a capital C, because "extra" is
     * prepended in camelCase.
     */
    public static final String EXTRA_CONFIG_KEY = "extraConfigKey";
    public static final String SELECTED = "selected";
    public static final String VIEW_HEIGHT = "viewHeight";
    public static final String IS_EMPTY = "isEmpty";
    /**
     * Counterpart of ROW_COUNT further down. The row keys use "row" and the column keys use "col".
     */
    public static final String COL_COUNT = "colCount";
    /**
     * MODULE_KEYS holds "moduleKeys" without the "extra" prefix.
     */
    public static final String EXTRA_MODULE_KEYS = "extraModuleKeys";
    /**
     * Same literal as TITLE.
     */
    public static final String TITLE_2 = "title";
    public static final String FEEDBACK = "feedback";
    public static final String EMPTY_MESSAGE = "emptyMessage";
    public static final String ROW_COUNT = "rowCount";
    public static final String MIN_SHOW_TAB_COUNT = "minShowTabCount";
    public static final String DESC = "desc";
    /**
     * Ends in capital "URLs", as CLICK_URLS does, whereas URL and JUMP_URL are "url" and
     * "jumpUrl". Casing differs between these URL keys.
     */
    public static final String VIEW_URLS = "viewURLs";
    public static final String SECTION_INFOS = "sectionInfos";
    /**
     * The single-letter prefix stays lowercase in the literal, as in "yGap".
     */
    public static final String X_GAP = "xGap";
    public static final String SLIDE_BAR_IS_ROUNDED = "slideBarIsRounded";
    public static final String URL = "url";
    public static final String CLICK_URLS = "clickURLs";
    public static final String ENABLE_ON_SCREEN_NOTICE = "enableOnScreenNotice";
    public static final String Y_GAP = "yGap";
    public static final String RATIO_FOR_SLIDE_BAR_WIDTH = "ratioForSlideBarWidth";
    public static final String IMAGE = "image";
    public static final String EXTRA = "extra";
    public static final String HOVER_VIEW_INFO = "hoverViewInfo";
    public static final String GRID_SELECTION_STYLE = "gridSelectionStyle";
    public static final String SLIDE_BAR_VIEW_INFO = "slideBarViewInfo";
    /**
     * Same literal as TYPE.
     */
    public static final String TYPE_2 = "type";
    public static final String ESTIMATED_HEIGHT = "estimatedHeight";
    public static final String POP_VIEW_INFO = "popViewInfo";
    public static final String GRID_SEPARATOR_LINE_STYLE = "gridSeparatorLineStyle";
    /**
     * The literal is "selectIndex", not "selectedIndex", so it does not match keys written with
     * "selected".
     */
    public static final String SELECT_INDEX = "selectIndex";
    public static final String SOURCE = "source";
    /**
     * The only literal with an underscore. REUSE_IDENTIFIER holds the separate literal
     * "reuseIdentifier".
     */
    public static final String GDM_REUSE_ID = "gdm_reuseId";
    public static final String ANIMATION_TYPE = "animationType";
    public static final String GRID_SEPARATOR_LINE_COLOR = "gridSeparatorLineColor";
    public static final String LAZY_LOAD = "lazyLoad";
    public static final String ANIMATED = "animated";
    public static final String VIEW_REACT_TAG = "viewReactTag";
    public static final String EMPTY_VIEW_INFO = "emptyViewInfo";
    /**
     * Same literal as HEIGHT.
     */
    public static final String HEIGHT_2 = "height";
    public static final String MAX_LOADED_TAB_COUNT = "maxLoadedTabCount";
    /**
     * Separate from SLIDE_BAR_GRADIENT_COLOR and from the START_COLOR and END_COLOR keys further
     * down. Each is an independent literal.
     */
    public static final String GRADIENT_BACKGROUND_COLOR = "gradientBackgroundColor";
    public static final String WILL_DISPLAY_CALLBACK = "willDisplayCallback";
    public static final String LOADING_VIEW_INFO = "loadingViewInfo";
    public static final String GRID_ROW_HEIGHTS = "gridRowHeights";
    public static final String CONTENT_BACKGROUND_COLOR = "contentBackgroundColor";
    public static final String SLIDE_BAR_GRADIENT_COLOR = "slideBarGradientColor";
    public static final String DID_END_DISPLAYING_CALLBACK = "didEndDisplayingCallback";
    public static final String LOADING_FAIL_VIEW_INFO = "loadingFailViewInfo";
    public static final String GRID_COL_WIDTHS = "gridColWidths";
    public static final String DISABLE_HORIZONTAL_SCROLL = "disableHorizontalScroll";
    public static final String SECTION_HEADER_BACKGROUND_COLOR = "sectionHeaderBackgroundColor";
    public static final String PREFETCH_VIEW_CALLBACK = "prefetchViewCallback";
    public static final String LOADING_MORE_FAIL_VIEW_INFO = "loadingMoreFailViewInfo";
    public static final String GRID_AREAS = "gridAreas";
    public static final String INDEPENDENT_WHITE_BOARD = "independentWhiteBoard";
    public static final String SECTION_FOOTER_BACKGROUND_COLOR = "sectionFooterBackgroundColor";
    public static final String CANCEL_PREFETCHING_VIEW_CALLBACK = "cancelPrefetchingViewCallback";
    public static final String LOADING_MORE_VIEW_INFO = "loadingMoreViewInfo";
    public static final String GRID_ITEM_INFO = "gridItemInfo";
    /**
     * Same literal as EXTRA_INFO.
     */
    public static final String EXTRA_INFO_2 = "extraInfo";
    public static final String FIXED_MARGIN_INFO = "fixedMarginInfo";
    public static final String SHOW_SCROLL_INDICATOR = "showScrollIndicator";
    /**
     * The "is" prefix is part of the literal, as with IS_EMPTY and
     * IS_LOADING_MORE_FAIL_CELL_HIDE_BACKGROUND, so a key without it will not match.
     */
    public static final String IS_LOADING_MORE_CELL_HIDE_BACKGROUND = "isLoadingMoreCellHideBackground";
    public static final String ROW_START = "rowStart";
    public static final String TAB_SELECTED_STATUS_CHANGED_CALLBACK = "tabSelectedStatusChangedCallback";
    public static final String USER_INTERACTION_ENABLED = "userInteractionEnabled";
    public static final String ENABLE_BOUNCE = "enableBounce";
    public static final String IS_LOADING_MORE_FAIL_CELL_HIDE_BACKGROUND = "isLoadingMoreFailCellHideBackground";
    public static final String COL_START = "colStart";
    /**
     * Shorter than EXTRA_CONFIG_KEY's literal and a distinct key, even though that literal ends in
     * "ConfigKey".
     */
    public static final String CONFIG_KEY = "configKey";
    public static final String VIEW_INFO = "viewInfo";
    public static final String CANCEL_PULL_TO_REFRESH_THRESHOLD = "cancelPullToRefreshThreshold";
    /**
     * Spelled "UnUsed" with a capital U in the middle, as the constant name shows, so
     * "reserveUnusedModule" is a different key.
     */
    public static final String RESERVE_UN_USED_MODULE = "reserveUnUsedModule";
    public static final String ROW_SPAN = "rowSpan";
    public static final String MODULE_KEYS = "moduleKeys";
    /**
     * Separate from ANIMATION_TYPE and DISMISS_ANIMATION_TYPE. The "show" and "dismiss" prefixes
     * are part of each literal.
     */
    public static final String SHOW_ANIMATION_TYPE = "showAnimationType";
    public static final String AUTO_TOP_HOVER_OFFSET = "autoTopHoverOffset";
    public static final String AUTO_EXPOSE_VIEW_TYPE = "autoExposeViewType";
    public static final String COL_SPAN = "colSpan";
    public static final String VC_SETTING = "vcSetting";
    public static final String DISMISS_ANIMATION_TYPE = "dismissAnimationType";
    public static final String CLIP_TO_BOUNDS = "clipToBounds";
    public static final String NEED_FOLLOW_SCROLL = "needFollowScroll";
    public static final String GRID_AREA_TAG = "gridAreaTag";
    public static final String MIDDLE_LINE_COLOR = "middleLineColor";
    public static final String TAP_MASK_CALLBACK = "tapMaskCallback";
    /**
     * ON_SCROLL's literal "onScroll" is a prefix of this one and of ON_SCROLL_END_DRAG's, so only
     * a full-string comparison tells these keys apart.
     */
    public static final String ON_SCROLL_BEGIN_DRAG = "onScrollBeginDrag";
    public static final String IDENTIFIER = "identifier";
    public static final String BACKGROUND_VIEW_INFO = "backgroundViewInfo";
    public static final String TOP_LINE_COLOR = "topLineColor";
    public static final String DISMISS_CALLBACK = "dismissCallback";
    public static final String ON_SCROLL_END_DRAG = "onScrollEndDrag";
    /**
     * Third constant for "data", equal to DATA and DATA_2.
     */
    public static final String DATA_3 = "data";
    public static final String MASK_VIEW_INFO = "maskViewInfo";
    public static final String BOTTOM_LINE_COLOR = "bottomLineColor";
    public static final String START_COLOR = "startColor";
    public static final String ON_SCROLL = "onScroll";
    public static final String CELL_INFOS = "cellInfos";
    public static final String SCROLL_DIRECTION = "scrollDirection";
    /**
     * Paired with RIGHT_SEPARATOR_MARGIN below. These separator keys are distinct from LEFT_MARGIN
     * and RIGHT_MARGIN.
     */
    public static final String LEFT_SEPARATOR_MARGIN = "leftSeparatorMargin";
    /**
     * Paired by name with START_COLOR a few constants above. Both are plain literals with no
     * shared prefix such as gradient.
     */
    public static final String END_COLOR = "endColor";
    public static final String ON_MOMENTUM_SCROLL_BEGIN = "onMomentumScrollBegin";
    public static final String HEADER_CELL_INFO = "headerCellInfo";
    public static final String SCROLL_STYLE = "scrollStyle";
    public static final String RIGHT_SEPARATOR_MARGIN = "rightSeparatorMargin";
    /**
     * Separate from SCROLL_DIRECTION and SCROLL_STYLE, so none of the three literals match each
     * other.
     */
    public static final String ORIENTATION = "orientation";
    public static final String ON_MOMENTUM_SCROLL_END = "onMomentumScrollEnd";

    /**
     * Public and empty, so instances can be created but hold nothing. Every member is static and
     * needs no instance.
     */
    public DMKeys() {
    }
}
