package com.ei.controls.common;

import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

import java.util.ArrayList;

/**
 * Common helper methods shared by activities and fragments, mainly for showing dialogs and
 * handling web services.
 */
public interface EICommonInterface extends WebServiceListener {

	/**
	 * Shows a custom dialog over the screen.
	 * @param customDialog the dialog to show.
	 * @return the shown dialog.
	 */
	public EIDialog showCustomDialog(EIDialog customDialog);

	/**
	 * Shows a loading dialog over the screen.
	 * @param dialogLayout the layout of this loading dialog.
	 * @param waitMessage the message of this loading dialog.
	 * @return the shown loading dialog.
	 */
	public EILoadingDialog showLoadingDialog(int dialogLayout, String waitMessage);

	/**
	 * Shows a loading dialog with the default settings over the screen.
	 * @param waitMessage the message of this loading dialog.
	 * @return the shown loading dialog.
	 */
	public EILoadingDialog showDefaultLoadingDialog(String waitMessage);

	/**
	 * Shows an info dialog over the screen, containing only one button.
	 * @param dialogLayout the layout of this info dialog.
	 * @param title the title of this info dialog.
	 * @param message the message of this info dialog.
	 * @param btnTxt the text of the single button of this info dialog.
	 * @return the shown info dialog.
	 */
	public EIInfoDialog showInfoDialog(int dialogLayout, String title, String message,
			String btnTxt);

	/**
	 * Shows an info dialog over the screen, containing only one button, and kills the screen
	 * when the dialog is dismissed.
	 * @param dialogLayout the layout of this info dialog.
	 * @param title the title of this info dialog.
	 * @param message the message of this info dialog.
	 * @param btnTxt the text of the single button of this info dialog.
	 */
	public void showInfoDialogAndKillMe(int dialogLayout, String title, String message,
			String btnTxt);

	/**
	 * Shows a default info dialog over the screen, containing only one button, and goes back
	 * home when the dialog is dismissed.
	 * @param message the message of this info dialog.
	 */
	public void showDefaultInfoDialogAndGoHome(String message);
	
	/**
	 * Shows a default info dialog over the screen, containing only one button, and kills the
	 * screen when the dialog is dismissed.
	 * @param message the message of this info dialog.
	 */
	public void showDefaultInfoDialogAndKillMe(String message);

	/**
	 * Shows a default info dialog over the screen, containing only one button.
	 * @param message the message of this info dialog.
	 * @return the shown info dialog.
	 */
	public EIInfoDialog showDefaultInfoDialog(String message);
	
	/**
	 * Shows a default error dialog over the screen, containing only one button.
	 * @param message the message of this error dialog.
	 * @return the shown info dialog.
	 */
	public EIInfoDialog showDefaultErrorDialog(String message);

	/**
	 * Shows a validate dialog over the screen, containing two buttons.
	 * @param dialogLayout the layout of this validate dialog.
	 * @param title the title of this validate dialog.
	 * @param message the message of this validate dialog.
	 * @param validateText the text of the validate button of this validate dialog.
	 * @param cancelText the text of the cancel button of this validate dialog.
	 * @param listener the listener that will be notified of the user's choice.
	 * @return the shown validate dialog.
	 */
	public EIValidateDialog showValidateDialog(int dialogLayout, String title, String message,
			String validateText, String cancelText, EIValidateDialogListener listener);

	/**
	 * Shows a default validate dialog over the screen, containing two buttons.
	 * @param message the message of this validate dialog.
	 * @param listener the listener that will be notified of the user's choice.
	 * @return the shown validate dialog.
	 */
	public EIValidateDialog showDefaultValidateDialog(String message,
			EIValidateDialogListener listener);

	/**
	 * Shows a default list dialog over the screen.
	 * @param title the title of this list dialog.
	 * @param message the message of this list dialog.
	 * @param list the values that will be displayed in this list dialog.
	 * @param listener the listener that will be notified of this dialog's list selection.
	 * @return the shown list dialog.
	 */
	public EIListDialog showDefaultListDialog(String title, String message, ArrayList<RecyclerItem> list,
			EIListDialogListener listener);

	/**
	 * Shows a list dialog over the screen.
	 * @param dialogLayout the layout of this list dialog.
	 * @param title the title of this list dialog.
	 * @param message the message of this list dialog.
	 * @param items the values that will be displayed in this list dialog.
	 * @param listener the listener that will be notified of this dialog's list selection.
	 * @return the shown list dialog.
	 */
	public EIListDialog showListDialog(int dialogLayout, String title, String message,
			ArrayList<RecyclerItem> items, EIListDialogListener listener);
	
	/**
	 * Shows a default date picker that will call the given {@link EIValidateDialogListener}
	 * when the user makes a selection.
	 * @param initialDate the initial date to set.
	 * @param validateText the text of the validate button.
	 * @param cancelText the text of the cancel button.
	 * @param dialogLayout the layout of the date picker dialog.
	 * @param listener the validate dialog listener.
	 * @return the shown date picker dialog.
	 */
	public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String validateText,
			String cancelText, int dialogLayout, EIValidateDialogListener listener);
	
	/**
	 * Shows a date picker that will call the given {@link EIValidateDialogListener}
	 * when the user makes a selection.
	 * @param initialDate the initial date to set.
	 * @param titleDateFormat the date format of the dialog's title.
	 * @param validateText the text of the validate button.
	 * @param cancelText the text of the cancel button.
	 * @param dialogLayout the layout of the date picker dialog.
	 * @param listener the validate dialog listener.
	 * @param fields the fields to set on this dialog.
	 * @return the shown date picker dialog.
	 */
	public EIDatePickerDialog showDefaultDatePickerDialog(Date initialDate, String titleDateFormat,
			String validateText, String cancelText,
			int dialogLayout, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields);

	/**
	 * @see #callMainWebService(WebService)
	 * @return the main web service of this screen.
	 */
	public WebService getMainWebService();

	/**
	 * Forces the hiding of the loading and main dialogs, without checking for their validity.
	 */
	public void forceHideMainAndLoadingDialogs();

	/**
	 * Hides the main and loading dialogs.
	 */
	public void hideMainAndLoadingDialogs();

	/**
	 * Calls the given web service as the main web service of this screen.
	 * @param mainWebService the main web service to call.
	 */
	public void callMainWebService(WebService mainWebService);

	/**
	 * Calls the given web service as the main web service of this screen, with the given flags.
	 * @param mainWebService the main web service to call.
	 * @param mainWebServiceFlags the flags of the main web service.
	 */
	public void callMainWebService(WebService mainWebService, int mainWebServiceFlags);

	/**
	 * Handles the flags of the main web service.
	 * @param webService the web service that is to be handled.
	 * @param flags the flags of the web service to handle.
	 */
	public void handleMainWSFlags(WebService webService, int flags);

	/**
	 * @return the currently set up web services.
	 */
	public ArrayList<WebService> getWebServices();

	/**
	 * Calls the given web service outside the main web service slot, so it is not the one returned
	 * by getMainWebService() and its flags are not passed through handleMainWSFlags().
	 */
	void callWebService(WebService webService);

	/**
	 * Blocks the follow-up work of the screen until the currently shown error dialog is dismissed,
	 * so that a second dialog or a navigation step does not run underneath it.
	 */
	void waitForErrorDialogDismissed();
}
