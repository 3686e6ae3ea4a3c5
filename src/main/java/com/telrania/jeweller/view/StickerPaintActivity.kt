/*
 * Decodes the sticker, scales it with Bitmap.createScaledBitmap to the requested size and hands it
 * to FingerDrawView, whose paint is set up here for colouring. The colour list only changes that
 * paint's colour. Done passes the view's edited bitmap to PaintPresenter, which answers through
 * the PaintPresenter.View methods below: the progress dialog, the popup and openEditActivity.
 */
package com.telrania.jeweller.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvTextColorAdapter
import com.telrania.jeweller.presenters.PaintPresenter
import com.telrania.jeweller.utils.AppResources
import com.telrania.jeweller.utils.ProgressDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Paints over the sticker at the text_image_path extra, shown at the text_paint_width x
 * text_paint_height size, with a colour from the list. Done saves it and returns the saved path
 * under text_image_path with RESULT_OK.
 */
class StickerPaintActivity : AppCompatActivity(), PaintPresenter.View {

    private lateinit var mFingerDrawView: FingerDrawView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mPaintPresenter: PaintPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_paint)
        mProgressDialog = ProgressDialog(this)
        // Not cancelable, so back or an outside touch cannot hide the dialog; only
        // dismissProgressDialog or a new message does.
        mProgressDialog.setCancelable(false)
        // Created before the try, so onDestroy finds it even when onCreate ends early through the
        // catch.
        mPaintPresenter = PaintPresenter(this)
        // An unreadable sticker shows a toast and closes the screen, as the other screens do.
        try {
            mFingerDrawView = findViewById(R.id.fdv_paint)
            // SRC_ATOP colours only where the sticker is opaque; the first colour is preselected.
            mFingerDrawView.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            // Index 0 of the array the colour clicks read, so the brush has a colour before any
            // row is chosen.
            mFingerDrawView.paint.color = ContextCompat.getColor(this, AppResources.mColorArray[0])
            // decodeFile gives null for a missing or unreadable file; reading sticker.width below
            // then throws, and the catch closes the screen. Missing size extras fall back to the
            // sticker's own size, so a 200x100 sticker stays 200x100, while extras of 400 and 200
            // give a 400x200 bitmap.
            val sticker = BitmapFactory.decodeFile(intent.getStringExtra(getString(R.string.text_image_path)))
            mFingerDrawView.setImage(
                Bitmap.createScaledBitmap(
                    sticker,
                    intent.getIntExtra(getString(R.string.text_paint_width), sticker.width),
                    intent.getIntExtra(getString(R.string.text_paint_height), sticker.height),
                    true
                )
            )
            findViewById<RecyclerView>(R.id.rv_paint_color).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_paint_color).adapter =
                RvTextColorAdapter(this, object : RvTextColorAdapter.OnTextColorClickListener {
                    override fun onColorClick(position: Int) {
                        // position is used directly as an index into AppResources.mColorArray, so
                        // the rows must follow that array's order.
                        mFingerDrawView.paint.color =
                            ContextCompat.getColor(this@StickerPaintActivity, AppResources.mColorArray[position])
                    }
                })
            findViewById<Button>(R.id.btn_paint_done).setOnClickListener {
                // This listener is set only after setImage succeeded, so bitmap is initialized
                // here; the saved image has the scaled size, not the file's.
                mPaintPresenter.onDoneClick(this, mFingerDrawView.bitmap)
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        mPaintPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Dismissing first lets a second call swap the message of the one dialog.
     */
    override fun showProgressDialog(msg: String) {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        mProgressDialog.setMessage(msg)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    /**
     * Returns to the screen that started this one; the edit screens read the path in
     * onActivityResult.
     */
    override fun openEditActivity(path: String) {
        // The same key as the incoming extra, so the caller reads the result the way it wrote the
        // request.
        setResult(RESULT_OK, Intent().putExtra(getString(R.string.text_image_path), path))
        finish()
    }

    override fun showPopUp(msg: String) {
        Snackbar.make(findViewById<LinearLayout>(R.id.ll_root_paint), msg, Snackbar.LENGTH_SHORT).show()
    }
}
