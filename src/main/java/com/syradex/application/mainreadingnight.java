/*
 * Shows a bundled PDF in night mode, remembering the last page read in private preferences. A
 * floating menu offers three page layouts, a switch to the day-mode reader and a return to the
 * home screen. onCreate styles the window and toolbar, wires the buttons and performs the first
 * load through addListenerOnButton, then loads banner and interstitial ads and schedules a
 * one-time review prompt three minutes later. Each layout button reloads the same asset at the
 * saved page, and onPageChanged writes each new page back so later loads resume there. The exit
 * paths cancel the pending prompt and, if an interstitial is ready, show it first and leave only
 * when it closes.
 */
package com.syradex.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.application.drawer.drawer;

public class mainreadingnight extends Activity implements OnPageChangeListener, OnLoadCompleteListener {
	// name of the pdf asset shown by the reader
	public static final String pdffile= "saltanat.pdf";
	/**
	 * Zero-based index of the page on screen; it is read from the "intkey" preference before each
	 * load and written back on each page change.
	 */
	int pageNumber = 0;
	PDFView pdfView;
	final Context context = this;
	/**
	 * Created after the buttons are wired, but only read from click, back and timer callbacks,
	 * which cannot run before onCreate finishes.
	 */
	InterstitialAd interstitial;
	/**
	 * Carries only the delayed review prompt, so removeCallbacksAndMessages(null) cancels exactly
	 * that prompt.
	 */
	Handler handler;
	AlertDialog alertDialog;
	private AdRequest adRequest;
	private LinearLayout llBanner;
	  public FloatingActionMenu menu;
	  FloatingActionButton fab;
	  /**
	   * Set inside addListenerOnButton; onPageChanged depends on edit, so the first load must come
	   * from there before any page change is reported.
	   */
	  android.content.SharedPreferences sharePref;
	    android.content.SharedPreferences.Editor edit;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mainreadinglayoutnight);
		Window window = getWindow();
		// Drawing the bar background here, with translucency cleared, is what lets
		// setStatusBarColor below take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(getResources().getColor(R.color.lightblack));

		// Runs after setContentView because it looks up the toolbar in the inflated layout.
		setUserChanges(getIntent());

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
		toolbar.setNavigationOnClickListener(view -> {

            // The pending prompt is cancelled first so it cannot pop up over the ad or after the
            // screen has finished.
            handler.removeCallbacksAndMessages(null);
            if (interstitial.isLoaded()) {

                interstitial.show();
                interstitial.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        finish();
                    }
                });
            } else {
                handler.removeCallbacksAndMessages(null);
                finish();
            }

        });
		// Registers the floating buttons and also loads the PDF for the first time, at the saved
		// page.
		addListenerOnButton();
		AdView adView= findViewById(R.id.bannerad);
		adView.loadAd(new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build());
		AdRequest adRequest =new AdRequest.Builder().build();
		// Loading starts now, so isLoaded() is false until the request completes; the exit paths
		// fall back to leaving at once in that case.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial));
		interstitial.loadAd(adRequest);

		// Created before the postDelayed call below; the removeCallbacksAndMessages calls in the
		// listeners and lifecycle methods rely on this handler existing.
		handler =new Handler();

		// Runs once, 180000 ms (3 minutes) after creation, unless a navigation path or onDestroy
		// cancels it first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// after 3 minutes, ask for a review when online and an interstitial is ready
				if (isNetworkAvailable()) {
					// With no ready interstitial the prompt is dropped rather than retried, since
					// the runnable is posted just once.
					if ( interstitial.isLoaded()) {

						//Dialog code

						alertDialog = new AlertDialog.Builder(mainreadingnight.this,R.style.Theme_Dialognight)
								.setTitle("Enjoying Reading...!")
								.setMessage("\u2605 Please rate 5 stars." + "\n" + "\u2605 Write a positive review" + "\n" + "\u2605 If already reviewed click on Continue Reading")
								.setCancelable(false)
								.setPositiveButton("Review",
										(dialog, which) -> {

                                            // Opens the store listing for this package, built from
                                            // its package name, through an ACTION_VIEW intent.
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));

                                            }

                                            // Clears anything still queued on the handler after
                                            // the user chose to review.
                                            handler.removeCallbacksAndMessages(null);

                                        })
								.setNegativeButton("Continue Reading!",
										(dialog, which) -> {
                                            // Continue Reading shows the ad and, once it closes,
                                            // starts loading a fresh one so the exit paths can
                                            // show an ad again.
                                            interstitial.show() ;
                                            interstitial.setAdListener(new AdListener() {
                                                public void onAdClosed() {
                                                    // Load the next interstitial.
                                                    AdRequest adRequest = new AdRequest.Builder().build();
                                                    interstitial.loadAd(adRequest);
                                                }
                                            });

                                            handler.removeCallbacksAndMessages(null);

                                        }).show();

					}


				}

			}

			// getActiveNetworkInfo returns null with no active network, which the check below
			// treats as offline.
			private boolean isNetworkAvailable() {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// if no network is available networkInfo will be null, otherwise check if we are connected
				return networkInfo != null && networkInfo.isConnected();
			}
		}, 180000);

	}
	  /**
	   * Wires five floating buttons, then reads the saved page and loads the PDF in the default
	   * layout; onCreate calls it once.
	   */
	  public void addListenerOnButton()
	  {
	    FloatingActionButton dayMode = findViewById(R.id.gotodaymode);
	    dayMode.setOnClickListener(new View.OnClickListener()
	    {

	      public void onClick(View v)
	      {

              // Same exit pattern as the back button: cancel the prompt, show a ready ad and move
              // on only from onAdClosed, otherwise move on at once.
              handler.removeCallbacksAndMessages(null);
              if (interstitial.isLoaded()) {

                  interstitial.show();
                  interstitial.setAdListener(new AdListener() {
                      public void onAdClosed() {

                          // Starts the day-mode reader and finishes this one so the night reader
                          // does not stay on the back stack.
                          Intent intent = new Intent(context, mainreading.class);
                          startActivity(intent);
                          finish();


                      }
                  });
              } else {
              	handler.removeCallbacksAndMessages(null);
                  Intent intent = new Intent(context, mainreading.class);
                  startActivity(intent);
                  finish();

              }



	      }

	    });
	      // Returns to the drawer screen by the same ad-then-leave pattern.
	      FloatingActionButton home = findViewById(R.id.gohome);
	      home.setOnClickListener(new View.OnClickListener()
	          {

	            public void onClick(View v)
	            {
					handler.removeCallbacksAndMessages(null);
					if (interstitial.isLoaded()) {

						interstitial.show();
						interstitial.setAdListener(new AdListener() {
							public void onAdClosed() {

								Intent intent = new Intent(context, drawer.class);
								startActivity(intent);
								finish();


							}
						});
					} else {
						handler.removeCallbacksAndMessages(null);
						Intent intent = new Intent(context, drawer.class);
						startActivity(intent);
						finish();

					}

	            }

	            });
	      // Horizontal paged layout: swipeHorizontal together with pageFling moves one page per
	      // swipe.
	      FloatingActionButton paginatedView = findViewById(R.id.paginatedview);
	      paginatedView.setOnClickListener(new
	              View.OnClickListener()
	          {

	            public void onClick(View v)
	            {
					   sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
	                    edit = sharePref.edit();
           sharePref.getAll();
            // Re-reads the page before the reload, so switching layouts keeps the reader on the
            // same page; with no saved value it starts at page 0.
            pageNumber = sharePref.getInt("intkey", 0);
					   pdfView= findViewById(R.id.pdfView);
					   pdfView.fromAsset(pdffile)
							   .enableDoubletap(true)
							   .enableSwipe(true)
							   .defaultPage(pageNumber)
							   .onPageChange(mainreadingnight.this)
							   .pageFitPolicy(FitPolicy.WIDTH)
							   .pageFling(true)
							   .nightMode(true)
							   .enableAnnotationRendering(true)
							   .linkHandler(null)
							   .swipeHorizontal(true)
							   .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
							   .enableAntialiasing(true)
							   .load();

	            }

				   public void onPageChanged(int pagenumber, int pagecount) {
					   pageNumber = pagenumber;
					   Button btn=findViewById(R.id.titlebutton);

					   btn.setText(String.format("%s %s / %s", "Page Number", pagenumber + 1, pagecount));

					   edit.putInt("intkey", pageNumber); // value to store
					   edit.commit();
				   }


			   });
	      // Vertical paged layout: same as the horizontal one without swipeHorizontal, so pages
	      // move up and down, still with fling.
	      FloatingActionButton verticalPaginated = findViewById(R.id.verticalpaginated);
	      verticalPaginated.setOnClickListener(new View.OnClickListener()
	          {

	            public void onClick(View v)
	            {
					   sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
                      edit = sharePref.edit();
                      sharePref.getAll();
                      pageNumber = sharePref.getInt("intkey", 0);
					   pdfView= findViewById(R.id.pdfView);
					   pdfView.fromAsset(pdffile)
							   .enableDoubletap(true)
							   .enableSwipe(true)
							   .defaultPage(pageNumber)
							   .linkHandler(null)
							   .onPageChange(mainreadingnight.this)
							   .pageFling(true)
							   .nightMode(true)
							   .pageFitPolicy(FitPolicy.WIDTH)
							   .enableAnnotationRendering(true)
							   .scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
							   .enableAntialiasing(true)
							   .load();

	            }
				   public void onPageChanged(int pagenumber, int pagecount) {
					   pageNumber = pagenumber;
					   Button btn=findViewById(R.id.titlebutton);

					   btn.setText(String.format("%s %s / %s", "Page Number", pagenumber + 1, pagecount));

					   edit.putInt("intkey", pageNumber); // value to store
					   edit.commit();
				   }

			   });
	      // Continuous scrolling layout: pageSnap(false) and no fling let the view stop between
	      // pages.
	      FloatingActionButton scrollingView = findViewById(R.id.scrollingview);
	      scrollingView.setOnClickListener(new View.OnClickListener()
	          {

	            public void onClick(View v)
	            {
					sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
					edit = sharePref.edit();
                    sharePref.getAll();
                    pageNumber = sharePref.getInt("intkey", 0);
					pdfView= findViewById(R.id.pdfView);
					pdfView.fromAsset(pdffile)
							.enableDoubletap(true)
							.enableSwipe(true)
							.defaultPage(pageNumber)
							.onPageChange(mainreadingnight.this)
							.pageFitPolicy(FitPolicy.WIDTH)
							.nightMode(true)
							.linkHandler(null)
							.enableAnnotationRendering(true)
							.pageSnap(false)
							.scrollHandle(new DefaultScrollHandlernight(mainreadingnight.this))
							.enableAntialiasing(true)
							.load();

	            }

				public void onPageChanged(int pagenumber, int pagecount) {
					pageNumber = pagenumber;
					Button btn=findViewById(R.id.titlebutton);

					btn.setText(String.format("%s %s / %s", "Page Number", pagenumber + 1, pagecount));

					edit.putInt("intkey", pageNumber); // value to store
					edit.commit();
				}

			   });
	      	// Default first load, vertical, without fling or snapping options; like the button
	      	// paths it opens the preferences and editor before load so onPageChanged has an
	      	// editor.
	      	sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
	         edit = sharePref.edit();
	         sharePref.getAll();
	         pageNumber = sharePref.getInt("intkey", 0);
	   	 pdfView= findViewById(R.id.pdfView);
	     pdfView.fromAsset(pdffile)
	             .enableDoubletap(true)
	             .enableSwipe(true)
	             .defaultPage(pageNumber)
	             .onPageChange(this)
	             .pageFitPolicy(FitPolicy.WIDTH)
	             .enableAnnotationRendering(true)
	             .linkHandler(null)
				    .nightMode(true)
	             .scrollHandle(new DefaultScrollHandlernight(this))
	             .enableAntialiasing(true)
	             .load();

	  }



	  /**
	   * Called by the PDF view for every load path, since each one passes this activity to
	   * onPageChange.
	   */
	  @Override
	  public void onPageChanged(int pagenumber, int pagecount) {
	   pageNumber = pagenumber;
	        Button btn=findViewById(R.id.titlebutton);

			// pagenumber is zero-based, so index 4 in a 120-page file shows "Page Number 5 / 120"
			// while 4 is stored.
			btn.setText(String.format("%s %s / %s", "Page Number", pagenumber + 1, pagecount));

			// commit writes synchronously, so the page is saved before this callback returns.
			edit.putInt("intkey", pageNumber); // value to store
			edit.commit();
		  }



	  /**
	   * Nothing here depends on the page count at load time; the title is set only from
	   * onPageChanged.
	   */
	  @Override
	  public void loadComplete(int nbPages) {

	  }



	  @Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {

		  // On each touch-down the floating menu is set to close when a touch lands outside it;
		  // the event then continues through normal dispatch.
		  if(ev.getAction()==MotionEvent.ACTION_DOWN){

			  FloatingActionMenu mainFloatingActionMenu = findViewById(R.id.menufloating);
			  mainFloatingActionMenu.setClosedOnTouchOutside(true);

		  }

		  return super.dispatchTouchEvent(ev);

	  }
    /**
     * Each toolbar setting comes from an intent extra when present, otherwise from a default.
     */
    private void setUserChanges(final Intent intent) {

		try {
			final Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setTitle(intent.getExtras() != null && intent.getExtras()
					.containsKey("toolbar_title") ? intent.getExtras()
					.getString("toolbar_title") : getString(R.string.app_name));

			// The default turns the white ARGB int into hex, for example 0xFFFFFFFF becomes
			// "ffffffff", and parses "#ffffffff" back to the same color.
			toolbar.setTitleTextColor(intent.getExtras() != null && intent.getExtras()
					.containsKey("toolbar_title_color") ? Color.parseColor(intent.getExtras()
					.getString("toolbar_title_color")) : Color.parseColor(
					"#" + Integer.toHexString(ContextCompat.getColor(
							this, android.R.color.white))));

			// Same scheme for the background, defaulting to the app's Black color resource.
			toolbar.setBackgroundColor(intent.getExtras() != null && intent.getExtras()
					.containsKey("toolbar_bg_color") ? Color.parseColor(intent.getExtras()
					.getString("toolbar_bg_color")) : Color.parseColor(
					"#" + Integer.toHexString(ContextCompat.getColor(
							this, R.color.Black))));
		} catch (
				final Exception e) {
			// A bad color string makes parseColor throw; the catch keeps the screen running but
			// skips the setters after it, leaving those toolbar colors as the layout set them.
			e.printStackTrace();
		}
	}

	/**
	 * Back behaves like the toolbar arrow: leave after a ready ad closes, or at once when none is
	 * ready.
	 */
	@Override
	public void onBackPressed() {

		handler.removeCallbacksAndMessages(null);
		if (interstitial.isLoaded()) {

			interstitial.show();
			interstitial.setAdListener(new AdListener() {
				public void onAdClosed() {
					finish();
				}
			});
		} else {
			handler.removeCallbacksAndMessages(null);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// The system can destroy this screen, as on rotation, before the prompt is due.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
