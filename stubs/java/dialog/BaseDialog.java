// Stands in for the update-dialog module's BaseDialog (package dialog): an android.app.Dialog whose subclasses report their buttons to a listener.
package dialog;

import android.app.Dialog;
import android.content.Context;

import listener.OnDialogClickListener;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, OnDialogClickListener listener) {
        // The subclass keeps the listener and calls it from its own buttons.
        super(context);
    }

    public BaseDialog setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
