package com.X.android.minisdk.dialog;

import android.content.Context;
import android.view.View;

/**
 * wraps a CommonDialog
 */
public class DialogHelper {
    /**
     * a object is going to be a dialog deliver into system
     */
    protected CommonDialog dialog=null;
    /**
     * The dialog and its views are built at once. Showing it needs a Context that can host a
     * window, such as an Activity.
     */
    public DialogHelper(Context context){
        dialog = new CommonDialog(context);
    }

    /**
     * render the icon in the dialog's title
     */
    public final void setTitleIcon(){
        dialog.setTitleIcon();
    }
    public final void setMessage(CharSequence msg){
        dialog.setMessage(msg);
    }
    /**
     * @param text do not forget to get text from xml by R.string
     * @param listener
     */
    public final void setPositiveButton(CharSequence text,View.OnClickListener listener){
        dialog.setPositiveButton(text, listener);
    }
    public void show() {
        dialog.show();
    }
    /**
     * @param text do not forget to get text from xml by R.string
     * @param listener
     */
    public final void setNeutralButton(CharSequence text,View.OnClickListener listener){
        dialog.setNeutralButton(text, listener);
    }

    /**
     * @param text do not forget to get text from xml by R.string
     * @param listener
     */
    public final void setNegativeButton(CharSequence text,View.OnClickListener listener){
        dialog.setNegativeButton(text, listener);
    }

    public final boolean isShowing() {
        return dialog.isShowing();
    }
    /**
     * Dismiss closes the dialog without firing a cancel listener. Button clicks, by contrast, go
     * through cancel().
     */
    public void dismiss(){
        dialog.dismiss();
    }

    /**
     * Only touches outside the dialog are affected; the back key still cancels unless
     * disableCancelable is also called.
     */
    public final void disableCanceledOnTouchOutside(){
        dialog.setCanceledOnTouchOutside(false);
    }
    public final void disableCancelable(){
        dialog.setCancelable(false);
    }

}
