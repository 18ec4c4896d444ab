/*
 * Loads the image named by the "path" intent extra, scales it to fit the overlay in a background
 * task, and lets the user trace an area to heal with RenderScript. Loading waits for the first
 * layout pass, because scaling needs the overlay's width and height. Touch points are mapped
 * through mInverseMatrix (the inverse of the fit matrix that updateMatrix builds), so strokes are
 * stored in image coordinates. Two-finger gestures update the zoom and offset fields and take the
 * gesture out of stroke handling. A heal tap passes the traced Region to RunScript, which writes
 * into mHealedImage; undo and save read the same bitmap.
 */
package com.km.healingbrush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.healingbrush.bean.Region;
import com.km.healingbrush.util.BitmapUtil;
import com.km.healingbrush.util.ProcessProgressDialog;
import com.km.healingbrush.util.SaveTask;
import com.km.healingbrush.util.ScalingUtilities;
import com.km.healingbrush.view.DrawView;

/**
 * Screen where the user strokes an area of the loaded image and heals it with RenderScript. Each
 * heal accumulates into mHealedImage, and undo reverts only the last region.
 */
public class HealingActivity extends Activity {

    private static final String TAG = "MainActivity";

    /**
     * Bitmap as loaded and scaled in AsyncLoad; region matching always reads this bitmap, while
     * heals are written to mHealedImage.
     */
    Bitmap mDisplayedImage;
    /**
     * Stays null until the first heal, then holds one mutable ARGB_8888 copy that every later heal
     * writes into; undo and save check it for null.
     */
    Bitmap mHealedImage;

    /**
     * Both scripts are bound to mRs in onCreate and are used only from RunScript.
     */
    ScriptC_healing mHealingScript;
    ScriptC_find_region mFindRegion;

    DrawView mDrawView;

    RenderScript mRs;

    /**
     * Pinch zoom factor, starting at 0.8 and scaled by the ratio of finger distances.
     */
    private float mZoom;
    /**
     * Pan offsets, clamped to the range [-1, 1] while a pinch is in progress.
     */
    float mYOffset;
    float mXOffset;

    /**
     * Non-null while a heal task runs; onClick ignores heal taps until onPostExecute sets it back
     * to null, so heals never overlap.
     */
    RunScript mRunScript=null;
    /**
     * Region of the most recently started heal; undo always reverts this region.
     */
    private Region mLastRegion;
    private String imagePath;



    /**
     * mMatrix maps image to view coordinates, and mInverseMatrix maps touches back to image
     * coordinates.
     */
    private Matrix mMatrix;
    private Matrix mInverseMatrix;
    /**
     * Set when a single-finger stroke ends, cleared after a heal; a heal needs both this flag and
     * a non-null region.
     */
    private boolean isAreaSelected;

    ImageView mImageViewHelp;
    private LinearLayout mLayoutBottomBar;
    private ImageView mIconHelp;

    public HealingActivity() {
        mZoom = 0.8f;
        mYOffset = 0;
        mXOffset = 0;

        mMatrix = new Matrix();
        mInverseMatrix = new Matrix();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heal);



        mIconHelp = findViewById(R.id.iconHelp);
        mLayoutBottomBar = findViewById(R.id.bottombar);
        mImageViewHelp = findViewById(R.id.imageviewHelp);
        mDrawView = findViewById(R.id.overlay);


        // The RenderScript context must exist before the scripts are constructed against it.
        mRs = RenderScript.create(getBaseContext());

        mHealingScript = new ScriptC_healing(mRs);
        mFindRegion = new ScriptC_find_region(mRs);
        imagePath=getIntent().getStringExtra("path");

        // The anonymous listener's fields keep gesture state across events, such as the pinch
        // baseline and the multitouch flag.
        mDrawView.setOnTouchListener(new View.OnTouchListener() {
            // True from the event where a second finger is seen until the pointer count changes
            // away from two.
            boolean mPanZoomDown = false;

            float mCenterDownX;
            float mCenterDownY;
            float mDistDown;
            float mDownXOffset;
            float mDownYOffset;
            float mDownZoom;

            float[] imgPoint = new float[2];
            // Room for 50 x,y pairs of historical move samples.
            float[] imgMoveList = new float[100];

            // Stays set after any multi-pointer event until an ACTION_UP with one pointer, so
            // stroke moves are dropped for the rest of that gesture.
            boolean inMultiTouch = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is not masked, so pointer-down and pointer-up events for extra fingers
                // carry index bits and match none of the cases below.
                final int action = event.getAction();

                float touchX = event.getX();
                float touchY = event.getY();

                imgPoint[0] = touchX;
                imgPoint[1] = touchY;



                int sw = mDrawView.getWidth();
                int sh = mDrawView.getHeight();
                int iw = mDisplayedImage.getWidth();
                int ih = mDisplayedImage.getHeight();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(TAG, "ACTION_DOWN " + event.getPointerCount());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.v(TAG, "ACTION_MOVE " + event.getPointerCount());
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.v(TAG, "ACTION_UP " + event.getPointerCount());
                        break;
                }


                if (event.getPointerCount() > 1) {
                    inMultiTouch = true;

                }

                // Exactly two pointers means pinch or pan; any other count falls to the else
                // branch and ends pan-zoom mode.
                if (event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);

                    if (mPanZoomDown) {

                        float kx = (x1 + x2) / 2 - mCenterDownX;
                        float ky = (y1 + y2) / 2 - mCenterDownY;

                        float dist = (float) Math.hypot(x1 - x2, y1 - y2);

                        // Zoom follows the distance ratio. For example, a pinch that starts at 200
                        // px apart at zoom 0.8 and now measures 300 px gives 0.8 * 300 / 200 =
                        // 1.2.
                        mZoom = mDownZoom * dist / mDistDown;

                        // Offsets are the midpoint shift divided by half the spare space around
                        // the scaled image. For example, with sw = 1080, iw = 800 and s = 1.0 the
                        // spare half is 140 px, so a 70 px shift adds 0.5.
                        float s = mZoom * Math.min((float) sw / iw, (float) sh / ih);
                        mXOffset = mDownXOffset + kx / ((sw - iw * s) / 2);
                        mYOffset = mDownYOffset + ky / ((sh - ih * s) / 2);

                        // Clamp each offset to its sign so its magnitude never exceeds 1.
                        if (Math.abs(mXOffset) > 1) {
                            mXOffset = Math.signum(mXOffset);
                        }

                        if (Math.abs(mYOffset) > 1) {
                            mYOffset = Math.signum(mYOffset);
                        }

                    } else {
                        // The first finger's ACTION_DOWN has already started a stroke in the draw
                        // view, so undo is called before switching to pan-zoom.
                        mDrawView.undo();
                        // Record the baseline (midpoint, finger distance, offsets, zoom) that
                        // later two-finger moves are measured against.
                        mPanZoomDown = true;
                        mCenterDownX = (x1 + x2) / 2;
                        mCenterDownY = (y1 + y2) / 2;
                        mDistDown = (float) Math.hypot(x1 - x2, y1 - y2);
                        mDownXOffset = mXOffset;
                        mDownYOffset = mYOffset;
                        mDownZoom = mZoom;
                    }
                } else {
                    if (mPanZoomDown) {
                        mPanZoomDown = false;
                    }
                }

                if (!mPanZoomDown) {
                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            // Map in place from view to image coordinates, so the stroke is stored
                            // independently of the fit matrix.
                            mInverseMatrix.mapPoints(imgPoint);
                            // Each new stroke first clears any earlier selection.
                            mDrawView.clearDrawables();
                            mDrawView.downPoint(imgPoint);
                            mDrawView.invalidate();

                            break;
                        case MotionEvent.ACTION_MOVE:
                            int size = event.getHistorySize();
                            // Cap the count at 50 pairs so the copy fits in imgMoveList.
                            size = Math.min(size, imgMoveList.length / 2);

                            for (int i = 0; i < size; i++) {
                                // Samples are copied newest first. With size 3, slots 0, 1 and 2
                                // receive historical samples 2, 1 and 0. The event's current
                                // position is not included.
                                imgMoveList[i * 2] = event.getHistoricalX(size - 1 - i);
                                imgMoveList[i * 2 + 1] = event.getHistoricalY(size - 1 - i);
                            }
                            // The count is given in points, not floats, so exactly size x,y pairs
                            // are mapped in place.
                            mInverseMatrix.mapPoints(imgMoveList, 0, imgMoveList, 0, size);

                            if (!inMultiTouch) {
                                mDrawView.movePoint(imgMoveList, size);
                                mDrawView.invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_UP:

                            // A one-pointer lift at the end of a multitouch gesture only resets
                            // the flag; it does not complete a selection.
                            if (inMultiTouch && event.getPointerCount() == 1) {
                                inMultiTouch = false;
                                break;

                            }

                            isAreaSelected = true;
                            mInverseMatrix.mapPoints(imgPoint);
                            mDrawView.upPoint(imgPoint);
                            mDrawView.invalidate();

                            break;
                    }
                }

                return true;
            }
        });

        mDrawView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        mDrawView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        AsyncLoad asyncLoad=new AsyncLoad();
                        asyncLoad.execute();
                    }
                });

        // [analytics
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("HealingActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
        // analytics]

        if(AdMobManager.isReady(getApplication())){
            AdMobManager.show();
        }

    }

    /**
     * Fits the displayed image into the view and updates the inverse matrix
     * used to map touch points back to image coordinates.
     *
     */
    void updateMatrix() {

        int sw = mDrawView.getWidth();
        int sh = mDrawView.getHeight();
        int iw = mDisplayedImage.getWidth();
        int ih = mDisplayedImage.getHeight();

        mMatrix.reset();
        RectF dst = new RectF(0, 0, sw, sh);
        RectF src = new RectF(0, 0, iw, ih);


        // CENTER keeps the aspect ratio and centers the image. For example, a 540x405 image in a
        // 1080x1600 view gets scale 2 and a y shift of (1600 - 810) / 2 = 395.
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        // Inversion fails only for a singular matrix, such as one built from a zero-sized view or
        // image. That case is logged and processing continues.
        boolean ret = mMatrix.invert(mInverseMatrix);

        if (!ret) {
            Log.e(TAG, "Fail to invert");
        }

        mDrawView.setMatrix(mMatrix);
        mDrawView.invalidate();
    }

    /**
     * This onClick methode is used to perform different operation on click of buttons
     *
     * @param v
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iconHelp:
                mImageViewHelp.setVisibility(View.VISIBLE);
                mLayoutBottomBar.setVisibility(View.INVISIBLE);
                mIconHelp.setVisibility(View.INVISIBLE);
                mDrawView.setVisibility(View.INVISIBLE);
                break;

            case R.id.buttonHeal:
                // The region is built from the current stroke against the displayed image. A heal
                // needs a non-null region and a finished stroke.
                Region region = mDrawView.getRegion(mDisplayedImage);
                if (region != null && isAreaSelected) {
                    // A tap while a heal is running is ignored.
                    if (mRunScript == null) {
                        mLastRegion = region;
                        mRunScript = new RunScript();
                        mRunScript.execute(mLastRegion);

                    }

                } else {
                    // An invalid selection is cleared and the user is told to trace inside the
                    // image.
                    mDrawView.clearDrawables();
                    Toast.makeText(this, "Select Area Inside Image!!",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.buttonUndo:

                // Undo has an effect only after at least one heal has created mHealedImage. It uses
                // the region of the last heal that ran.
                if (mHealedImage != null && mLastRegion != null) {
                    mLastRegion.undo(mHealedImage);
                    mDrawView.invalidate();

                }

                break;
            case R.id.buttonSave:
                // Saving is possible only after at least one heal has produced mHealedImage.
                if (mHealedImage != null) {
                    // The draw view supplies the image that is saved.
                    SaveTask st = new SaveTask(this,
                            mDrawView.getResultImage());
                    st.execute();
                } else {
                    Toast.makeText(this, "Draw somethimg!!",
                            Toast.LENGTH_SHORT).show();

                }

                break;
            // Tapping the help image restores the editing controls, the same way onBackPressed
            // does.
            case R.id.imageviewHelp:
                mImageViewHelp.setVisibility(View.GONE);
                mLayoutBottomBar.setVisibility(View.VISIBLE);
                mIconHelp.setVisibility(View.VISIBLE);
                mDrawView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes the help overlay and leaves the activity only when the overlay is not
        // visible.
        if (mImageViewHelp.getVisibility() == View.VISIBLE) {
            mImageViewHelp.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.VISIBLE);
            mIconHelp.setVisibility(View.VISIBLE);
            mDrawView.setVisibility(View.VISIBLE);
        } else {
            if(AdMobManager.isReady(getApplication())){
                AdMobManager.show();
            }
            super.onBackPressed();
        }


    }


    @Override
    protected void onDestroy() {
        // Releases the RenderScript context that both scripts are bound to.
        mRs.destroy();
        super.onDestroy();
    }

    /**
     * AsyncLoad is used to load and scale the image from the given path to Bitmap
     * for draing on Drawview
     */
    class AsyncLoad extends AsyncTask<Void, Void, Void> {


        /**
         * Bounds of the scaled image centered in overlay coordinates; the draw view clips to them.
         */
        private RectF clipRect;
        private ProcessProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProcessProgressDialog(HealingActivity.this);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs after the first layout pass, so the overlay's width and height used below are
            // already set.
            Intent i=HealingActivity.this.getIntent();

            // Without an intent nothing is loaded and clipRect stays null.
            if(i!=null){
                imagePath=getIntent().getStringExtra("path");
                // The bitmap is loaded at full size first, then scaled by ScalingUtilities with
                // FIT logic to the overlay size.
                mDisplayedImage = BitmapUtil.getBitmapFromUriWithoutScale(HealingActivity.this, true, null, imagePath);

                mDisplayedImage = ScalingUtilities.createScaledBitmap(
                        mDisplayedImage, mDrawView.getWidth(), mDrawView.getHeight(), ScalingUtilities.ScalingLogic.FIT);


                // Center the image in the overlay. For example, a 1080x810 image in a 1080x1600
                // view gives l = 0, t = 395, r = 1080, b = 1205.
                int l = (mDrawView.getWidth() / 2) - (mDisplayedImage.getWidth() / 2);
                int t = (mDrawView.getHeight() / 2) - (mDisplayedImage.getHeight() / 2);
                int r = l + mDisplayedImage.getWidth();
                int b = t + mDisplayedImage.getHeight();
                clipRect = new RectF(l, t, r, b);



            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (mProgressDialog != null)
                mProgressDialog.dismissDialog();
            // Runs on the UI thread after loading, so updateMatrix sees the scaled bitmap and the
            // view is given the matching matrix before the bitmap.
            updateMatrix();
            mDrawView.setbitmap(mDisplayedImage);
            mDrawView.setClipRect(clipRect);
        }

    }

    /**
     * RunScript async task is used to heal the selected area using renderscripts
     */
    class RunScript extends AsyncTask<Region, String, String> {
        Drawable d;
        private ProcessProgressDialog mProgressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProcessProgressDialog(HealingActivity.this);
        }

        @Override
        protected String doInBackground(Region... r) {
            // The match is always searched on mDisplayedImage, the loaded image, not on the
            // accumulated heals.
            d = r[0].findMatch(mFindRegion, mRs, mDisplayedImage);

            // The copy is created lazily on the first heal; its existence later enables undo and
            // save.
            if (mHealedImage == null) {
                mHealedImage = mDisplayedImage.copy(Bitmap.Config.ARGB_8888, true);
            }

            // The same bitmap is passed as input and output, so each heal builds on all earlier
            // heals.
            r[0].heal(mHealingScript, mRs, mHealedImage, mHealedImage);


            return "";

        }

        @Override
        protected void onPostExecute(String result) {

            if (mProgressDialog != null)
                mProgressDialog.dismissDialog();
            // Require a fresh stroke before the next heal.
            isAreaSelected = false;

            super.onPostExecute(result);
            mDrawView.clearDrawables();
            mDrawView.invalidate();


            // Show the accumulated result in place of the loaded image.
            mDrawView.setbitmap(mHealedImage);
            // Allow the next heal tap to start a new task.
            mRunScript = null;

        }

    }

}
