/*
 * Confirms a VPN disconnect in a dialog that also shows a banner ad, the session length and the
 * traffic used. onCreateView loads the ad and works out the elapsed time from a stored connect
 * timestamp. It wires Disconnect and Cancel to the listener, and Disconnect also logs the session
 * time to Firebase Analytics. A VpnStatus byte-count listener keeps mTrafficData current; it is
 * added in onResume and removed in onPause. A one-shot handler copies that text into the view one
 * second after creation. onResume also widens the window to the display width once layout has run.
 */
package com.cylerix.smartvpns.dialogs;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylerix.core.views.CylerixViewsUtils;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.cylerix.tool.core.Preferences;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;

public class AscUserDisconnect extends DialogFragment
{
	public static final String TAG="com.cylerix.smartvpns.dialogs.asc_user_disconnect";
	
	//- Controls
	private Button btnCancel=null;
	private Button btnDiscconnect=null;
	private NativeExpressAdView adNativeView=null;
	
	//- Variables
	private OnUserAnswerListener mListener=null;	
	private View mView=null;       
	private AdView mAdView;
	private FrameLayout ascAdContaner;
	private TextView mTrafficText=null;
	private TextView mTimeText=null;
	/**
	 * Holds the latest traffic string written by the byte-count listener and read by the delayed
	 * runnable; it stays empty until the first update, so the view shows empty text if no update
	 * arrives within that first second.
	 */
	private String mTrafficData="";
	
	VpnStatus.ByteCountListener mByteCountListener= new VpnStatus.ByteCountListener() 
	{
		@Override
		public void updateByteCount(long in, long out, long diffIn, long diffOut)
		{		
			// Adds the bytes in both directions and converts them to mebibytes, e.g. in 3,145,728
			// plus out 1,048,576 is 4,194,304 bytes, which gives 4.0.
			mTrafficData=String.format(getString(R.string.etwas_dialog_traffic_count),((double)in+(double)out)/1024.0/1024.0);
		}
	};
	
	//Секция обработки событий
	public interface OnUserAnswerListener
	{
		void onDisconnect();
		void onCancel();
	}
	
		
	//Секция реализации функционала
	public static AscUserDisconnect newInstance() 
	{		
		return new AscUserDisconnect();
	}
	
	public void setListener(OnUserAnswerListener listener)
	{
		mListener=listener;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.dialog_asc_user_disconnect, container, false);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView=mView.findViewById(R.id.adLoadingView);    
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener()
		{
			@Override public void onAdFailedToLoad(int errorCode) {super.onAdFailedToLoad(errorCode);}
			// The ad view is made visible only after an ad loads; a failed load changes nothing
			// here.
			@Override public void onAdLoaded() {super.onAdLoaded(); mAdView.setVisibility(View.VISIBLE);}
		});			
		TextView tvHeader=mView.findViewById(R.id.ascHeaderText);
		CylerixViewsUtils.setCustomFont(getActivity(), tvHeader, "fonts/OpenSans-Regular.ttf");
		tvHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_asc_header));
		
		mTrafficText=mView.findViewById(R.id.trafficValue);
		CylerixViewsUtils.setCustomFont(getActivity(), mTrafficText, "fonts/OpenSans-Regular.ttf");
		mTrafficText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_asc_header));
		
		//Расчитываем время сеанса
		Preferences prefs=new Preferences(getActivity(), VpnMainActivity.class.getSimpleName());
		// Start of the session in epoch milliseconds; if the key is missing, the default 0 makes
		// the elapsed time count from the epoch.
		long timeConnected=prefs.getLong("USER_CONNECT_TIME", 0);
		
		mTimeText=mView.findViewById(R.id.timeConnection);
		CylerixViewsUtils.setCustomFont(getActivity(), mTimeText, "fonts/OpenSans-Regular.ttf");
		mTimeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dialog_asc_header));
		long diff=Calendar.getInstance().getTimeInMillis()-timeConnected;
		 
		// Splits the elapsed milliseconds into hours, leftover minutes and leftover seconds, e.g.
		// 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and (3,725,000 − 3,600,000 −
		// 120,000)/1000 = 5 seconds.
		long diffHours = diff/ (60 * 60 * 1000);
		long diffMinutes = diff/ (60 * 1000)-diffHours*60;
		long diffSeconds = (diff-diffHours*60*60*1000-diffMinutes*60*1000) / 1000;
		
		// The session time is computed once, when the view is created, and is not refreshed while
		// the dialog stays open.
		final String connectTime=String.format(getString(R.string.dialog_ask_user_time_format),diffHours,diffMinutes,diffSeconds);
		mTimeText.setText(connectTime);
		
		//analitics
		final Bundle bundle=new Bundle();
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		btnDiscconnect=mView.findViewById(R.id.btnAscDisconnect); 
		btnDiscconnect.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
		
		btnDiscconnect.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{				
				if(mListener!=null) 
				{
					// The connection_time entry is added only when a listener is set; otherwise an
					// empty bundle is logged.
					bundle.putString("connection_time",connectTime);
				}
				// The event is logged on every Disconnect click, before the listener is told and
				// the dialog closes.
				FirebaseAnalytics.getInstance(getActivity()).logEvent("app_params", bundle);
				if(mListener!=null) mListener.onDisconnect();
				dismiss();
			}
		});
		
		btnCancel=mView.findViewById(R.id.btnAscCencel); 
		btnCancel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{				
				if(mListener!=null) mListener.onCancel();
				dismiss();
			}
		});
		
		// The no-argument Handler binds to the creating thread's looper and runs a single update
		// one second later.
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() 
        {
          @Override
          public void run() 
          {
            // Nothing reposts this runnable, so the traffic text is set only once.
            handler.removeCallbacks(this);
            mTrafficText.setText(mTrafficData);			  
          }
        }, 1000);
        return mView;
	}


	@Override
	public void onPause() 
	{  
		// Removing the listener on pause stops traffic updates while the dialog is in the
		// background; onResume adds it back.
		VpnStatus.removeByteCountListener(mByteCountListener);
		super.onPause();
	}


	@Override
	public void onResume() 
	{
		super.onResume();		
		final Window window = getDialog().getWindow();		
		// The listener is registered before the window check, so traffic updates flow even when
		// resizing is skipped.
		VpnStatus.addByteCountListener(mByteCountListener);		
		if (window == null) return;
		
		final ConstraintLayout ascUserDialogContainer=mView.findViewById(R.id.ascUserDialogContainer);
		ViewTreeObserver obs=ascUserDialogContainer.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{			
			@Override
			public void onGlobalLayout() 
			{
				Display display=getActivity().getWindowManager().getDefaultDisplay();
			  	DisplayMetrics outMertics=new DisplayMetrics();
				ViewTreeObserver obs1=ascUserDialogContainer.getViewTreeObserver();
				// Unregistering on the first call limits the resize to once per onResume.
				obs1.removeOnGlobalLayoutListener(this);
			  	display.getMetrics(outMertics);
				  	        		
				window.setLayout(outMertics.widthPixels,LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				mView.invalidate();
			}
		});
	}					
}
