/*
 * Lets the user type a support message and hand it to an email app. The constructor builds the
 * whole dialog: it removes the title, sets the layout, and updates the Send button's enabled state
 * on each editor action. On Send it builds an ACTION_SEND intent with a fixed recipient, a subject
 * and the message text, opens an app chooser and dismisses the dialog.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerix.smartvpns.R;

public class WriteToSupport extends Dialog
{
	public static final String TAG="com.cylerix.smartvpns.dialogs.write_to_support";
	
	//- Controls
	private EditText edtMessage=null;	
	private Button btnSend=null;
			
	//Секция реализации функционала	
	public WriteToSupport(Context context)
	{
		super(context);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_write_to_support);
		
		edtMessage=findViewById(R.id.edtMessage);
		edtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{				
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
			{		
				// btnSend is read when the callback fires, after the constructor has assigned it;
				// whitespace-only text such as "   " trims to empty and disables Send.
				btnSend.setEnabled(!(v.getText().toString().trim().isEmpty()));
				// Returning false leaves the default editor-action handling in place.
				return false;
			}
		});
		
		btnSend=findViewById(R.id.btnAscDisconnect);
		btnSend.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{	
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("plain/text");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                // The subject comes from resources only when an owner activity is set; otherwise
                // the literal "Support" is used.
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,getOwnerActivity()!=null?getOwnerActivity().getResources().getString(R.string.etwas_dialog_write_to_support_subject):"Support");
                i.putExtra(android.content.Intent.EXTRA_TEXT, edtMessage.getText().toString());
                
                // The chooser lets the user pick the sending app, and the dialog closes right
                // after launching it.
                getContext().startActivity(Intent.createChooser(i, getContext().getResources().getString(R.string.etwas_sending_email)));
			    dismiss();
			}
		});
	}		
	
	public static WriteToSupport newInstance(Context context) 
	{		
		return new WriteToSupport(context);
	}	                                                               
}
