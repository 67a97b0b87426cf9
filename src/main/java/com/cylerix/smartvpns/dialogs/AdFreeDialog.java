/*
 * Shows a two-button yes/no prompt in a dialog fragment, reports the choice through an optional
 * listener and then closes itself. onCreateView inflates the layout, gives both buttons a bundled
 * font and wires their clicks. onResume waits for the first layout pass and then stretches the
 * dialog window to the display width, with the height fitting the content.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.DialogFragment;
import android.graphics.Typeface;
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

public class AdFreeDialog extends DialogFragment
{
	public static final String TAG="com.cylerix.smartvpns.dialogs.adfreedialog";
	
	//- Controls
	private Button btnNo=null;
	private Button btnYes=null;
			
	//- Variables
	private OnUserAnswerListener mListener=null;		
	private View mView=null;
		
	//Секция обработки событий
	public interface OnUserAnswerListener
	{
		void onOK();
		void onNO();
	}
	
		
	//Секция реализации функционала
	public static AdFreeDialog newInstance() 
	{		
		return new AdFreeDialog();
	}
	
	/**
	 * Until this is called the listener stays null, and both buttons then only dismiss; each click
	 * checks for null before calling.
	 */
	public void setListener(OnUserAnswerListener listener)
	{
		mListener=listener;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.dialog_ad_free, container, false);
		// Removes the title bar here, during view creation, because requestFeature only works
		// before the window's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		btnYes=mView.findViewById(R.id.btnAdFreeOk); 
		btnYes.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
		
		btnYes.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{				
				// The listener hears the answer before dismiss, so it runs while the dialog is
				// still attached.
				if(mListener!=null) mListener.onOK();
				dismiss();
			}
		});
		
		btnNo=mView.findViewById(R.id.btnAdFreeNO); 
		btnNo.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
		btnNo.setOnClickListener(new View.OnClickListener() 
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
		// Without a window there is nothing to size, so no layout listener is added.
		final Window window = getDialog().getWindow();
		if (window == null) return;
				
		final ConstraintLayout layout=mView.findViewById(R.id.ascAdFree);
		ViewTreeObserver obs=layout.getViewTreeObserver();
		// Sizing waits for a layout pass.
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{			
			@Override
			public void onGlobalLayout() 
			{
				Display display=getActivity().getWindowManager().getDefaultDisplay();
			  	DisplayMetrics outMertics=new DisplayMetrics();
				ViewTreeObserver obs1=layout.getViewTreeObserver();
				// Unregistering on the first call makes the resize run once per onResume, not on
				// every later layout pass.
				obs1.removeOnGlobalLayoutListener(this);
			  	display.getMetrics(outMertics);
				  	        		
				// Width becomes the full display width in pixels, e.g. 1080 on a 1080×1920 screen,
				// while the height follows the content.
				window.setLayout(outMertics.widthPixels,LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				mView.invalidate();
			}
		});
	}					
}
