package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.vallera.podifi.android.client.whitelabel.lib.utils.TextValidator

/**
 * A password field with a button that shows or hides the password, and the password's strength
 * (0 to 4).
 */
class CustomPasswordEditor @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  /** Told when the password is shown or hidden. */
  interface PasswordObserver {
    fun onPasswordVisibilityChanged(visible: Boolean) {}
  }

  private val editor: EditText = EditText(context)

  /** Shows or hides the password; hidden until [initialise] shows it. */
  val visibilityToggle: ImageButton = ImageButton(context)

  private var observer: PasswordObserver? = null
  private var passwordVisible = false

  init {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    editor.isSingleLine = true
    editor.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    val styled = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
    editor.hint = styled.getText(0)
    styled.recycle()
    addView(editor, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    visibilityToggle.setImageResource(android.R.drawable.ic_menu_view)
    visibilityToggle.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    visibilityToggle.contentDescription = "Show password"
    visibilityToggle.visibility = GONE
    visibilityToggle.setOnClickListener { setPasswordVisible(!passwordVisible) }
    addView(visibilityToggle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
  }

  /** The password typed. */
  val text: String
    get() = editor.text?.toString() ?: ""

  /**
   * 0 for no password; one point each for 8 or more characters, mixed case, a digit, and a sign
   * other than a letter or digit (at most 4).
   */
  val passwordScore: Int
    get() = scoreOf(text)

  /** Whether the user changed the password shown (e.g. replaced the placeholder). */
  private var passwordChanged = false

  fun setPasswordChanged(changed: Boolean) {
    passwordChanged = changed
  }

  fun isPasswordChanged(): Boolean = passwordChanged

  fun setText(text: CharSequence?) {
    editor.setText(text)
  }

  /** Focus changes of the password field itself. */
  override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
    editor.onFocusChangeListener = listener
  }

  override fun getOnFocusChangeListener(): OnFocusChangeListener? = editor.onFocusChangeListener

  fun setObserver(observer: PasswordObserver?) {
    this.observer = observer
  }

  fun setHint(hint: String?) {
    editor.hint = hint
  }

  fun setHintTextColour(colour: Int) {
    editor.setHintTextColor(colour)
  }

  fun addTextWatcher(watcher: TextWatcher) {
    editor.addTextChangedListener(watcher)
  }

  /** The validator enables its button while the password is valid. */
  fun addValidator(validator: TextValidator) {
    editor.addTextChangedListener(validator)
    validator.validate(editor.text)
  }

  /** Starts with the password hidden and the show/hide button available. */
  fun initialise() {
    setPasswordVisible(false)
    visibilityToggle.visibility = VISIBLE
  }

  private fun setPasswordVisible(visible: Boolean) {
    passwordVisible = visible
    val selection = editor.selectionEnd
    editor.inputType = InputType.TYPE_CLASS_TEXT or
        if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
    if (selection >= 0) editor.setSelection(minOf(selection, editor.text.length))
    visibilityToggle.contentDescription = if (visible) "Hide password" else "Show password"
    observer?.onPasswordVisibilityChanged(visible)
  }

  override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean =
      editor.requestFocus(direction, previouslyFocusedRect)

  companion object {
    @JvmStatic
    fun scoreOf(password: String): Int {
      if (password.isEmpty()) return 0
      var score = 0
      if (password.length >= 8) score++
      if (password.any { it.isUpperCase() } && password.any { it.isLowerCase() }) score++
      if (password.any { it.isDigit() }) score++
      if (password.any { !it.isLetterOrDigit() }) score++
      return score
    }
  }
}
