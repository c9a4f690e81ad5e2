// Stands in for the update-dialog module's OnDialogClickListener (package listener): which button of a dialog was pressed.
package listener;

public interface OnDialogClickListener {

    /** 1 = confirm, 0 = cancel. */
    void onDialogClick(int position);
}
