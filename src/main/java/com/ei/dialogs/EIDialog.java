/*
 * Base DialogFragment for the dialogs: holds the shared texts, layout id, Calendar and listeners,
 * saves and restores them through a Bundle, and supplies a frameless EIDialogView as the window.
 * Subclasses inflate layoutId in onCreateView and call addDummyView. The dummy child then calls
 * onDialogAttachedToWindow, which retries every 50 ms for up to 5 seconds until the fragment is
 * visible, and then notifies the private listener. Both show methods reset that retry window.
 * dismiss tries the normal path and then posts a second attempt to the main thread, and onDismiss
 * notifies both listeners.
 */
package com.ei.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.view.EIDialogView;
import com.ei.dialogs.view.EIDummyAttachDialogView;
import com.ei.utils.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class EIDialog extends DialogFragment implements EIDummyAttachDialogView.EIDialogViewListener {

    /**
     * Layout resource inflated by subclasses. It is part of the saved state.
     */
    protected int layoutId;

    /**
     * Read and written by the picker subclasses, and saved as a Serializable.
     */
    protected Calendar date;
    protected String title;
    protected String message;
    protected String validateText;
    protected String cancelText;
    /**
     * Public listener that subclasses cast to their own listener interface. It receives dismiss
     * events here. Listeners are not part of the saved state.
     */
    protected EIDialogListener dialogListener;

    /**
     * Receives the dismiss and window-attached events.
     */
    protected EIPrivateDialogListener privateDialogListener;

    /**
     * Kept so that onCreateDialog can apply it to a dialogView created after the setter ran.
     */
    private boolean dismissable = true;

    protected EIDialogView dialogView;

    private boolean shouldBeDismissedByNextDialog = true;

    private boolean isWaiting = false;

    /**
     * -1 means no attach attempt yet. It is set at the first attach, reset by each show call, and
     * bounds the 5-second retry window.
     */
    private long firstDisplayTryTime = -1;

    /**
     * @return the date
     */
    public Calendar getDate() {
        return this.date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(final Calendar date) {
        this.date = date;
    }

    protected String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    protected String getValidateText() {
        return this.validateText;
    }

    protected void setValidateText(final String validateText) {
        this.validateText = validateText;
    }

    protected String getCancelText() {
        return this.cancelText;
    }

    protected void setCancelText(final String cancelText) {
        this.cancelText = cancelText;
    }

    protected int getLayoutId() {
        return this.layoutId;
    }

    protected void setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * @return the dialogListener
     */
    public EIDialogListener getDialogListener() {
        return this.dialogListener;
    }

    /**
     * @param dialogListener
     *            the dialogListener to set
     */
    public void setDialogListener(final EIDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * @return the privateDialogListener
     */
    public EIPrivateDialogListener getPrivateDialogListener() {
        return this.privateDialogListener;
    }

    /**
     * @param privateDialogListener
     *            the privateDialogListener to set
     */
    public void setPrivateDialogListener(final EIPrivateDialogListener privateDialogListener) {
        this.privateDialogListener = privateDialogListener;
    }

    /**
     * @return the shouldBeDismissedByNextDialog
     */
    public boolean isShouldBeDismissedByNextDialog() {
        return this.shouldBeDismissedByNextDialog;
    }

    /**
     * @param shouldBeDismissedByNextDialog
     *            the shouldBeDismissedByNextDialog to set
     */
    public void setShouldBeDismissedByNextDialog(final boolean shouldBeDismissedByNextDialog) {
        this.shouldBeDismissedByNextDialog = shouldBeDismissedByNextDialog;
    }

    /**
     * @return the isWaiting
     */
    public boolean isWaiting() {
        return this.isWaiting;
    }

    /**
     * @param isWaiting
     *            the isWaiting to set
     */
    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    /**
     * restoreInstanceState accepts a null bundle. The stored dismissable flag is applied to the
     * new view.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Restore from saved instance state if any set.
        this.restoreInstanceState(savedInstanceState);

        this.dialogView = new EIDialogView(this.getActivity(), R.style.DialogNoFrame);
        this.dialogView.setDismissable(this.dismissable);
        return this.dialogView;
    }

    /**
     * Passes this dialog as the dummy view's listener. dialogRootView must not be null, since it
     * is dereferenced.
     */
    protected void addDummyView(final ViewGroup dialogRootView) {
        dialogRootView.addView(new EIDummyAttachDialogView(dialogRootView.getContext(), this));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    };

    /**
     * setShowsDialog(true) makes the fragment show as a dialog when added. Allowing state loss
     * lets the commit go through even after the activity has saved its state.
     */
    public void show(final FragmentManager manager, final String tag, final boolean allowStateLoss) {

        this.firstDisplayTryTime = -1;
        this.setShowsDialog(true);
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        }
        else {
            ft.commit();
        }
    }

    /**
     * Returns the transaction's commit identifier from either path.
     */
    public int show(final FragmentTransaction transaction, final String tag, final boolean allowStateLoss) {
        this.firstDisplayTryTime = -1;
        if (allowStateLoss) {
            this.setShowsDialog(true);
            transaction.add(this, tag);
            return transaction.commitAllowingStateLoss();
        }
        else {
            return super.show(transaction, tag);
        }
    }

    /**
     * Calls the base handling first, then the public listener, then the private one.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.getDialogListener() != null) {
            this.getDialogListener().dialogWasDismissed(this);
        }
        if (this.getPrivateDialogListener() != null) {
            this.getPrivateDialogListener().dialogWasDismissed(this);
        }
    }

    /**
     * Takes effect at once if the view exists, and is otherwise stored for onCreateDialog.
     */
    public void setDialogDismissable(final boolean dismissable) {
        if (this.dialogView != null) {
            this.dialogView.setDismissable(dismissable);
        }
        this.dismissable = dismissable;
    }

    /**
     * If the first attach happens at time t, each call before t + 5000 ms while the fragment is
     * not visible schedules a one-shot Timer that calls this method again 50 ms later, on the
     * Timer's own thread. Once the fragment is visible, or the window has passed, the private
     * listener is notified even if the fragment is still not visible.
     */
    @Override
    public void onDialogAttachedToWindow() {
        if (this.firstDisplayTryTime == -1) {
            this.firstDisplayTryTime = System.currentTimeMillis();
        }

        if (!this.isVisible() && System.currentTimeMillis() < this.firstDisplayTryTime + 5000) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Ends this timer's thread; a further retry makes its own timer.
                    timer.cancel();
                    EIDialog.this.onDialogAttachedToWindow();
                    Log.d("procrastinating dialog");
                }
            }, 50);
            return;
        }

        Log.v("dialog attached");

        if (this.getPrivateDialogListener() != null) {
            Log.v("dialog listener warned");
            this.getPrivateDialogListener().dialogViewWasAttachedToWindow(this);
        }
    }

    @Override
    public void dismiss() {

        // Any exception from the normal dismiss path is logged rather than thrown, so the posted
        // retry below still runs.
        try {
            super.dismiss();
        }
        catch (Exception e) {
            Log.e("Unable to dismiss dialog properly with direct call to super method.");
        }

        // Second dismiss attempt on the main thread, after the first one has run, if the dialog is
        // still visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Retries only if the dialog is still visible and still attached to a fragment
                    // manager.
                    if (EIDialog.this != null && EIDialog.this.isVisible() && EIDialog.this.getFragmentManager() != null) {
                        EIDialog.super.dismiss();
                    }
                }
                catch (Exception e) {
                    Log.e("Unable to dismiss dialog properly");
                }
            }
        });
    }

    /**
     * Called before saving component state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.v("Saving dialog state");
        // The keys must match those read in restoreInstanceState.
        outState.putInt("this.layoutId", this.layoutId);
        outState.putString("this.title", this.title);
        outState.putString("this.message", this.message);
        outState.putString("this.validateText", this.validateText);
        outState.putString("this.cancelText", this.cancelText);
        outState.putSerializable("this.date", this.date);
    }

    /**
     * Restores the state saved by onSaveInstanceState, if any.
     */
    public void restoreInstanceState(final Bundle savedInstanceState) {

        Log.v("Restoring dialog state");
        // A null bundle leaves every field unchanged. A bundle without the layoutId key gives 0.
        if (savedInstanceState != null) {
            this.layoutId = savedInstanceState.getInt("this.layoutId");
            this.title = savedInstanceState.getString("this.title");
            this.message = savedInstanceState.getString("this.message");
            this.validateText = savedInstanceState.getString("this.validateText");
            this.cancelText = savedInstanceState.getString("this.cancelText");
            this.date = (Calendar) savedInstanceState.getSerializable("this.date");
        }
    }
}
