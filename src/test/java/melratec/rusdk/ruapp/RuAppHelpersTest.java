/*
 * Drives RuAppHelpers.OpenUpSimpleTextInput through Robolectric's AlertDialog shadow and checks in
 * CALLS that each way of closing the dialog gives exactly one native callback carrying its request
 * code: OK reports the field's text, while Cancel, back and a bare dismiss each report
 * cancellation.
 */
package melratec.rusdk.ruapp;

import static melratec.rusdk.RuSdkExample.CALLS;
import static melratec.rusdk.RuSdkExample.answerTextInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import melratec.rusdk.RuSdkExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuAppHelpersTest
{
    private Activity m_activity;

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        CALLS.clear();
    }

    private AlertDialog open(int code, boolean bPassword)
    {
        RuAppHelpers.OpenUpSimpleTextInput(m_activity, "Title", "Message", "Yes", "No", "original", code, bPassword);
        RuSdkExample.idle();
        // Idles first so the new dialog is showing before it is fetched.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okReportsTheTypedTextOnceThoughTheDismissFollows()
    {
        AlertDialog dialog = open(7, false);
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("original", ((EditText) shadowOf(dialog).getView()).getText().toString());

        answerTextInput("Player One", AlertDialog.BUTTON_POSITIVE);
        // Comparing the whole list shows one call only: the dismiss that follows OK does not add
        // onTextInputCancelled(7).
        assertEquals(List.of("onTextInputRecieved(7, Player One)"), CALLS);
    }

    @Test
    public void cancelBackAndDismissEachReportCancelledOnce()
    {
        EditText field = (EditText) shadowOf(open(1, true)).getView();
        // bPassword true masks the field with a PasswordTransformationMethod.
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        answerTextInput(null, AlertDialog.BUTTON_NEGATIVE);

        // cancel() is what the back key does; idling after each close lets its callback land
        // before the next dialog opens.
        open(2, false).cancel();
        RuSdkExample.idle();
        open(3, false).dismiss();
        RuSdkExample.idle();
        assertEquals(List.of("onTextInputCancelled(1)", "onTextInputCancelled(2)", "onTextInputCancelled(3)"), CALLS);
    }
}
