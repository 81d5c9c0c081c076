/*
 * Drives an on-screen number pad taken from the binding's keyboard layout and writes its keys
 * straight into whichever EditText was last passed to showCustomKeyboard. That call must come
 * before any key press, because onKey reads the stored field without a null check. It also hides
 * the system soft keyboard and highlights the label that matches the R, G or B field. The done key
 * runs enterListener and then hides the pad, and a tap on the back layer also hides it.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorlaren.R
import com.dorlaren.databinding.CkFragmentChromaPickerBinding
import timber.log.Timber

class KeyboardV4(
    private val activity: FragmentActivity,
    val binding: CkFragmentChromaPickerBinding,
) : KeyboardView.OnKeyboardActionListener {
    /**
     * Label currently highlighted for the bound colour field; it stays assigned when the hex field
     * takes over.
     */
    var selectedTextView: TextView? = null
    private var inputConnection: InputConnection? = null
    private var mKeyboardView: KeyBoardView
    private var mLayout: View
    var enterListener:(() -> (Unit))? = null
    private var editText: EditText? = null
    private var keyboardBackLayer: View

    init {
        mLayout = binding.layoutKeyboard.keyboardLayout
        mKeyboardView = binding.layoutKeyboard.keyboardView
        keyboardBackLayer = binding.layoutKeyboard.keyboardBackLayer
        val keyboard = Keyboard(activity, R.xml.ck_number_pad)
        mKeyboardView.keyboard = keyboard
        // Turns off the preview popup that would otherwise appear above a pressed key.
        mKeyboardView.isPreviewEnabled = false
        mKeyboardView.setOnKeyboardActionListener(this)
        keyboardBackLayer.setOnClickListener {
            hideCustomKeyboard()
        }
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val text = editText!!.text
        val start = editText!!.selectionStart
        Timber.e("primaryCode $primaryCode")
        when (primaryCode) {
            Keyboard.KEYCODE_DELETE -> {
                // Removes the character just before the cursor; with the cursor at position 0,
                // nothing happens.
                if (text != null && start > 0) {
                    text.delete(start - 1, start)
                }
            }

            Keyboard.KEYCODE_DONE -> {
                enterListener?.invoke()
                hideCustomKeyboard()
            }


            else -> {
                // The key code becomes a character and is uppercased, so code 97 inserts "A"; it
                // goes in at selectionStart without replacing any selected range.
                val code = primaryCode.toChar().toString().uppercase()
                text.insert(start, code)
            }
        }
    }

    override fun onPress(primaryCode: Int) {
    }

    override fun onRelease(primaryCode: Int) {
    }

    override fun onText(text: CharSequence?) {
    }

    override fun swipeDown() {
    }

    override fun swipeLeft() {
    }

    override fun swipeRight() {
    }

    override fun swipeUp() {
    }

    fun hideCustomKeyboard() {
        mKeyboardView.visibility = View.GONE
        mKeyboardView.isEnabled = false
        editText?.isSelected = false
        keyboardBackLayer.visibility = View.GONE
        mLayout.visibility = View.GONE
    }

    fun showCustomKeyboard(v: View) {
        // Drops the highlight of the previously bound field before switching to the new one.
        editText?.isSelected = false
        if (v is EditText) {
            editText = v
            val conn = v.onCreateInputConnection(EditorInfo())
            setInputConnection(conn as InputConnection)
            editText?.isSelected = true
            // Puts the cursor after the existing text, or at 0 when the text is empty.
            editText?.setSelection(editText?.text?.length ?: 0)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the system keyboard so it does not open over the custom pad.
            imm.hideSoftInputFromWindow(editText?.windowToken, 0)
            selectedTextView?.isSelected = false
            when (editText?.id) {
                R.id.etColorRK -> {
                    selectedTextView = binding.layoutKeyboard.tvColorRK
                    selectedTextView?.isSelected = true
                }

                R.id.etColorGK -> {
                    selectedTextView = binding.layoutKeyboard.tvColorGK
                    selectedTextView?.isSelected = true
                }

                R.id.etColorBK -> {
                    selectedTextView = binding.layoutKeyboard.tvColorBK
                    selectedTextView?.isSelected = true
                }

                R.id.etHexTextK -> {
                    // The hex field has no label, so this only removes the old highlight.
                    selectedTextView?.isSelected = false
                }
            }
        }
        // The pad is shown even when v is not an EditText, and the earlier field then stays bound.
        mLayout.visibility = View.VISIBLE
        mKeyboardView.visibility = View.VISIBLE
        keyboardBackLayer.visibility = View.VISIBLE
        mKeyboardView.isEnabled = true
    }

    fun isShowing(): Boolean {
        // Reports the container's visibility, which show and hide keep in step with the key view
        // and the back layer.
        return mLayout.visibility == View.VISIBLE
    }

    private fun setInputConnection(ic: InputConnection) {
        inputConnection = ic
    }

}
