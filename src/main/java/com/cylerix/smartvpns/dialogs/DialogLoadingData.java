/*
 * Shows a blinking loading text inside a transparent, full-screen dialog. onCreateView inflates
 * the layout, removes the title bar and window background, and starts an endless fade on the text.
 * onResume, after the first layout pass, sizes the window to the display's full width and height.
 * The dialog has no buttons or listener, and nothing in it dismisses itself.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerix.smartvpns.R;

public class DialogLoadingData extends DialogFragment
{
	public static final String TAG="com.unlockme.proxyvpn.dialogs.asc_user_disconnect";
	
	//- Variables
	private View mView=null;		
	private TextView tvLoading;
		
	//Секция реализации функционала
	public static DialogLoadingData newInstance() 
	{		
		return new DialogLoadingData();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.dialog_loading, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent background leaves only the inflated layout visible, with no default dialog
		// frame behind it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tvLoading=mView.findViewById(R.id.tvLoading);
		playTextAnimation();
        return mView;
	}
	
	private void playTextAnimation()
	{
		// Fades the text from invisible to opaque over 650 ms and then reverses; the cycle repeats
		// with no end, so it keeps blinking while shown.
		AlphaAnimation anim  = new AlphaAnimation(0.0f , 1.0f ) ;
		anim.setDuration(650); 
		anim.setStartOffset(20); 
		anim.setRepeatMode(Animation.REVERSE); 
		anim.setRepeatCount(Animation.INFINITE); 
		tvLoading.startAnimation(anim); 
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
		
		final ConstraintLayout ascUserDialogContainer=mView.findViewById(R.id.dialog_loading_container);
		ViewTreeObserver obs=ascUserDialogContainer.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{			
			@Override
			public void onGlobalLayout() 
			{
				Display display=getActivity().getWindowManager().getDefaultDisplay();
			  	DisplayMetrics outMertics=new DisplayMetrics();
				ViewTreeObserver obs1=ascUserDialogContainer.getViewTreeObserver();
				// Unregistering on the first call means the sizing happens once per onResume.
				obs1.removeOnGlobalLayoutListener(this);
			  	display.getMetrics(outMertics);
				  	        		
				// Width and height both take the display size, e.g. 1080×1920 pixels, so the
				// dialog covers the whole screen.
				window.setLayout(outMertics.widthPixels,outMertics.heightPixels);
				window.setGravity(Gravity.CENTER);
				mView.invalidate();
			}
		});
	}					
}
