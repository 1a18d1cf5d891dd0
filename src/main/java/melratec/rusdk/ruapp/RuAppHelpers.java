/*
 * Shows a single-line text prompt in a dialog and passes the outcome to native code, tagged with
 * the caller's request code. The dialog is built on the UI thread. Its OK button reports the typed
 * text, while the cancel button, a cancel such as back, and a dismissal all report cancellation. A
 * shared AlertResult flag lets only the first of these report, because a button press or a cancel
 * is also followed by a dismiss.
 */
package melratec.rusdk.ruapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class RuAppHelpers
{
	/**
	 * The context is cast to Activity, so any other kind of Context throws ClassCastException. The
	 * call returns at once, and the result arrives later through one of the two native callbacks.
	 */
	public static void OpenUpSimpleTextInput(Context context, String inputTitle, String inputMsg, String okString, String cancelString, String originalText, int uReqCode, boolean bPassword)
	{
		((Activity)context).runOnUiThread(new Runnable()
		{
		    @Override
		    public void run()
		    {
		        final EditText taskEditText = new EditText (context);
		        taskEditText.setSingleLine (true);
		        taskEditText.setText (originalText);
		        // Password mode only masks the characters on screen; the text passed back is
		        // unmasked.
		        if (bPassword)
		        {
		            taskEditText.setTransformationMethod (PasswordTransformationMethod.getInstance ());
		        }
		        AlertDialog.Builder dialog = new AlertDialog.Builder (context, android.R.style.Theme_Material_Light_Dialog_Alert);
		        // A holder object is needed because the anonymous listeners can only capture
		        // effectively final locals, yet they must share a mutable handled flag.
		        AlertResult ar = new AlertResult ();
		        dialog.setTitle (inputTitle);
		        dialog.setMessage (inputMsg);
		        dialog.setView (taskEditText);
		        dialog.setPositiveButton (okString, new DialogInterface.OnClickListener ()
		        {
		            @Override
		            public void onClick (DialogInterface di, int i)
		            {
		                if (!ar.handled)
		                {
		                    ar.handled = true;
		                    String text = String.valueOf (taskEditText.getText ());
		                    onTextInputRecieved (uReqCode, text);
		                }
		            }
		        });
		        dialog.setNegativeButton (cancelString, new DialogInterface.OnClickListener ()
		        {
		            @Override
		            public void onClick (DialogInterface di, int i)
		            {
		                if (!ar.handled)
		                {
		                    ar.handled = true;
		                    onTextInputCancelled (uReqCode);
		                }
		            }
		        });
		        dialog.setOnCancelListener (new DialogInterface.OnCancelListener ()
		        {
		            @Override
		            public void onCancel (DialogInterface di)
		            {
		                if (!ar.handled)
		                {
		                    ar.handled = true;
		                    onTextInputCancelled (uReqCode);
		                }
		            }
		        });
		        // Without the handled check, the dismiss that follows an OK press would also
		        // report cancellation for the same request code.
		        dialog.setOnDismissListener (new DialogInterface.OnDismissListener ()
		        {
		            @Override
		            public void onDismiss (DialogInterface di)
		            {
		                if (!ar.handled)
		                {
		                    ar.handled = true;
		                    onTextInputCancelled (uReqCode);
		                }
		            }
		        });
		        dialog.create ();
		        dialog.show ();
		    }
		});
	}
	
	public static class AlertResult
	{
		public boolean handled = false;
	}

	
	
	public static native void onTextInputCancelled(int uRequestCode);
	public static native void onTextInputRecieved(int uRequestCode, String recievedText);
}
