/*
 * Renders a link message as a card. bindViews caches the picture, title, detail and kind views
 * from the inflated root, and bind then fills them from the LinkMessage, so bind needs bindViews
 * to have run first. A click on the content opens the message's link. The extension's
 * isMergeMessage flag picks between two looks: an outside link with a loaded picture, or a chat
 * record with the picture hidden.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ILinkMsgAdapter;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import org.json.JSONObject;

public class LinkMsgView extends BaseCommonView<LinkMessage, ILinkMsgAdapter> {

    private TextView titleView;
    private TextView detailView;
    private TextView kindView = null;//消息类型

    private View picView;

    public LinkMsgView(Context context) {
        super(context);
    }

    public LinkMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View root, UIMessage<LinkMessage> linkMessageUIMessage) {
        picView = root.findViewById(R.id.xm_sdk_img_chat_single_link_pic);
        titleView = (TextView) root.findViewById(R.id.xm_sdk_tv_chat_single_link_title);
        detailView = (TextView) root.findViewById(R.id.xm_sdk_img_chat_single_link_detail);
        kindView = (TextView) root.findViewById(R.id.xm_sdk_other_msg_kind);
    }

    @Override
    protected void onContentClick(View root) {
        // An empty or null link makes the click do nothing.
        if (!TextUtils.isEmpty(currentMessage.getMessage().getLink())) {
            ViewUtils.openUrl(getContext(), currentMessage.getMessage().getLink());
        }
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_link_msg;
    }

    @Override
    public void bind(UIMessage<LinkMessage> message) {
        super.bind(message);
        titleView.setText(message.getMessage().getTitle());
        String desc = message.getMessage().getContent();
        // Falls back to the link text when the content is empty, so the detail line still has
        // something to show.
        if(TextUtils.isEmpty(desc)){
            desc = message.getMessage().getLink();
        }
        if(desc.contains(":")){
            desc = desc.replaceAll(":","：");
        }
        detailView.setText(desc.trim());
        detailView.setVisibility(VISIBLE);
        // Stays true when the extension is empty, lacks isMergeMessage, or fails to parse, because
        // the catch leaves it unchanged; only "true" in any letter case marks a merged chat
        // record.
        boolean isOutLink = true;
        try {
            String extension = message.getMessage().getExtension();
            if(!TextUtils.isEmpty(extension)){
                JSONObject extObj = new JSONObject(extension);
                isOutLink = !"true".equalsIgnoreCase(extObj.optString("isMergeMessage"));
            }
        } catch (Exception e) {
            // A parse failure is reported and logged, but binding goes on with the outside-link
            // look.
            ExceptionStatisticsContext.report("imui", "LinkMsgView::bindView", e);
            IMUILog.error(e);
        }
        if(isOutLink){
            picView.setVisibility(VISIBLE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_out_link);
            String linkUrl = message.getMessage().getImage();
            // a bare favicon address without scheme gets an http prefix
            if(!TextUtils.isEmpty(linkUrl) && linkUrl.endsWith("favicon.ico")&&!StringUtils.hasScheme(linkUrl)){
                linkUrl =  "http://" + linkUrl;
            }
            // The link-picture drawable is shown while loading, and the default image is shown if
            // loading fails.
            ImageLoader.load(linkUrl).mode(1).placeholder(R.drawable.xm_sdk_chat_ic_link_default_picture).error(R.drawable.xm_sdk_img_default).into(picView);
        }else{
            // Chat records show no picture, only the chat-record kind label.
            picView.setVisibility(GONE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_chat_record);
        }
    }

}
