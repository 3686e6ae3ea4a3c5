package com.telrania.jeweller.view

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telrania.jeweller.R
import com.telrania.jeweller.presenters.ErasePresenter
import com.telrania.jeweller.utils.ProgressDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Erases parts of the image at the text_image_path extra with the finger. Done saves it and
 * returns the saved path under text_image_path with RESULT_OK.
 */
class EraseCropActivity : AppCompatActivity(), ErasePresenter.View {

    private lateinit var mFingerDrawView: FingerDrawView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mErasePresenter: ErasePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erase_crop)
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
        mErasePresenter = ErasePresenter(this)
        // An unreadable image shows a toast and closes the screen, as the other screens do.
        try {
            mFingerDrawView = findViewById(R.id.fdv_erase)
            // CLEAR makes the stroked pixels transparent.
            mFingerDrawView.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            mFingerDrawView.setImage(
                BitmapFactory.decodeFile(intent.getStringExtra(getString(R.string.text_image_path)))
            )
            findViewById<Button>(R.id.btn_erase_done).setOnClickListener {
                mErasePresenter.onDoneClick(this, mFingerDrawView.bitmap)
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        mErasePresenter.onDestroy()
        super.onDestroy()
    }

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
        setResult(RESULT_OK, Intent().putExtra(getString(R.string.text_image_path), path))
        finish()
    }

    override fun showPopUp(msg: String) {
        Snackbar.make(findViewById<LinearLayout>(R.id.ll_root_erase), msg, Snackbar.LENGTH_SHORT).show()
    }
}
