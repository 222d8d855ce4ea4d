// Stand-in for React Native's red box: a dialog listing a JS error's message and stack, with a
// dismiss button (id rn_redbox_dismiss_button among the app's resources) in a row of buttons.
package com.facebook.react.devsupport;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.devsupport.interfaces.StackFrame;

public class RedBoxDialog extends Dialog {

    /** The list of the message and the frames. */
    protected ListView a;

    protected RedBoxDialog(Context context, DevSupportManager devSupportManager, RedBoxHandler redBoxHandler) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // No item-click listener is set, so tapping a frame does nothing, unlike React Native,
        // which opens that frame in the editor through the packager.
        a = new ListView(context);
        root.addView(a, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        Button dismiss = new Button(context);
        dismiss.setId(context.getResources().getIdentifier("rn_redbox_dismiss_button", "id", context.getPackageName()));
        dismiss.setText("Dismiss");
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Dismiss is the only button here; React Native's red box also has a reload button.
        buttons.addView(dismiss);
        root.addView(buttons);
        setContentView(root);
    }

    /** Shows the message and its stack. */
    public void a(String message, StackFrame[] stack) {
        a.setAdapter(new StackAdapter(message, stack));
    }

    /** The message, then one row per frame (method, file:line:column). */
    protected static class StackAdapter extends BaseAdapter {
        private final String mTitle;
        private final StackFrame[] mStack;

        public StackAdapter(String title, StackFrame[] stack) {
            mTitle = title;
            mStack = stack;
        }

        @Override
        public int getCount() {
            return mStack.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? mTitle : mStack[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            if (position == 0) {
                view.setText(mTitle);
            } else {
                StackFrame frame = mStack[position - 1];
                view.setText(frame.b() + "\n" + frame.a() + ":" + frame.c() + ":" + frame.d());
            }
            return view;
        }
    }
}
