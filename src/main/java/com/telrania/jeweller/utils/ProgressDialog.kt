/*
 * Dialog showing the dialog_progress layout with a text message kept in a field, so the message
 * can be set before the dialog is shown.
 */
package com.telrania.jeweller.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.telrania.jeweller.R

class ProgressDialog(context: Context) : Dialog(context) {

    private var mMessage: String = "loading..."

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<TextView>(R.id.text_message).text = mMessage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
    }

    fun setMessage(message: String) {
        mMessage = message
        // When the dialog is not showing, the view update is skipped and onAttachedToWindow
        // applies the stored text later.
        if (isShowing) findViewById<TextView>(R.id.text_message).text = message
    }
}
