/*
 * Builds a themed dialog from one inflated layout with a message area, a content area for added
 * views and up to three buttons. The constructor finds every child view, hides the optional parts,
 * then sizes the dialog and buttons from the screen metrics. Each setter fills in one part and
 * makes it, with its container, visible. Listeners passed to the button setters are only stored.
 * show attaches listener objects built around this dialog to all three buttons just before the
 * dialog appears.
 */
package com.X.android.minisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.X.android.minisdk.SdkIds;
import com.X.android.minisdk.SdkLayouts;
import com.X.android.minisdk.SdkStyles;
import com.X.android.xppt.R;

import java.util.ArrayList;

public final class CommonDialog extends Dialog {
    private View contentView=null;
    private View messageContainer=null;
    private ImageView titleIcon=null;
    private TextView messageView=null;
    private ViewGroup contentLayout=null;
    private ArrayList<View> customViews=null;

    private ViewGroup buttonBar=null;
    private Button positiveButton=null;
    private Button negativeButton=null;
    private Button neutralButton=null;

    /**
     * Set by the matching setPositiveButton, setNegativeButton and setNeutralButton calls;
     * package-private, so other classes in this package can read them.
     */
    View.OnClickListener positiveListener=null;
    View.OnClickListener negativeListener=null;
    View.OnClickListener neutralListener=null;


    public CommonDialog(Context con) {
        super(con, SdkStyles.dialog);
        customViews=new ArrayList<View>();
        contentView=LayoutInflater.from(con).inflate(SdkLayouts.dialog, null);
        messageContainer=contentView.findViewById(SdkIds.messageContainer);
        contentLayout=(ViewGroup) contentView.findViewById(SdkIds.contentLayout);
        buttonBar=(ViewGroup) contentView.findViewById(SdkIds.buttonBar);
        titleIcon=(ImageView) contentView.findViewById(SdkIds.titleIcon);
        messageView=(TextView) contentView.findViewById(SdkIds.messageView);
        positiveButton=(Button) contentView.findViewById(SdkIds.positiveButton);
        negativeButton=(Button) contentView.findViewById(SdkIds.negativeButton);
        neutralButton=(Button) contentView.findViewById(SdkIds.neutralButton);

        // Every optional part starts hidden; only setMessage and the button setters make them
        // visible again.
        messageContainer.setVisibility(View.GONE);
        buttonBar.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);

        // Must run before the sizing below: the root was inflated without a parent, and attaching
        // it to the window is what gives it the layout params that the code changes next.
        setContentView(contentView);
        DisplayMetrics dis=con.getResources().getDisplayMetrics();
        // 100 dp in pixels, rounded, subtracted from the content area's maximum height; at density
        // 2.0 this is 200 px.
        int absY=(int) (100* dis.density+0.5f);
        // Portrait: the width is 7/8 of the screen width, and the content area may reach 3/4 of
        // the screen height minus absY. For example, 1080x1920 at density 3 gives width 945 and a
        // maximum of 1440-300=1140.
        if(dis.widthPixels<dis.heightPixels){
            ViewGroup.LayoutParams lp=contentView.getLayoutParams();
            lp.width=dis.widthPixels*7/8;
            // contentLayout must be an XLinearLayout in the layout file, or both casts throw
            // ClassCastException.
            int maxHeight=dis.heightPixels*3/4;
            ((XLinearLayout) contentLayout).setMaxHeight(maxHeight-absY);
        }else{
            // Landscape takes 7/8 of the shorter side, the height, so the dialog has the same
            // width as in portrait. The content cap is that width minus absY: 1920x1080 at density
            // 3 gives 945 and 645.
            ViewGroup.LayoutParams lp=contentView.getLayoutParams();
            lp.width=dis.heightPixels*7/8;
            ((XLinearLayout) contentLayout).setMaxHeight(contentView.getLayoutParams().width-absY);
        }
        // Each button gets 5/16 of the dialog width, for example 295 of 945 px, so three visible
        // buttons use about 15/16 of it.
        int buttonWidth=(contentView.getLayoutParams().width)*5/16;
        positiveButton.getLayoutParams().width=buttonWidth;
        negativeButton.getLayoutParams().width=buttonWidth;
        neutralButton.getLayoutParams().width=buttonWidth;

        // Needed because the widths were changed in place on the existing params rather than set
        // through setLayoutParams.
        contentView.requestLayout();

    }

    /**
     * 获得对应的按钮，1、2、3分别对应positive、negative、neutral按钮
     */
    public final Button getButton(int whichbutton){
        Button tar=null;
        // Numbers other than 1, 2 and 3 match no case and return null.
        switch(whichbutton){
            case 1:
                tar=positiveButton;
                break;
            case 2:
                tar=negativeButton;
                break;
            case 3:
                tar=neutralButton;
                break;
        }
        return tar;
    }

    /**
     * 设置title的小图
     */
    public final void setTitleIcon(){
        titleIcon.setImageResource(R.drawable.dialog_title_icon);
    }

    /**
     * 添加自定义的组件，依附于contentLayout
     * @param view 自定义组建
     */
    public final void addCustomView(View view){
        // A null view is ignored. A view that already has a parent makes addView throw
        // IllegalStateException.
        if(view!=null){
            customViews.add(view);
            contentLayout.addView(view);
        }
    }

    /**
     * 设置消息内容
     */
    public final void setMessage(CharSequence msg){
        messageView.setText(msg);
        // This is what undoes the GONE set in the constructor.
        messageContainer.setVisibility(View.VISIBLE);
    }
    /**
     * 设置positive按钮
     */
    public final void setPositiveButton(CharSequence text,android.view.View.OnClickListener listener){
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveListener=listener;
        // The bar appears with the first button that is set, and this class never hides it again.
        buttonBar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置negative按钮
     */
    public final void setNegativeButton(CharSequence text,android.view.View.OnClickListener listener){
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeListener=listener;
        buttonBar.setVisibility(View.VISIBLE);
    }

    public final TextView getMessageView() {
        return messageView;
    }
    /**
     * 设置neutral按钮
     */
    public final void setNeutralButton(CharSequence text,android.view.View.OnClickListener listener){
        neutralButton.setText(text);
        neutralButton.setVisibility(View.VISIBLE);
        neutralListener=listener;
        buttonBar.setVisibility(View.VISIBLE);
    }

    public final ViewGroup getContentLayout() {
        return contentLayout;
    }

    public final View getMessageContainer() {
        return messageContainer;
    }

    public final View getContentView(){
        return contentView;
    }

    public final View getButtonBar() {
        return buttonBar;
    }

    @Override
    public final void show(){
        // New listeners go on all three buttons, hidden ones included, on every show, replacing
        // those attached by an earlier show.
        positiveButton.setOnClickListener(new PositiveButtonListener(this));
        negativeButton.setOnClickListener(new NegativeButtonListener(this));
        neutralButton.setOnClickListener(new NeutralButtonListener(this));
        super.show();
    }
}
