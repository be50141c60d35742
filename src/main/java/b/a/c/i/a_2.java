package b.a.c.i;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A thin subclass of androidx.appcompat.app.AlertDialog.Builder that keeps the short names
 * MainActivity calls.
 */
public class a_2 extends AlertDialog.Builder {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public a_2 f(int titleId) {
        setTitle(titleId);
        return this;
    }

    public a_2 b(int messageId) {
        setMessage(messageId);
        return this;
    }

    public a_2 d(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    public a_2 c(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    public a_2 e(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    public AlertDialog g() {
        return show();
    }
}
