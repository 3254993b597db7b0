/*
 * Shows a PDF bundled as an app asset and remembers the last page viewed in shared preferences
 * under "intkey". onCreate styles the window and toolbar, wires the floating buttons, loads a
 * banner and an interstitial ad, and schedules one delayed review prompt. addListenerOnButton also
 * does the first PDF load in continuous-scroll mode. Each layout button reloads the same asset
 * with a different swipe and snap setup, starting at the saved page, and the activity's
 * onPageChanged writes every new page back. Leaving by back, toolbar arrow, night mode or home
 * first cancels the pending prompt and, when an interstitial is loaded, waits for the ad to close
 * before finishing.
 */
package com.syradex.application;

import android.annotation.SuppressLint;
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

public class mainreading extends Activity implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Assigned near the end of onCreate; the click listeners set earlier in onCreate read it only
     * when they fire, which is after onCreate has returned.
     */
    Handler handler;
    private LinearLayout llBanner;
    private AdRequest adRequest;
    /**
     * Shared by every exit path and by the review prompt; each show sets a new AdListener, so the
     * most recently set listener decides what happens when the ad closes.
     */
    InterstitialAd interstitial;
    AlertDialog alertDialog;


    /**
     * Zero-based page index, matching what PDFView reports and what defaultPage expects; 0 opens
     * the first page.
     */
    int pageNumber = 0;
    public static final String pdffile = "saltanat.pdf";
    PDFView pdfView;
    FloatingActionButton fab;
    /**
     * Lets the anonymous listeners below reach the activity, since inside them "this" is the
     * listener object.
     */
    final Context context = this;
    SharedPreferences sharePref;
    /**
     * Created before each PDF load and reused by onPageChanged, so a load must set it before any
     * page change arrives.
     */
    SharedPreferences.Editor edit;


    /**
     * The NewApi suppression covers window.setStatusBarColor, which exists only from API 21.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainreadinglayout);

        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and the
        // translucent status flag is cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Applies the optional toolbar title and colour extras from the launching intent before
        // the navigation icon and listener are set.
        setUserChanges(getIntent());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        // The toolbar arrow behaves the same as the back button.
        toolbar.setNavigationOnClickListener(view -> {

            // Cancels the review prompt first, so it cannot open over the ad or after the activity
            // has finished.
            handler.removeCallbacksAndMessages(null);
            if (interstitial.isLoaded()) {
                interstitial.show();
                // finish is deferred to onAdClosed, so the screen stays open until the user
                // dismisses the ad.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
            } else {
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });
        // Wires the five floating buttons and performs the first PDF load from the saved page.
        addListenerOnButton();

        AdView mAdView = findViewById(R.id.bannerad);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        // The interstitial is requested once here; it is reloaded only after it closes from the
        // prompt's Continue Reading choice.
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial));
        interstitial.loadAd(adRequest2);

        // A single delayed post. Every exit path and onDestroy clear it with
        // removeCallbacksAndMessages(null).
        handler = new Handler();
        // ask for a review after three minutes of reading
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both conditions are checked only when the post fires; if either fails, no prompt
                // appears and nothing is rescheduled.
                if (isNetworkAvailable() && interstitial.isLoaded()) {
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    alertDialog = new AlertDialog.Builder(mainreading.this, R.style.Theme_Dialog)
                            .setTitle("Enjoying Reading...!")
                            .setMessage("★ Please rate 5 stars." + "\n" + "★ Write a positive review" + "\n" +
                                    "★ If already reviewed click on Continue Reading")
                            .setCancelable(false)
                            .setPositiveButton("Review", (dialog, which) -> {
                                try {
                                    // Opens the store listing for this app's own package name.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                }
                                handler.removeCallbacksAndMessages(null);
                            })
                            .setNegativeButton("Continue Reading!", (dialog, which) -> {
                                // Showing here relies on the isLoaded check made just before the
                                // prompt was built.
                                interstitial.show();
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        // Loads a fresh interstitial after this one closes, so a
                                        // later exit can show an ad again.
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        interstitial.loadAd(adRequest);
                                    }
                                });
                                handler.removeCallbacksAndMessages(null);
                            })
                            .show();
                }
            }

            // getActiveNetworkInfo returns null when there is no active network, and that case
            // counts as offline.
            private boolean isNetworkAvailable() {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
        }, 180000);
    }


    /**
     * The single fab field is reused for five buttons; each button gets its own listener before
     * fab is reassigned.
     */
    public void addListenerOnButton() {
        fab = findViewById(R.id.gotonightmode);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Starts the night-mode reader and then finishes, so back from there
                            // does not return to this screen.
                            Intent intent = new Intent(context, mainreadingnight.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    handler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent(context, mainreadingnight.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        fab = findViewById(R.id.gohome);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);

                if (interstitial.isLoaded()) {
                    interstitial.show();
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Same exit pattern as night mode, but the target is the drawer
                            // activity.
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
        fab = findViewById(R.id.paginatedview);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved page again, so switching layout keeps the reader on the page
                // last reported by onPageChanged.
                sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
                edit = sharePref.edit();
                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);

                // Loading into the same PDFView replaces the current document view with the new
                // configuration.
                pdfView = findViewById(R.id.pdfView);
                // Horizontal paginated mode: pages swipe sideways and fling one page at a time.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .onPageChange(mainreading.this)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .pageFling(true)
                        .linkHandler(null)
                        .enableAnnotationRendering(true)
                        .swipeHorizontal(true)
                        .scrollHandle(new DefaultScrollHandlenew(mainreading.this))
                        .enableAntialiasing(true)
                        .load();
            }

            public void onPageChanged(int page, int pageCount) {
                pageNumber = page;
                Button b = findViewById(R.id.titlebutton);
                b.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                edit.putInt("intkey", pageNumber);
                edit.commit();
            }
        });
        fab = findViewById(R.id.verticalpaginated);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
                edit = sharePref.edit();
                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);

                pdfView = findViewById(R.id.pdfView);
                // Vertical paginated mode: swipeHorizontal is left at the library default of
                // vertical, with page fling on.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .linkHandler(null)
                        .onPageChange(mainreading.this)
                        .pageFling(true)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableAnnotationRendering(true)
                        .scrollHandle(new DefaultScrollHandlenew(mainreading.this))
                        .enableAntialiasing(true)
                        .load();
            }

            public void onPageChanged(int page, int pageCount) {
                pageNumber = page;
                Button b = findViewById(R.id.titlebutton);
                b.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                edit.putInt("intkey", pageNumber);
                edit.commit();
            }
        });
        fab = findViewById(R.id.scrollingview);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
                edit = sharePref.edit();
                sharePref.getAll();
                pageNumber = sharePref.getInt("intkey", 0);

                pdfView = findViewById(R.id.pdfView);
                // Continuous vertical scrolling, matching the mode used for the first load below.
                pdfView.fromAsset(pdffile)
                        .enableDoubletap(true)
                        .enableSwipe(true)
                        .defaultPage(pageNumber)
                        .onPageChange(mainreading.this)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableAnnotationRendering(true)
                        .linkHandler(null)
                        //continuous scrolling without page snap
                        .pageSnap(false)
                        .scrollHandle(new DefaultScrollHandlenew(mainreading.this))
                        .enableAntialiasing(true)
                        .load();
            }

            public void onPageChanged(int page, int pageCount) {
                pageNumber = page;
                Button b = findViewById(R.id.titlebutton);
                b.setText(String.format("%s %s / %s", "Page Number", page + 1, pageCount));

                edit.putInt("intkey", pageNumber);
                edit.commit();
            }
        });

        // First load on screen entry, starting at the saved page or at page 0 when nothing has
        // been stored.
        sharePref = getSharedPreferences("sharefilea", MODE_PRIVATE);
        edit = sharePref.edit();
        sharePref.getAll();
        pageNumber = sharePref.getInt("intkey", 0);

        pdfView = findViewById(R.id.pdfView);
        pdfView.fromAsset(pdffile)
                .enableDoubletap(true)
                .enableSwipe(true)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .pageFitPolicy(FitPolicy.WIDTH)
                .linkHandler(null)
                .enableAnnotationRendering(true)
                //continuous scrolling without page snap
                .pageSnap(false)
                .scrollHandle(new DefaultScrollHandlenew(this))
                .enableAntialiasing(true)
                .load();
    }

    /**
     * Required by OnLoadCompleteListener; nothing is done when loading completes.
     */
    @Override
    public void loadComplete(int nbPages) {
    }


    /**
     * Receives page changes from every load, since each one registers mainreading.this.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        Button b = findViewById(R.id.titlebutton);
        // Shows a one-based page: page 4 of 120 displays "Page Number 5 / 120".
        b.setText(String.format("%s %s / %s", "Page Number",page + 1, pageCount));

        // Stores the zero-based index that defaultPage expects; commit writes synchronously on
        // every page change.
        edit.putInt("intkey", pageNumber);
        edit.commit();
    }


    /**
     * Runs for every touch before the views receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, the floating menu is set to close when touched outside; the event
        // then continues through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final FloatingActionMenu mainFloatingActionMenu = findViewById(R.id.menufloating);
            mainFloatingActionMenu.setClosedOnTouchOutside(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each toolbar setting comes from an intent extra when present and otherwise from a default:
     * the app name, white, or colorPrimary.
     */
    private void setUserChanges(Intent intent) {
        try {
            // SETUP TOOLBAR
            Toolbar mToolbar = findViewById(R.id.toolbar);
            String toolbarTitle;
            String toolbarTitleColor;
            String toolbarBgColor;

            if (intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title"))
                toolbarTitle = intent.getExtras().getString("toolbar_title");
            else toolbarTitle = getString(R.string.app_name);

            if (intent.getExtras() != null && intent.getExtras().containsKey("toolbar_title_color"))
                toolbarTitleColor = intent.getExtras().getString("toolbar_title_color");
            else
                toolbarTitleColor = "#" + Integer.toHexString(ContextCompat.getColor(this, android.R.color.white));

            if (intent.getExtras() != null && intent.getExtras().containsKey("toolbar_bg_color"))
                toolbarBgColor = intent.getExtras().getString("toolbar_bg_color");
            else
                toolbarBgColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary));

            // The title is set before the colours are parsed, so a malformed colour string throws
            // after the title is applied and leaves the colours unchanged.
            mToolbar.setTitle(toolbarTitle);
            mToolbar.setTitleTextColor(Color.parseColor(toolbarTitleColor));
            mToolbar.setBackgroundColor(Color.parseColor(toolbarBgColor));
        } catch (Exception e) {
            // Any failure here is logged, and the screen carries on with whatever toolbar state
            // was already applied.
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed is not called; the activity leaves only through finish, either at once
     * or when the ad closes.
     */
    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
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
