/*
 * Presents an OK/NO choice in a dialog fragment, forwards the pressed button to an optional
 * listener and then closes. onCreateView inflates the layout and wires both buttons; each click
 * calls the matching listener method, if one is set, before dismiss. onResume waits for the first
 * layout pass, then sets the window to the full display width and content height, centered.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerix.smartvpns.R;

public class InfoDialog extends DialogFragment
{
	public static final String TAG="com.cylerix.smartvpns.dialogs.InfoDialog";
	
	//- Controls
	private Button btnOK=null;
	private Button btnNO=null;
		
	//- Variables
	private OnInfoDialogListener mListener=null;		
	private View mView=null;
		
	//Секция обработки событий
	public interface OnInfoDialogListener
	{
		void onOK();
		void onNO();
	}
	
		
	//Секция реализации функционала
	public static InfoDialog newInstance() 
	{		
		return new InfoDialog();
	}
	
	/**
	 * If this is never called, the listener stays null and both buttons only dismiss.
	 */
	public void setListener(OnInfoDialogListener listener)
	{
		mListener=listener;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.info_dialog, container, false);
		// The title must be removed before the window content is set, which is why it happens
		// during view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		btnOK=mView.findViewById(R.id.btnOK); 		
		btnOK.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{				
				if(mListener!=null) mListener.onOK();
				dismiss();
			}
		});
		
		btnNO=mView.findViewById(R.id.btnNO); 
		btnNO.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{				
				if(mListener!=null) mListener.onNO();
				dismiss();
			}
		});
		
		return mView;
	}


	@Override
	public void onPause() 
	{
		super.onPause();
	}


	@Override
	public void onResume() 
	{
		super.onResume();
		final Window window = getDialog().getWindow();
		// Without a window there is nothing to resize, so the layout listener is not added.
		if (window == null) return;
				
		final ConstraintLayout layout=mView.findViewById(R.id.infoDialog);
		ViewTreeObserver obs=layout.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{			
			@Override
			public void onGlobalLayout() 
			{
				Display display=getActivity().getWindowManager().getDefaultDisplay();
			  	DisplayMetrics outMertics=new DisplayMetrics();
				ViewTreeObserver obs1=layout.getViewTreeObserver();
				// Dropping the listener on its first call limits resizing to once per onResume.
				obs1.removeOnGlobalLayoutListener(this);
			  	display.getMetrics(outMertics);
				  	        		
				// Width is the display width in pixels, e.g. 720 on a 720×1280 screen, and the
				// height follows the content.
				window.setLayout(outMertics.widthPixels,LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				mView.invalidate();
			}
		});
	}					
}
