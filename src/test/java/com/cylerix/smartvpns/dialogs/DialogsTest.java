/*
 * Drives the app's dialogs inside an activity and checks what their buttons do. WriteToSupport is
 * shown directly: typing a message and pressing the editor's Done action turns its send button on,
 * and a click starts an email through a chooser. The fragment dialogs are shown on the activity's
 * FragmentManager and clicked. Each answer must reach the listener, if one is set, and the dialog
 * must be removed. Every listener appends to heard, so the final assertion checks both the order
 * of the calls and their count.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.activities.VpnPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own fully set-up activity
     * and an empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(VpnPolicyActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * Shows the dialog, then sets the text. It fires IME_ACTION_DONE because the send button's
     * enabled state follows the text only when that action arrives.
     */
    private WriteToSupport typeToSupport(String text) {
        WriteToSupport dialog = WriteToSupport.newInstance(activity);
        dialog.show();
        EditText message = dialog.findViewById(R.id.edtMessage);
        message.setText(text);
        message.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return dialog;
    }

    @Test
    public void supportMessageGoesOutAsEmailThroughChooser() {
        WriteToSupport dialog = typeToSupport("The tunnel drops every hour");
        // With an owner activity, the subject comes from the app's string resource; the second
        // test leaves the owner unset and gets the literal "Support".
        dialog.setOwnerActivity(activity);
        Button send = dialog.findViewById(R.id.btnAscDisconnect);
        assertTrue(send.isEnabled());
        send.performClick();

        // The started intent is the chooser; the email intent it offers sits in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.etwas_dialog_write_to_support_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The tunnel drops every hour", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendFollowsTextOnEditorActionAndSubjectFallsBackWithoutOwner() {
        // Text made only of spaces and a newline counts as empty, so send stays disabled.
        WriteToSupport dialog = typeToSupport("  \n ");
        Button send = dialog.findViewById(R.id.btnAscDisconnect);
        assertFalse(send.isEnabled());

        EditText message = dialog.findViewById(R.id.edtMessage);
        message.setText("hi");
        message.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(send.isEnabled());

        send.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private void show(DialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        // show only queues a fragment transaction; running the pending transactions at once
        // creates the dialog, so getDialog is not null when it is checked.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
    }

    private void clickAndAssertClosed(DialogFragment dialog, int button) {
        // The window is taken before the click so that it can still be checked after the fragment
        // has been removed.
        Dialog window = dialog.getDialog();
        dialog.getView().findViewById(button).performClick();
        // The dismissal is also a fragment transaction, so it is run before the fragment is
        // checked as no longer added.
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(window.isShowing());
        assertFalse(dialog.isAdded());
    }

    private AdFreeDialog adFree() {
        AdFreeDialog dialog = AdFreeDialog.newInstance();
        dialog.setListener(new AdFreeDialog.OnUserAnswerListener() {
            @Override
            public void onOK() {
                heard.add("adFree OK");
            }

            @Override
            public void onNO() {
                heard.add("adFree NO");
            }
        });
        return dialog;
    }

    private InfoDialog info() {
        InfoDialog dialog = InfoDialog.newInstance();
        dialog.setListener(new InfoDialog.OnInfoDialogListener() {
            @Override
            public void onOK() {
                heard.add("info OK");
            }

            @Override
            public void onNO() {
                heard.add("info NO");
            }
        });
        return dialog;
    }

    @Test
    public void adFreeAnswersReachListenerThenDialogCloses() {
        // Two separate instances, because a dialog that has closed is not shown again; the OK
        // answer must be recorded before the NO answer.
        AdFreeDialog yes = adFree();
        show(yes);
        clickAndAssertClosed(yes, R.id.btnAdFreeOk);
        AdFreeDialog no = adFree();
        show(no);
        clickAndAssertClosed(no, R.id.btnAdFreeNO);
        assertEquals(Arrays.asList("adFree OK", "adFree NO"), heard);
    }

    @Test
    public void infoAnswersReachListenerThenDialogCloses() {
        InfoDialog yes = info();
        show(yes);
        clickAndAssertClosed(yes, R.id.btnOK);
        InfoDialog no = info();
        show(no);
        clickAndAssertClosed(no, R.id.btnNO);
        assertEquals(Arrays.asList("info OK", "info NO"), heard);
    }

    @Test
    public void getServersErrorRetryReachesListenerThenCloses() {
        GetServersError error = GetServersError.newInstance();
        error.setListener(new GetServersError.GetServersErrorListener() {
            @Override
            public void onTryAgainGetServers() {
                heard.add("retry");
            }
        });
        show(error);
        clickAndAssertClosed(error, R.id.btnRetry);
        assertEquals(Arrays.asList("retry"), heard);
    }

    @Test
    public void withoutListenerButtonsOnlyClose() {
        AdFreeDialog adFree = AdFreeDialog.newInstance();
        show(adFree);
        clickAndAssertClosed(adFree, R.id.btnAdFreeOk);
        InfoDialog info = InfoDialog.newInstance();
        show(info);
        clickAndAssertClosed(info, R.id.btnNO);
        GetServersError error = GetServersError.newInstance();
        show(error);
        clickAndAssertClosed(error, R.id.btnRetry);
    }
}
