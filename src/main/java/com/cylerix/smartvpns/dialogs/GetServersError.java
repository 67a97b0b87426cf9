/*
 * Shows an error dialog with a single retry button. A click calls the optional listener's
 * onTryAgainGetServers and then dismisses the dialog; with no listener set, the click only
 * dismisses. onResume waits for the first layout pass, then widens the window to the display width
 * and centers it.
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

public class GetServersError extends DialogFragment
{
	public static final String TAG="com.cylerix.smartvpns.dialogs.GetServersError";
	
	//- Controls
	private Button btnRetry=null;
		
	//- Variables
	private GetServersErrorListener mListener=null;		
	private View mView=null;
		
	public interface GetServersErrorListener
	{
		void onTryAgainGetServers();
	}
	
	public static GetServersError newInstance() 
	{		
		return new GetServersError();
	}
	
	/**
	 * The listener may stay null; the click handler checks for that before calling it.
	 */
	public void setListener(GetServersErrorListener listener)
	{
		mListener=listener;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.dialog_get_servers_error, container, false);
		// Has to run during view creation, before the fragment's view goes into the dialog,
		// because requestFeature fails once the window has content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		btnRetry=mView.findViewById(R.id.btnRetry); 		
		btnRetry.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{				
				// The retry request goes out before dismiss, so the listener can react while the
				// dialog is still attached.
				if(mListener!=null) mListener.onTryAgainGetServers();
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
		if (window == null) return;
				
		final ConstraintLayout layout=mView.findViewById(R.id.getServersError);
		ViewTreeObserver obs=layout.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{			
			@Override
			public void onGlobalLayout() 
			{
				Display display=getActivity().getWindowManager().getDefaultDisplay();
			  	DisplayMetrics outMertics=new DisplayMetrics();
				ViewTreeObserver obs1=layout.getViewTreeObserver();
				// Unregistering on the first call means the resize runs once per onResume and not
				// on every later layout.
				obs1.removeOnGlobalLayoutListener(this);
			  	display.getMetrics(outMertics);
				  	        		
				window.setLayout(outMertics.widthPixels,LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				mView.invalidate();
			}
		});
	}					
}
