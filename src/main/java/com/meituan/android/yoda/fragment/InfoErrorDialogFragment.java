/*
 * Shows a modal message with two labelled buttons, built through newInstance, which stores the
 * three texts in the fragment arguments and keeps the two click listeners on the instance.
 * onCreate applies the dialog style, onCreateView inflates the layout, and onViewCreated fills the
 * message and button labels from the arguments and attaches whichever listeners are non-null.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public class InfoErrorDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the message and the two button labels; newInstance writes them and
     * getArgumentString reads them back.
     */
    private static final String mainContentKey = "main_content";
    private static final String leftContentKey = "left_content";
    private static final String rightContentKey = "right_content";

    /**
     * Held on the instance rather than in the arguments, since a listener cannot go into a Bundle;
     * a null listener leaves its button without a click handler.
     */
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Package-private factory, so callers in this package build the dialog here instead of through
     * the constructor; setArguments is called on the fresh fragment before it is returned.
     */
    static InfoErrorDialogFragment newInstance(String mainContent, String leftBText, View.OnClickListener leftClickListener, String rightBText, View.OnClickListener rightClickListener) {
        InfoErrorDialogFragment fragment = new InfoErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(mainContentKey, mainContent);
        args.putString(leftContentKey, leftBText);
        args.putString(rightContentKey, rightBText);
        fragment.leftClickListener = leftClickListener;
        fragment.rightClickListener = rightClickListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is applied in onCreate rather than
        // in a later lifecycle step.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.
        return inflater.inflate(R.layout.yoda_fragment_infoerrordialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.yoda_infoerror_content)).setText(getArgumentString(mainContentKey));
        Button leftBtn = (Button) view.findViewById(R.id.yoda_infoerror_button_left);
        leftBtn.setText(getArgumentString(leftContentKey));
        if (leftClickListener != null) {
            leftBtn.setOnClickListener(leftClickListener);
        }
        Button rightBtn = (Button) view.findViewById(R.id.yoda_infoerror_button_right);
        rightBtn.setText(getArgumentString(rightContentKey));
        if (rightClickListener != null) {
            rightBtn.setOnClickListener(rightClickListener);
        }
    }

    /**
     * Returns an empty string when there are no arguments or the key holds null, so setText never
     * receives null.
     */
    private String getArgumentString(String key) {
        if (getArguments() != null) {
            String value = getArguments().getString(key);
            if (value != null) {
                return value;
            }
        }
        return "";
    }
}
