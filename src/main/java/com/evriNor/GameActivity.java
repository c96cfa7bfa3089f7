/*
 * Hosts the game. onCreate stores this activity and a GameHandler in static fields, hands screen
 * size and scale factors to l, reads ad settings from online config and wires the ad listeners.
 * initViews, which needs onCreate to have run, adds the render view, a banner and the ControlPad
 * to rootLayout. Touches go to pad keys first; the rest become TouchEvents sent to gameHandler,
 * directly or through GestureDetector callbacks. The back key starts an exit flow that sets
 * exitKeyHandled, exitAfterAd and exitOnAdClose, and the ad callbacks read and reset these flags
 * to show the exit dialog.
 */
package com.evriNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.analytics.online.config.OnlineConfigAgent;
import com.chartboost.sdk.b_2;
import com.cocos2dx.lib.l;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.stickman.gunrunner.R;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class GameActivity extends Activity implements GestureDetector.OnGestureListener {
    public static RendererView rendererView;
	public static OpenGlView glView;
	
	public static GameHandler gameHandler;
	public static String filesPath;
	public static int sdkVersion;	
	/**
	 * Set in onCreate; messageHandler and the dialog buttons call through it, so they need
	 * onCreate to have run.
	 */
	public static GameActivity instance;
	
	/**
	 * When false, initViews does not lay out the pad; message 100 on messageHandler can do it
	 * later.
	 */
	public static boolean buildControls = true;
    public static boolean keyControlsEnabled = true;
    /**
     * Picks a case in ControlPad.layoutKeys.
     */
    public static int controlType = 8;
    public static int keyWidthBase = 120, keyHeightBase = 120;
    public static int keySpacing = 15;
    /**
     * Sent with down, up and fling events; scroll and tap events always send 0.
     */
    public static int touchMode = 0;
	/**
	 * 0 means no scaling on that axis: onCreate uses a factor of 1.
	 */
	public static float designWidth = 0;
	public static float designHeight = 0;
	public static float scale = 0;
    
    public static ControlPad keyControls = null;
    
    /**
     * what 100 lays out the pad if it exists and is enabled, 101 shows ad type 2, 102 shows
     * middleAdType without the probability check, and any other value shows middleAdType subject
     * to adProbability. The no-argument Handler constructor binds it to the looper of the thread
     * that initialises the class.
     */
    public static Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {

            case 100:
                if (keyControls != null && keyControlsEnabled) {
                    keyControls.layoutKeys();
                }
                break;
                
            case 101:
            	instance.showAd(2, false);
            	break;
      
            case 102:
            	instance.showAd(instance.middleAdType, false);
            	break;
            	
            default:
            	instance.showAd(instance.middleAdType, true);
                break;
            }
        }
    };
	
	AdView bannerAd;
	InterstitialAd interstitialAd;
	AlertDialog exitDialog;

	/**
	 * exitAfterAd asks listener callbacks c() and f() to show the exit dialog, and exitOnAdClose
	 * asks the interstitial's onAdClosed to. exitKeyHandled records that back already started the
	 * flow. The Cancel buttons, onAdFailedToLoad, b() and e() reset all three together.
	 */
	boolean exitAfterAd = false;
	boolean exitOnAdClose = false;
	boolean exitKeyHandled = false;
	
	public FrameLayout rootLayout = null;
	private GestureDetector gestureDetector;
	private DisplayMetrics displayMetrics = null;
	private int startAdType = 0;
	private int middleAdType = 0;
	private int endAdType = 0;
	boolean showBanner = true;
	
	/**
	 * Percent chance checked by showAd when asked; 100 never skips.
	 */
	private int adProbability = 100;
	/**
	 * Keep the start ads in a() and d() to one run per activity instance.
	 */
	private boolean chartboostMoreAppsShown = false;
	private boolean chartboostStartShown = false;
	
	private b_2 chartboostListener = new b_2() {	
		
		@Override
		public void a() {
			if (startAdType == 1 && !chartboostStartShown) {
				showAd(startAdType, false);
				chartboostStartShown = true;
			}
		}

		@Override
		public void d() {
			if (startAdType == 2 && !chartboostMoreAppsShown) {
				com.chartboost.sdk.a_2.f("Default");
				chartboostMoreAppsShown = true;
			}
		}

		@Override
		public void c() {

			if (exitAfterAd) {
				// More shows ad type 2 and leaves the flags set. Cancel clears all three. Yes, the
				// neutral button, finishes the activity and calls l.o().
				exitDialog = new AlertDialog.Builder(GameActivity.this)
						.setMessage("Are you sure to exit this game?")
						.setPositiveButton("More",  new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	instance.showAd(2, false);
				            }
				        })
				        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	exitAfterAd = false;
								exitOnAdClose = false;
								exitKeyHandled = false;
				            }
				        })
				        .setNeutralButton("Yes", new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	finish();
				            	l.o();
				            }
				        })			        
				        .create();
				exitDialog.show();
			}			
		}

		@Override
		public void b() {
			exitAfterAd = false;
			exitOnAdClose = false;
			exitKeyHandled = false;
		}	
		@Override
		public void f() {
			if (exitAfterAd) {
				exitDialog = new AlertDialog.Builder(GameActivity.this)
						.setMessage("Are you sure to exit this game?")
						.setPositiveButton("More",  new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	instance.showAd(2, false);
				            }
				        })
				        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	exitAfterAd = false;
								exitOnAdClose = false;
								exitKeyHandled = false;
				            }
				        })
				        .setNeutralButton("Yes", new DialogInterface.OnClickListener() 
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int i)
				            {	
				            	finish();
				            	l.o();
				            }
				        })			        
				        .create();
				exitDialog.show();
			}
		}
		@Override
		public void e() {
			
			exitAfterAd = false;
			exitOnAdClose = false;
			exitKeyHandled = false;
		}
	};

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		 
		OnlineConfigAgent.updateOnlineConfig(this);
		OnlineConfigAgent.startSession(this);
		
		filesPath = getFilesDir().getAbsolutePath();
		sdkVersion = android.os.Build.VERSION.SDK_INT;
				
		rootLayout = new FrameLayout(this);
		gestureDetector = new GestureDetector(getBaseContext(), this);
	
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Must exist before initViews, which hands it to ControlPad.
		l.m = gameHandler = new GameHandler();
		l.ca = this;
		
        float widthScale, heightScale;
		
		// Factor is design size over actual pixels: designWidth 1280 on a 1920-pixel-wide screen
		// gives 0.667.
		if (designWidth == 0) widthScale = 1; 
		else widthScale = designWidth / displayMetrics.widthPixels; 
		if (designHeight == 0) heightScale = 1;
		else heightScale = designHeight / displayMetrics.heightPixels; 
		
		l.i(getApplicationContext(), displayMetrics.widthPixels, displayMetrics.heightPixels, widthScale, heightScale, scale);
		
		// Each field keeps its default when the parameter is missing or not an integer.
		startAdType = loadIntParam("param_start", startAdType);
		middleAdType = loadIntParam("param_middle", middleAdType);
		endAdType = loadIntParam("param_end", endAdType);
		adProbability = loadIntParam("param_prob", adProbability);
		// Any value other than 1 hides the banner once it loads.
		showBanner = loadIntParam("param_banner", 1) == 1;

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

		// The ad is shown as soon as it loads, so showAd(0) both fetches and displays it.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {		
				interstitialAd.show();
			}

			@Override
			public void onAdClosed() {		
				// Set by a back press when endAdType is 0; otherwise closing an ad shows nothing.
				if (exitOnAdClose) {
					exitDialog = new AlertDialog.Builder(GameActivity.this)
							.setMessage("Are you sure to exit this game?")
							.setPositiveButton("More",  new DialogInterface.OnClickListener() 
					        {
					            @Override
					            public void onClick(DialogInterface dialog, int i)
					            {	
					            	// The exit moves to the more-apps callback, so closing this ad
					            	// brings the dialog back.
					            	exitOnAdClose = false;
					            	exitAfterAd = true;
					            	instance.showAd(2, false);
					            }
					        })
					        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					        {
					            @Override
					            public void onClick(DialogInterface dialog, int i)
					            {	
					            	exitAfterAd = false;
									exitOnAdClose = false;
									exitKeyHandled = false;
					            }
					        })
					        .setNeutralButton("Yes", new DialogInterface.OnClickListener() 
					        {
					            @Override
					            public void onClick(DialogInterface dialog, int i)
					            {	
					            	finish();
					            	l.o();
					            }
					        })					        
					        .create();
					exitDialog.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load ends the exit flow quietly: no dialog appears, and the next back
				// press starts over.
				exitAfterAd = false;
				exitOnAdClose = false;
				exitKeyHandled = false;
			}			
		});
		
		com.chartboost.sdk.a_2.a(this, getString(R.string.cb_id), getString(R.string.cb_sign));
		com.chartboost.sdk.a_2.a(this);
		com.chartboost.sdk.a_2.a(chartboostListener);
		
		// Start types 1 and 2 are shown later, from listener callbacks a() and d().
		if (startAdType == 0)  {
			showAd(startAdType, false);
		}
		
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

		String tapjoyKey = getString(R.string.tapjoy_key);
		Tapjoy.connect(this.getApplicationContext(), tapjoyKey, connectFlags, new TJConnectListener() {
				   @Override
			public void onConnectSuccess() {
			}
			
			@Override
			public void onConnectFailure() {
			}
		});
		
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text; the catch
	 * swallows it, leaving defaultValue as it was.
	 */
	private int loadIntParam(String name, int defaultValue) {
		String param = OnlineConfigAgent.getConfigParam(this, name);
		try {
			defaultValue = Integer.parseInt(param);			
		} catch (Exception e) {};
		
		return defaultValue;
	}
	
	/**
	 * prob ranges from 0 to 99, and the ad is skipped when prob exceeds adProbability. With 30 it
	 * shows for 31 of 100 draws, with 100 or more always, and with a negative value never. Types 1
	 * and 2 act only when the preceding a_2 check on "Default" returns true; other types do
	 * nothing.
	 */
	private void showAd(int adType, boolean checkProbability) {		
		if (checkProbability) {
			int prob = (int)(Math.random() * 100);			
			if (prob > adProbability) return;
		}
		
		switch (adType) {
		
		case 0:
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("55C4A4D8DAB69C199EF24D95D06B83FD").build();
			if (interstitialAd != null) {
				interstitialAd.loadAd(adRequest);
			}			
			break;
			
		case 1:
			if (com.chartboost.sdk.a_2.a("Default")) {
				com.chartboost.sdk.a_2.c("Default");
			}
			break;
			
		case 2:
			if (com.chartboost.sdk.a_2.d("Default")) {
				com.chartboost.sdk.a_2.f("Default");
			}
			break;
			
		default:
			break;
		}
	}
	
	 /**
	  * viewType 0 adds a RendererView and any other value an OpenGlView. A FrameLayout draws later
	  * children on top, so the banner covers the top-centre of the render view and the keys sit
	  * above both.
	  */
	 public final void initViews(int viewType)
	    {
	        if (viewType == 0) {
				rendererView = new RendererView(this);
				rootLayout.addView(rendererView);
			} else {
				glView = new OpenGlView(this);
				rootLayout.addView(glView);
			}
	         	            
	        this.setContentView(rootLayout);
	        
	        bannerAd = new AdView(this);
			bannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
			bannerAd.setAdUnitId(getString(R.string.banner_id));
			
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;	
			
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("55C4A4D8DAB69C199EF24D95D06B83FD").build();
			bannerAd.loadAd(adRequest);
			rootLayout.addView(bannerAd, adParams);
			
			bannerAd.setAdListener(new AdListener() {			
				@Override
				public void onAdLoaded() {
					// INVISIBLE keeps the banner laid out but hidden.
					if (!showBanner)
						bannerAd.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {				
				}
	
			});
			
	        if (keyControlsEnabled)	keyControls = new ControlPad(this, rootLayout, gameHandler, displayMetrics);
	        if (buildControls) keyControls.layoutKeys();
	    }
		
		@Override
	    public void onStart() {
	        super.onStart();

	        com.chartboost.sdk.a_2.b(this);
	        
	        if (!com.chartboost.sdk.a_2.a("Default")) {
	        	com.chartboost.sdk.a_2.b("Default");
	        }
	        
	        if (!com.chartboost.sdk.a_2.d("Default")) {
	        	com.chartboost.sdk.a_2.e("Default");
	        }
	    }

	    @Override
	    public void onStop() {
	        super.onStop();    
	        com.chartboost.sdk.a_2.f(this);
	    }
	    
	    @Override
		protected void onPause() {
			super.onPause();
			l.h();
			// bannerAd stays null until initViews runs, hence the checks here, in onResume and in
			// onDestroy.
			if (bannerAd != null) bannerAd.pause();
			OnlineConfigAgent.onPause(this);
			com.chartboost.sdk.a_2.e(this);
		}
		
		@Override
		protected void onResume() {
			super.onResume();		
			l.j();
			if (bannerAd != null) bannerAd.resume();
			OnlineConfigAgent.onResume(this);
			com.chartboost.sdk.a_2.d(this);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (bannerAd != null) bannerAd.destroy();
			com.chartboost.sdk.a_2.g(this);
		}
		
		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			boolean handled = false;
        
		    // Back is always consumed, so it never closes the activity through default handling.
		    // The first press starts the exit flow; a second press while exitKeyHandled is set
		    // only clears it, so a third starts again. endAdType 0 waits for the interstitial to
		    // close, 1 and 2 wait for the listener callbacks, and any other type sets no wait
		    // flag, so no dialog follows.
		    if (KeyEvent.KEYCODE_BACK == keyCode) {
		    	handled = true;
		    	if (!exitKeyHandled) {		    		
		    		exitKeyHandled = true;			    	
					
			    	showAd(endAdType, false);			    			    	
			    	switch (endAdType) {
			    	case 0:
			    		exitOnAdClose = true;
			    		break;
			    		
			    	case 1:
			    	case 2:
			    		exitAfterAd = true;
			    		break;
			    		
			    	default:			    	
		    		}
		    	} else {
		    		exitKeyHandled = false;
		    	}
				return handled;
			} else {

				handled = super.onKeyDown(keyCode, event);			
			}

			return handled;
		}
			    
		/**
		 * previousTapTime starts at 0, so the first tap always passes the 500 ms check.
		 */
		private long previousTapTime = 0, currentTapTime = 0;
		    
		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			boolean handled = true;
	        
	        // Keys are hit-tested only after layoutKeys; before that every touch goes to the game.
	        if (keyControls != null && keyControls.layoutBuilt) {
	            ControlPad pad = keyControls;
	            // Pointer index is stored above the low action byte
	            int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            boolean keyHandled = false;
	            
	            // Keeps getX and getY within the event's pointers.
	            if (pointerIndex < event.getPointerCount()) {
	                switch (event.getAction() & MotionEvent.ACTION_MASK) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_POINTER_DOWN: {
	                    int touchX = (int)event.getX(pointerIndex);
	                    int touchY = (int)event.getY(pointerIndex);
	                    for (int index = 0; index < pad.keyLayouts.size(); index++) {
	                        ControlPad.KeyLayout key = pad.keyLayouts.get(index);
	                        // The bounds checks are strict, so a touch exactly on an edge misses.
	                        // Only the first matching key in keyLayouts is pressed.
	                        if (touchX > key.getLeft() && touchX < key.getRight() && touchY > key.getTop()
	                                && touchY < key.getBottom()) {
	                            key.setClick(true);
	                            key.touchX = touchX;
	                            key.touchY = touchY;
	                            // POINTER_UP matches on the same index.
	                            key.pointerIndex = pointerIndex;
	                            key.toggleState();
	                            keyHandled = true;
	                            break;
	                        }
	                    }
	                    break;
	                }
	                
	                case MotionEvent.ACTION_UP:
	                    // ACTION_UP comes with the last finger, so it releases the first key
	                    // holding any pointer, whatever its index.
	                    for (int index = 0; index < pad.keyLayouts.size(); index++) {
	                        ControlPad.KeyLayout key = pad.keyLayouts.get(index);
	                        if (key.pointerIndex != -1) {
	                            key.setClick(false);
	                            key.toggleState();
	                            key.pointerIndex = -1;
	                            keyHandled = true;
	                            break;
	                        }
	                    }
	                    break;
	                    
	                case MotionEvent.ACTION_POINTER_UP:
	                    for (int index = 0; index < pad.keyLayouts.size(); index++) {
	                        ControlPad.KeyLayout key = pad.keyLayouts.get(index);
	                        if (key.pointerIndex == pointerIndex) {
	                            key.setClick(false);
	                            key.toggleState();
	                            key.pointerIndex = -1;
	                            keyHandled = true;
	                            break;
	                        }
	                    }
	                    break;
	                    
	                default:
	                    break;
	                }
	            }
	           
	            // Only presses and releases of a key stop here; moves and touches outside keys
	            // reach the game even while a key is held.
	            if (keyHandled) return super.onTouchEvent(event);
	        }

	        // ACTION_UP goes straight to the game as type 1, then to the gesture detector, which
	        // turns it into a tap or a fling.
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	            // On a fling, onFling then sends a second event with last argument 1 for the same
	            // gesture.
	            new TouchEvent((int)event.getX(), (int)event.getY(), touchMode, 0, 1).send(gameHandler);
	            gestureDetector.onTouchEvent(event);
	        } else {
	            handled = gestureDetector.onTouchEvent(event);	        
	        }
	        
	        return handled;
		}
		public boolean onDown(final MotionEvent event) {
			
			new TouchEvent((int)event.getX(), (int)event.getY(), touchMode, 0, 0).send(gameHandler);
			return false;
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
			
			new TouchEvent((int)e2.getX(), (int)e2.getY(), touchMode, 0, 1).send(gameHandler);
			return false;
		}

		@Override
		public void onLongPress(final MotionEvent event) {			
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {			
			
			// Sends only the current position; the distances are unused.
			new TouchEvent((int)e2.getX(), (int)e2.getY(), 0, 0, 2).send(gameHandler);
			return false;
		}

		@Override
		public void onShowPress(final MotionEvent event) {
			
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent event) {	
			currentTapTime = System.currentTimeMillis();
			
			// Taps less than 500 ms after the last accepted tap are dropped, and previousTapTime
			// moves only on accepted taps. Taps at 1000, 1300 and 1600 ms send events for 1000 and
			// 1600.
			if ((currentTapTime - previousTapTime) >= 500) {
				previousTapTime = currentTapTime;	
				new TouchEvent((int)event.getX(), (int)event.getY(), 0, 0, 3).send(gameHandler);
			}
			
			
			return false;
		} 
		
		/**
		 * Created in onCreate with the no-argument constructor, so loop steps and touch forwarding
		 * run one at a time on the UI thread.
		 */
		public final class GameHandler extends Handler {

			public static final int GAME_LOOP_EVENT = 1;
			public static final int SEND_TOUCH_EVENT = 2;
			public static final int SEND_TAP_EVENT = 3;

			private boolean queued = false;
			private boolean blocked, deferred;

			/**
			 * Non-positive delays are coalesced through queued, so at most one immediate loop
			 * message is pending; positive delays always post and are not tracked.
			 */
			public final void schedule(long delay) {
				if (delay <= 0) {
					if (!queued) {
						queued = true;
						sendMessageDelayed(obtainMessage(GAME_LOOP_EVENT), delay);
					}
				} else {
					sendMessageDelayed(obtainMessage(GAME_LOOP_EVENT), delay);
				}
			}

			/**
			 * Removes every pending loop message, delayed ones included, so the next schedule(0)
			 * posts again.
			 */
			public final void cancel() {
				removeMessages(GAME_LOOP_EVENT);
				queued = false;
				deferred = false;
			}

			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {

				case GAME_LOOP_EVENT: {
					// While blocked, deferred records the request and queued stays true, so
					// schedule(0) posts nothing more until cancel runs.
					if (blocked) {
						deferred = true;
					} else {
						queued = false;
						l.a();
					}
					break;
				}

				case SEND_TOUCH_EVENT: {
					// msg.obj must be a TouchEvent, or the cast throws ClassCastException.
					TouchEvent touchEv = (TouchEvent)msg.obj;
					l.m(touchEv.x, touchEv.y, touchEv.mode, touchEv.pointerId, touchEv.type);
					break;
				}
				
				// Ignores the message's contents.
				case SEND_TAP_EVENT: {					
					l.w();
					break;
				}

				default:
					break;
				}
			}
		}        
	
}
