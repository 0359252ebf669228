/*
 * A text-entry row inflated from a layout: an EditText with a clear button, plus a visibility
 * toggle and a divider for passwords. configure picks the keyboard input type and which icons
 * show. setLayoutParams takes a 10% margin from the explicit height, places the field and icons,
 * then calls configure again so the right padding matches the new icon size. The shared
 * clickListener clears the text, or toggles password visibility for PASW only.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hti.cvscope.R;

public class lxInputView extends FrameLayout {

    /**
     * Only meaningful for PASW, where the toggle icon flips it.
     */
    public boolean passwordVisible = false;

    public Context context = null;
    public View rootView = null;

    public EditText editText = null;            // 输入框
    public ImageView pwdToggleIcon = null;      // 密码可视
    public ImageView clearIcon = null;          // 快速清除输入
    public View lineView = null;                // 中间竖线

    public static lxInputView create(Context context, ViewGroup parentView, InputType type, String text, String hint) {
        lxInputView view;
        view = new lxInputView(context);
        view.configure(type, text, hint);
        if(parentView!=null) { parentView.addView(view); }
        return view;
    }
    /**
     * Places a child by its top-left margins inside a FrameLayout; fractional pixels are truncated
     * by the int casts.
     */
    public static void placeView(float x, float y, float width, float height, View subView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
        params.setMargins((int)x, (int)y, 0, 0);
        subView.setLayoutParams(params);
    }
    /**
     * PASW starts hidden and has a toggle icon; PASWVIS always shows the text and has no toggle.
     */
    public enum InputType {
        TEXT,
        EMAIL,
        NUMBER,
        PHONE,
        PASW,
        PASWVIS
    }
    /**
     * Sets the matching password variation and eye icon together so they never disagree.
     */
    private void setPwdEditState(boolean v){
        passwordVisible = v;
        if (passwordVisible){
            editText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT);
            pwdToggleIcon.setBackgroundResource(R.drawable.edit_eye_open);
        } else{
            editText.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD | android.text.InputType.TYPE_CLASS_TEXT);
            pwdToggleIcon.setBackgroundResource(R.drawable.edit_eye_close);
        }
    }
    /**
     * One listener serves both icons and tells them apart by view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.lgInputViewCroImg) {
                if(editText==null) { return; }
                // The clear button empties the field but leaves the stored text as it is.
                editText.setText("");
            } else
            if(id == R.id.lgInputViewPwdImg) {
                if(editText==null) { return; }
                // Only PASW shows the toggle, so other types ignore its clicks.
                if(inputType == InputType.PASW) {
                    setPwdEditState(!passwordVisible);
                }
            }
        }
    };

    public class LayoutSize {
        public float width = 0.0f;
        public float height = 0.0f;
        public LayoutSize(float width, float height) { this.width = width; this.height = height; }
        public void setSize(float width, float height) { this.width = width; this.height = height; }
    }
    public InputType inputType = InputType.TEXT;
    /**
     * text and hint are kept so configure can reapply them after a resize.
     */
    public String text = "";
    public String hint = "";
    public lxInputView(Context context) { super(context); initViews(context);}
    public lxInputView(Context context, AttributeSet attrs) { super(context, attrs); initViews(context); }
    public lxInputView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); initViews(context); }
    public final void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        editText = rootView.findViewById(R.id.lgInputViewEdit);
        pwdToggleIcon = rootView.findViewById(R.id.lgInputViewPwdImg);
        clearIcon = rootView.findViewById(R.id.lgInputViewCroImg);
        lineView = rootView.findViewById(R.id.lgInputViewLine);
        // All icons stay hidden until configure chooses them for the input type.
        pwdToggleIcon.setVisibility(View.GONE);
        pwdToggleIcon.setClickable(true);
        pwdToggleIcon.setOnClickListener(clickListener);
        clearIcon.setVisibility(View.GONE);
        clearIcon.setClickable(true);
        clearIcon.setOnClickListener(clickListener);
        lineView.setVisibility(View.GONE);
    }
    public LayoutSize layoutSize = null;
    public float iconSize = 0.0f;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width<0 || params.height<0) { return; }
        if(layoutSize==null) {
            layoutSize = new LayoutSize(params.width, params.height);
        } else {
            layoutSize.setSize(params.width, params.height);
        }
        if(layoutSize.width<0 || layoutSize.height<0 || rootView==null) { return; }
        // Worked example for 300 by 50: the margin is 5, the field is 290 by 40 at (5,5) and
        // iconSize is 40. The clear icon is at x 255, the toggle at 215, and the divider at x 254,
        // y 13, 24 high. The text size is 16 px.
        float edge = layoutSize.height * 0.1f;
        float height = layoutSize.height - 2*edge;
        float width  = layoutSize.width - 2*edge;
        float lineHeight = height * 0.6f;
        iconSize = height;
        float x = (layoutSize.width  - width)/2;
        float y0 = (layoutSize.height - height)/2;
        placeView(x, y0, width, height, editText);
        // right edge of the edit field
        x = x + width;
        placeView(x - iconSize, y0, iconSize, iconSize, clearIcon);
        placeView(x - iconSize*2, y0, iconSize, iconSize, pwdToggleIcon);
        y0 = (layoutSize.height - lineHeight)/2;
        // The 2 px divider straddles the clear icon's left edge and sits between the two icons.
        placeView(x - iconSize - 1, y0, 2, lineHeight, lineView);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,iconSize/2.5f);
        // Running configure again sets the field back to the stored text, replacing anything typed
        // since the last setText or configure.
        configure(inputType, text, hint);
    }
    public void configure(InputType type, String text, String hint) {
        inputType = type;
        this.text = text;
        this.hint = hint;
        editText.setText(text == null ? "" : text);
        editText.setHint(hint == null ? "" : hint);

        // The right padding keeps typed text clear of the icons: one icon width, or two for PASW.
        // Before the first layout iconSize is 0, so there is no padding.
        float rightSize = iconSize * (inputType == InputType.PASW ? 2 : 1);
        editText.setPadding(10, 0, (int)rightSize, 0);

        if(inputType==InputType.TEXT) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            pwdToggleIcon.setVisibility(View.GONE);
        } else
        if(inputType==InputType.EMAIL) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            pwdToggleIcon.setVisibility(View.GONE);
        } else
        if(inputType==InputType.NUMBER) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            pwdToggleIcon.setVisibility(View.GONE);
        } else
        if(inputType==InputType.PHONE) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            pwdToggleIcon.setVisibility(View.GONE);
        } else
        if(inputType==InputType.PASWVIS) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            clearIcon.setBackgroundResource(R.drawable.edit_clean);
            clearIcon.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            pwdToggleIcon.setVisibility(View.GONE);
        } else
        if(inputType==InputType.PASW) {
            lineView.setVisibility(View.VISIBLE);
            pwdToggleIcon.setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.VISIBLE);
            // PASW always starts hidden, whatever the toggle showed before.
            setPwdEditState(false);
        }
    }
    public EditText getEditView() { return editText; }
    /**
     * Reads the live field, which can differ from the stored text after typing or clearing.
     */
    public String getText() { return editText != null ? editText.getText().toString() : ""; }
    public void setText(String text) {
        if(editText!=null) {
            editText.setText(text);
            // The stored copy is only updated when the field exists, keeping the two in step for
            // later configure calls.
            this.text = text;
        }
    }
    public void setIptBackgroundColor(int color) {
        editText.setBackgroundColor(color);
    }
}
