package com.dalmeria.studio;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmeria.studio.data.ImageRecord;

/**
 * The class containes methods to create nice prebuilt modal (in)popup dialogs.
 *
 */
public abstract class PopupDialog {

  /**
   * An onClick handler interface which is used with {@link PopupDialog#addButton(String, OnClickListener)} method.
   *
   */
  public interface OnClickListener {
    public void onClick(final AlertDialog dialog, final View element);
  }

  /**
   * An onReady handler interface which is called after the dialog is loaded.
   *
   */
  public interface OnReadyListener {
    public void onReady(final AlertDialog dialog, final View container);
  }

  private final DalmeriaActivity mContext;
  private final AlertDialog mDialog;
  private final ViewGroup mFooter;
  private final ViewGroup mContent;

  /**
   * The constructor. This creates a show the dialog. The dialog is using android's
   * <a href="http://developer.android.com/guide/topics/ui/dialogs.html">AlertDialog</a> class functionality.
   *
   * <p>This creates the dialog using the given arguments. The final layout of the dialog is done by giving
   * the message a resource id in the parameter <code>messageResId</code>.
   *
   * @param context The reference to the DalmeriaActivity context.
   * @param titleResId The id of the string resource of the dialog title.
   * @param messageResId The <code>message</code> parameter. This defines which layout or resource will be inserted as the dialog's message (body).
   * @param cancelable Whether the dialog sould be cancelable and have the cross on top-right or not.
   * @param readyListener The callback handler that can fetch data from the dialog once it is displayed.
   *
   * @see #PopupDialog(DalmeriaActivity, String, Object, boolean, com.dalmeria.studio.PopupDialog.OnReadyListener)
   */
  public PopupDialog(final DalmeriaActivity context, int titleResId, final Object messageResId, final boolean cancelable, final OnReadyListener readyListener) {
    this(context, context.getString(titleResId), messageResId, cancelable, readyListener);
  }

  /**
   * The constructor. This creates a show the dialog. The dialog is using android's
   * <a href="http://developer.android.com/guide/topics/ui/dialogs.html">AlertDialog</a> class functionality.
   *
   * <p>This creates the dialog using the given arguments. The final layout of the dialog is done by giving
   * the message a resource id, a text-string or an existing view instance as well as this works.
   *
   * @param context The reference to the DalmeriaActivity context.
   * @param title The title of the dialog
   * @param messageId The <code>message</code> parameter. This defines which layout or resource will be inserted as the dialog's message (body).
   * @param cancelable Whether the dialog sould be cancelable and have the cross on top-right or not.
   * @param readyListener The callback handler that can fetch data from the dialog once it is displayed.
   *
   * @see #PopupDialog(DalmeriaActivity, int, Object, boolean, com.dalmeria.studio.PopupDialog.OnReadyListener)
   */
  public PopupDialog(final DalmeriaActivity context, final String title, final Object messageId, final boolean cancelable, final OnReadyListener readyListener) {

    mContext = context;

    // Create the actual dialog
    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
    mDialog = alert.create();

    mDialog.show();

    // Inflate the contents
    View popup = View.inflate(mContext, getTemplateLayout(), null);

    mDialog.setContentView(popup);

    // The title goes into the template's title field, where it has one
    TextView titleView = popup.findViewById(getTitleId());
    if( titleView != null && title != null ) {
      titleView.setText(title);
    }

    // The footer and the content are special areas
    mFooter = popup.findViewById(getFooterId());
    mContent = popup.findViewById(getContentId());

    // Inflate the content by message
    if( messageId instanceof String ) {
      ((TextView) View.inflate(mContext, getMessageLayout(), mContent).findViewById(getMessageId())).setText((String) messageId);

    } else if( messageId instanceof Integer ) {
      View.inflate(mContext, (Integer) messageId, mContent);

    } else if( messageId instanceof View ) {
      mContent.addView((View) messageId);

    }

    if( readyListener != null ) {
      readyListener.onReady(mDialog, mContent);
    }

    // Maybe show the cancel button
    if( cancelable ) {
      View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mDialog.dismiss();
        }
      };

      View cancelButton = popup.findViewById(getCancelId());

      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setOnClickListener(cancel);
    }

    // Allow any view to be visible
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    // For landscape mobiles
    Global.init(context);

    if( Global.isLandscape(context) ) {
      popup.getLayoutParams().width = ImageRecord.getScreenWidth(context)/2;
    }
  }

  /**
   * Defines the dialog's template, i.e. the outer layout.
   *
   * @return The resource id of the dialog's outer layout.
   */
  protected abstract int getTemplateLayout();

  /**
   * Defines the dialog's title element's id. Every template should have title field, even though not shown.
   *
   * @return The resource id of the dialog's title field.
   */
  protected abstract int getTitleId();

  /**
   * Defines the dialog's container element's id, i.e. where the dialog declares where the message is placed.
   *
   * @return The resource id of the dialog's container field.
   */
  protected abstract int getContentId();

  /**
   * Defines the dialog's footer container element's id, i.e. where the buttons (and such) are placed.
   *
   * @return The resource id of the dialog's footer field.
   */
  protected abstract int getFooterId();

  /**
   * Defines the dialog's top-right corner cancel button element's id.
   *
   * @return The resource id.
   */
  protected abstract int getCancelId();

  /**
   * The message layout. This is the default layout of the message passed as a <code>String</code> object in the constructor.
   *
   * @return The resource id of the layout
   */
  protected abstract int getMessageLayout();

  /**
   * Defines the resrouce id of the dialog button layout.
   *
   * @return The resource's id
   */
  protected abstract int getButtonLayout();

  /**
   * Defines which element holds the text message. This is used with dialogs which have a string type message.
   *
   * @return The resource id of the text field
   */
  protected abstract int getMessageId();

  /**
   * Creates a new button field into the dialog.
   *
   * @param messageId The message id of the button label
   * @param onClickListener The locally overridden onClick listener for the given button
   *
   * @return The dialog itself in order to stack buttons.
   *
   * @see {@link #addButton(String, com.dalmeria.studio.PopupDialog.OnClickListener)}
   */
  public PopupDialog addButton(int messageId, OnClickListener onClickListener) {
    return addButton(mContext.getString(messageId), onClickListener);
  }

  /**
   * Creates a new button field into the dialog.
   *
   * @param text The label of the button
   * @param onClickListener The locally overridden onClick listener for the given button
   *
   * @return The dialog itself in order to stack buttons.
   */
  public PopupDialog addButton(String text, final OnClickListener onClickListener) {
    TextView button = (TextView) (LayoutInflater.from(mContext).inflate(getButtonLayout(), mFooter, false));

    button.setText(text);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickListener.onClick(mDialog, v);
      }
    });

    // Add the button in place
    mFooter.addView(button);

    return this;
  }

  /**
   * Returns the dialog itself. This is used to pass a dialog reference and use functions such as {@link AlertDialog#dismiss()}
   *
   * @return The android's AlertDialog
   *
   * @see AlertDialog
   */
  public AlertDialog getDialog() {
    return mDialog;
  }

  /**
   * Returns the reference to the main acitvity of the app.
   *
   * @return The DalmeriaActivity using the context.
   *
   * @see DalmeriaActivity
   */
  public DalmeriaActivity getContext() {
    return mContext;
  }
}
