/*
 * Screen for free-cropping an image whose file path arrives in the launching intent, with reset,
 * rotate, flip and blur tools around a FreeCropView. The crop menu item asks the view to crop, and
 * the view hands the result back through onCompleted, which passes it to FreeCropPresenter. The
 * presenter answers through the View callbacks: it shows or dismisses progress, shows messages, or
 * opens EraseCropActivity with a path. Blur is offered only once the view reports the image as
 * cropped, and the tool bar highlights whichever tool was last tapped.
 */
package com.telrania.jeweller.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.telrania.jeweller.R;
import com.telrania.jeweller.customViews.FreeCropView;
import com.telrania.jeweller.presenters.FreeCropPresenter;
import com.telrania.jeweller.utils.ProgressDialog;
import com.google.android.material.snackbar.Snackbar;

public final class FreeCropActivity extends AppCompatActivity implements FreeCropView.ImageTouchListener, FreeCropPresenter.View {
    private static final String ACTION_BAR_TITLE = "Crop Image";
    /**
     * Both colours are read in onCreate: the activated one highlights the chosen tool and tints
     * the blur slider, and the deactivated one dims the other tools.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;
    private Toolbar mToolbar;
    private ImageView mImageBlur;
    private ImageView mImageFlip;
    private ImageView mImageInstruction;
    private ImageView mImageReset;
    private ImageView mImageRotate;
    private TextView mTextBlur;
    private TextView mTextFlip;
    private TextView mTextReset;
    private TextView mTextRotate;
    private FreeCropView mFreeCropView;
    private ProgressDialog mProgressDialog;
    private SeekBar mSbBlur;
    private FreeCropPresenter mFreeCropPresenter;
    private Intent mIntent;

    private FreeCropActivity getInstance() {
        return this;
    }

    /**
     * Every tool is dimmed first so at most one stays highlighted. Codes are 1 reset, 2 rotate, 3
     * flip and 4 blur, and any other value, such as the -1 used in onCreate, leaves all four
     * dimmed.
     */
    private void setColorFilterForMainCategory(int category) {
        mImageReset.setColorFilter(mDeactivatedColor);
        mImageRotate.setColorFilter(mDeactivatedColor);
        mImageFlip.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mTextReset.setTextColor(mDeactivatedColor);
        mTextRotate.setTextColor(mDeactivatedColor);
        mTextFlip.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        switch (category) {
            case 1:
                mImageReset.setColorFilter(mActivatedColor);
                mTextReset.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageRotate.setColorFilter(mActivatedColor);
                mTextRotate.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageFlip.setColorFilter(mActivatedColor);
                mTextFlip.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
        }
    }

    /**
     * Needs mToolbar to be found first; the null check skips title and up-arrow setup if no
     * support action bar is set.
     */
    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(ACTION_BAR_TITLE);
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Guarded so that a callback from the presenter with no dialog open is harmless.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation. Exit finishes the activity,
        // Cancel only closes the dialog, and setCancelable(false) stops a tap outside from
        // dismissing it.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("Are you sure want to exit?");
        builder.setMessage("All of the changes will lost!")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> finish())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    @Override
    public void onCompleted(final Bitmap bitmap) {
        // FreeCropView calls this once a crop finishes, and the presenter takes over from here.
        mFreeCropPresenter.onCropClick(this, bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        // Any exception during setup shows a toast and finishes the screen, so later fields such
        // as the presenter can stay null.
        try {
            mToolbar = findViewById(R.id.toolbar_crop);
            setUpActionBar();
            // Must come before setColorFilterForMainCategory(-1), which applies these values; read
            // any later, both would still be 0 at that point.
            mActivatedColor = getResources().getColor(R.color.colorPrimary);
            mDeactivatedColor = getResources().getColor(R.color.colorPrimaryText);
            mImageReset = findViewById(R.id.image_reset);
            mImageRotate = findViewById(R.id.image_rotate);
            mImageFlip = findViewById(R.id.image_flip);
            mImageBlur = findViewById(R.id.image_blur);
            mTextReset = findViewById(R.id.text_reset);
            mTextRotate = findViewById(R.id.text_rotate);
            mTextFlip = findViewById(R.id.text_flip);
            mTextBlur = findViewById(R.id.text_blur);
            setColorFilterForMainCategory(-1);
            mImageInstruction = findViewById(R.id.image_instruction);
            mImageInstruction.setOnClickListener(view -> mImageInstruction.setVisibility(View.GONE));
            mFreeCropView = findViewById(R.id.fcv);
            mFreeCropView.setListener(getInstance());
            // The intent-extra key is a string resource, and openEraseCropActivity passes its path
            // on under the same key. With no extra the view gets no bitmap.
            // BitmapFactory.decodeFile returns null for an unreadable file, and that null is
            // passed to the view.
            String imagePath = getIntent().getStringExtra(getString(R.string.text_image_path));
            if (imagePath != null) {
                mFreeCropView.setOriginalBitmap(BitmapFactory.decodeFile(imagePath));
            }
            mSbBlur = findViewById(R.id.sb_blur);
            // Tints both the track and the thumb with the highlight colour.
            mSbBlur.getProgressDrawable().setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP);
            mSbBlur.getThumb().setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP);
            mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Before a crop, any slider change only shows a message. After a crop, a
                    // progress of 0 is skipped, so the last blur set stays applied.
                    if (mFreeCropView.isImageCropped()) {
                        if (progress > 0) {
                            mFreeCropView.setBlur(progress);
                        }
                    } else {
                        showPopUp("Please Crop the Image...");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Not cancelable, so the user cannot dismiss it while the presenter is working.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mFreeCropPresenter = new FreeCropPresenter(this);
        } catch (Exception error) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_free_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The slider is hidden first, so it stays visible only while blur is chosen on a cropped
     * image.
     */
    public void onCropMainCategoryClick(View view) {
        mSbBlur.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.ll_blur:
                setColorFilterForMainCategory(4);
                if (mFreeCropView.isImageCropped()) {
                    mSbBlur.setVisibility(View.VISIBLE);
                    // Blur starts at 40: the slider is moved to 40 and the same value is applied
                    // to the view directly.
                    mSbBlur.setProgress(40);
                    mFreeCropView.setBlur(40);
                } else {
                    showPopUp("Please Crop the Image...");
                }
                break;
            case R.id.ll_flip:
                setColorFilterForMainCategory(3);
                mFreeCropView.onFlipClick();
                break;
            case R.id.ll_reset:
                setColorFilterForMainCategory(1);
                mFreeCropView.onResetClick();
                break;
            case R.id.ll_rotate:
                setColorFilterForMainCategory(2);
                mFreeCropView.onRotateClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The presenter, when setup made it, is released before the activity is torn down.
        if (mFreeCropPresenter != null) mFreeCropPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the view's crop; the cropped bitmap comes back later through onCompleted.
        if (item.getItemId() == R.id.action_crop)
        {
            mFreeCropView.onCropClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow uses the same exit confirmation as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void openEraseCropActivity(String path) {
        // A null path from the presenter means the crop could not be handed on, so only a message
        // is shown. Otherwise this screen finishes after starting the next one, so back will not
        // return here.
        if (path != null) {
            mIntent = new Intent(this, EraseCropActivity.class);
            mIntent.putExtra(getString(R.string.text_image_path), path);
            startActivity(mIntent);
            finish();
        } else {
            showPopUp(getString(R.string.unknown_error));
        }
    }

    @Override
    public void showPopUp(String message) {
        // Anchored to the ll_popUp view from this layout.
        Snackbar.make(findViewById(R.id.ll_popUp), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showProgressDialog(String message) {
        // An open dialog is closed and reopened so that the new message appears. A null message
        // keeps the text from the previous call.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (message != null) {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }
}
