/*
 * Day, month and year entry built from three EditText fields, producing a Date or a formatted
 * string and accepting one back. The view itself is the text watcher, focus listener and input
 * filter for all three fields. The filter rejects impossible second digits, and focus changes move
 * the thicker stroke, zero-pad one-digit values and widen two-digit years. Every text change
 * notifies the ChangeListener. setDate detaches the watcher while it fills the fields, and getDate
 * checks the field contents by mode before building a non-lenient Calendar.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.podifi.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ThemeHolder
import androidx.core.graphics.ColorUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import timber.log.Timber

open class CustomDatePicker(context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs),
        TextWatcher,
        View.OnFocusChangeListener,
        InputFilter {

    private val mDays: EditText
    private val mMonths: EditText
    private val mYears: EditText

    /**
     * Read from the pickerMode attribute, defaulting to 0. In mode 2 the day field is hidden and
     * day 1 is used. Mode 1 requires a full, well-formed day, month and year in getDate.
     */
    private var mode = 0

    /**
     * Holds the last field to gain focus and is not cleared on focus loss. filter uses it to pick
     * the 31 or 12 limit, so typing into a field before it is recorded here skips that field's
     * check.
     */
    private var focusedField: EditText? = null

    private var changeListener: ChangeListener? = null

    /**
     * Read from the application cache on every access rather than stored, so each stroke update
     * uses the current configuration's colours.
     */
    private val themeHolder: ThemeHolder
        get() = (context.applicationContext as WhiteLabelApplication).appCache.configuration.themeHolder

    open fun setChangeListener(changeListener: ChangeListener?) {
        this.changeListener = changeListener
    }

    final override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    final override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Also fires for the padding and year expansion done in onFocusChange, since those setText
     * calls run with the watcher attached.
     */
    final override fun afterTextChanged(s: Editable) {
        changeListener?.onDateModified()
    }

    init {

        // The mode must be read before the layout is set up, because the day field is hidden at
        // the end of init when it is 2.
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CustomDatePicker,
                0,
                0).apply {
            try {
                mode = getInteger(R.styleable.CustomDatePicker_pickerMode, 0)
            } finally {
                recycle()
            }
        }

        val v = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, this)
        mDays = v.findViewById(R.id.custom_date_picker_days)
        mMonths = v.findViewById(R.id.custom_date_picker_months)
        mYears = v.findViewById(R.id.custom_date_picker_years)

        val displayMetrics = context.resources.displayMetrics
        val fields = listOf(mDays, mMonths, mYears)
        fields.forEach {
            // Each field's background must be a GradientDrawable, or the cast throws here and in
            // the other stroke methods.
            val backgroundStroke = it.background as GradientDrawable
            var strokeWidth = 2
            // Density is truncated to an integer before scaling, so a 1.5 density screen gets a 2
            // px stroke and a 2.75 density screen gets 4 px.
            strokeWidth *= displayMetrics.density.toInt()
            backgroundStroke.setStroke(strokeWidth, themeHolder.getColour(ThemeHolder.ThemeColor.button))
        }

        mDays.addTextChangedListener(this)
        mMonths.addTextChangedListener(this)
        mYears.addTextChangedListener(this)
        mDays.onFocusChangeListener = this
        mMonths.onFocusChangeListener = this
        mYears.onFocusChangeListener = this
        // This view's filter runs before the length filter. The year field goes through it too but
        // has no limit branch.
        mDays.filters = arrayOf<InputFilter>(this, InputFilter.LengthFilter(2))
        mMonths.filters = arrayOf<InputFilter>(this, InputFilter.LengthFilter(2))
        mYears.filters = arrayOf<InputFilter>(this, InputFilter.LengthFilter(4))

        // Mode 2 removes the day field and splits the row 0.4 to 0.6 between month and year.
        if (mode == 2) {
            mDays.visibility = View.GONE
            val monthParams: LinearLayout.LayoutParams = mMonths.layoutParams as LinearLayout.LayoutParams
            monthParams.weight = 0.4f
            mMonths.layoutParams = monthParams
            val yearParams: LinearLayout.LayoutParams = mYears.layoutParams as LinearLayout.LayoutParams
            yearParams.weight = 0.6f
            mYears.layoutParams = yearParams
        }
    }

    private fun setFocusStroke(view: View, focused: Boolean) {
        val displayMetrics = context.resources.displayMetrics
        val backgroundStroke = view.background as GradientDrawable
        // Focused fields get 3 density-scaled units of stroke and the others get 2, always in the
        // theme's button colour.
        val strokeWidth = (if (focused) 3 else 2) * displayMetrics.density.toInt()
        backgroundStroke.setStroke(strokeWidth, themeHolder.getColour(ThemeHolder.ThemeColor.button))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // When disabled, the stroke keeps the button colour with its alpha set to 96 of 255, about
        // 38% opacity. The fields' own enabled state is changed only by setEditable.
        val strokeColor = themeHolder.getColour(ThemeHolder.ThemeColor.button).let { if (!enabled) ColorUtils.setAlphaComponent(it, 96) else it }
        val displayMetrics = context.resources.displayMetrics
        val fields = listOf(mDays, mMonths, mYears)
        fields.forEach {
            val backgroundStroke = it.background as GradientDrawable
            var strokeWidth = 2
            strokeWidth *= displayMetrics.density.toInt()
            backgroundStroke.setStroke(strokeWidth, strokeColor)
        }
    }

    fun setPaddedNumber(text: EditText, num: Int) {
        // Only 1 to 9 get a leading zero, so 7 becomes "07" while 0 stays "0", which mode 1 later
        // rejects in getDate.
        if (num > 0 && num < 10) {
            text.setText("0$num")
        } else {
            text.setText("$num")
        }
    }


    /**
     * Applies only when one digit is already present, and reads the field as it would be after the
     * edit. For example, a day "3" followed by "2" gives 32, which is over 31; "2" typed before
     * the "3" gives 23, and a digit typed over the selected "3" replaces it.
     */
    private fun exceedsLimit(dest: Spanned, source: CharSequence, dstart: Int, dend: Int, limit: Int): Boolean {
        return dest.length == 1 && dest.replaceRange(dstart, dend, source).toString().toInt() > limit
    }

    // Rejects a second digit that would push the day past 31 or the month past 12
    final override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Returning an empty string drops the typed text, and returning null keeps it. Deletions,
        // input that does not start with a digit, and year input all pass unchanged.
        if (!source.toString().equals("") && source[0] >= '0' && source[0] <= '9' && focusedField == mDays && exceedsLimit(dest, source, dstart, dend, 31)) {
            return ""
        } else if (!source.toString().equals("") && source[0] >= '0' && source[0] <= '9' && focusedField == mMonths && exceedsLimit(dest, source, dstart, dend, 12)) {
            return ""
        }
        return null
    }

    open fun setDate(date: String) {
        mDays.removeTextChangedListener(this)
        mMonths.removeTextChangedListener(this)
        mYears.removeTextChangedListener(this)
        var theDate: Date? = null
        try {
            // The trailing Z is matched as a literal character, so the time is read in the
            // device's default time zone, the same zone Calendar.getInstance uses below.
            theDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            // An unreadable date leaves the fields as they are.
            mDays.addTextChangedListener(this)
            mMonths.addTextChangedListener(this)
            mYears.addTextChangedListener(this)
            return
        }
        val cal = Calendar.getInstance()
        cal.time = theDate
        if (mDays.visibility == VISIBLE) {
            setPaddedNumber(mDays, cal.get(Calendar.DAY_OF_MONTH))
        }
        // Calendar months count from 0, so month index 2 is written as "03".
        setPaddedNumber(mMonths, cal.get(Calendar.MONTH) + 1)
        mYears.setText(cal.get(Calendar.YEAR).toString())
        mDays.addTextChangedListener(this)
        mMonths.addTextChangedListener(this)
        mYears.addTextChangedListener(this)
    }

    /**
     * Rewrites the fields from their own parsed value by passing them through getDate and setDate.
     * When getDate returns null nothing is rewritten, though getDate may already have shown the
     * error outline.
     */
    fun refreshDate() {
        getDateString()?.let {
            setDate(it)
        }
    }

    /**
     * Uses the same pattern that setDate parses, so the result can be passed back to setDate.
     */
    open fun getDateString(): String? {
        val date = getDate()
        return date?.let {
            val locale = Locale.ENGLISH
            val dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'"
            val formatter = SimpleDateFormat(dateFormat, locale)
            formatter.format(it)
        }
    }

    open fun getDate(): Date? {
        // Mode 1 also demands lengths of 4, 2 and 2. Mode 2 needs a year of 4 characters and a
        // month of 2. Any other mode skips these checks, so a blank field fails toInt below and
        // sets the error look.
        if (mode == 1 && (StringUtils.isBlank(mYears.text.toString())
                        || StringUtils.isBlank(mMonths.text.toString())
                        || StringUtils.isBlank(mDays.text.toString()))
                || mode == 1 && (mDays.text.toString() == "0" || mDays.text.toString() == "00"
                        || mMonths.text.toString() == "0" || mMonths.text.toString() == "00")
                || mode == 2 && (StringUtils.isBlank(mYears.text.toString())
                        || StringUtils.isBlank(mMonths.text.toString()))
                || mode == 1 && (mMonths.text.toString() == "0" || mMonths.text.toString() == "00")
                || mode == 1 && (mYears.text.toString().length != 4
                        || mMonths.text.toString().length != 2
                        || mDays.text.toString().length != 2)
                || mode == 2 && (mYears.text.toString().length != 4 || mMonths.text.toString().length != 2)) {
            return null
        }
        // Only day, month and year are set, so the returned Date carries the current time of day
        // from getInstance.
        val calendar = Calendar.getInstance()
        // With leniency off, out-of-range values are not rolled over but make calendar.time throw,
        // which is caught below. Examples are day 31 in a 30-day month, or month "00" in mode 2,
        // which gives index -1.
        calendar.isLenient = false
        try {
            // Any mode other than 2 reads the day field, while mode 2 pins the day to 1.
            if (mode != 2) {
                calendar.set(Calendar.DAY_OF_MONTH, mDays.text.toString().toInt())
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, 1)
            }
            calendar.set(Calendar.MONTH, mMonths.text.toString().toInt() - 1)
            calendar.set(Calendar.YEAR, mYears.text.toString().toInt())
        } catch (e: NumberFormatException) {
            // Only the error look is turned on here, and nothing in getDate turns it off again.
            setError(true)
            return null
        }

        return try {
            calendar.time
        } catch (e: IllegalArgumentException) {
            setError(true)
            null
        }
    }

    private fun focusDefaultField() {
        if (mDays.visibility == VISIBLE) {
            mDays.requestFocus()
            mDays.setSelection(mDays.text.length)
            focusedField = mDays
        } else {
            mMonths.requestFocus()
            mMonths.setSelection(mMonths.text.length)
            focusedField = mMonths
        }
    }

    final override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (v == mDays) {
                focusedField = mDays
                setFocusStroke(mDays, true)
                setFocusStroke(mMonths, false)
                setFocusStroke(mYears, false)
            } else if (v == mMonths) {
                focusedField = mMonths
                setFocusStroke(mDays, false)
                setFocusStroke(mMonths, true)
                setFocusStroke(mYears, false)
            } else if (v == mYears) {
                focusedField = mYears
                setFocusStroke(mDays, false)
                setFocusStroke(mMonths, false)
                setFocusStroke(mYears, true)
            }
        } else {
            // focusedField still names the last focused field here, so its stroke goes back to 2
            // units.
            focusedField?.let { setFocusStroke(it, false) }
            // Values below the current year's last two digits become 2000s and the rest become
            // 1900s. With the current year ending in 25, "07" becomes 2007, while "25" becomes
            // 1925 and "80" becomes 1980.
            if (v == mYears && mYears.text != null && mYears.text.length == 2) {
                // Expand a two-digit year to the closest century
                var year: Int = mYears.text.toString().toInt()
                if (year < 100) {
                    year = if (year < Calendar.getInstance().get(Calendar.YEAR) % 100) {
                        year + 2000
                    } else {
                        year + 1900
                    }
                }
                mYears.setText(year.toString())
                // The setText above has already notified the change listener before the fields are
                // rewritten here.
                refreshDate()
            } else if (v == mMonths && mMonths.text != null && mMonths.text.length == 1) {
                try {
                    setPaddedNumber(mMonths, mMonths.text.toString().toInt())
                } catch (e: Exception) {
                    Timber.d(e, "Could not set months value")
                }
            } else if (v == mDays && mDays.text != null && mDays.text.length == 1) {
                try {
                    setPaddedNumber(mDays, mDays.text.toString().toInt())
                } catch (e: Exception) {
                    Timber.d(e, "Could not set days value")
                }
            }
        }
    }

    /**
     * Fields are also made unfocusable, so no field can be focused while not editable; made
     * editable again, they can be focused by touch too.
     */
    open fun setEditable(editable: Boolean) {
        mDays.isEnabled = editable
        mMonths.isEnabled = editable
        mYears.isEnabled = editable
        mDays.isFocusable = editable
        mMonths.isFocusable = editable
        mYears.isFocusable = editable
        mDays.isFocusableInTouchMode = editable
        mMonths.isFocusableInTouchMode = editable
        mYears.isFocusableInTouchMode = editable
    }

    /**
     * Swaps in new outline drawables. Later focus changes and setEnabled calls restroke whichever
     * background is set at that point, using the button colour.
     */
    open fun setError(isError: Boolean) {
        if (isError) {
            mDays.background = context.getDrawable(R.drawable.custom_date_picker_picker_error_outline)
            mMonths.background = context.getDrawable(R.drawable.custom_date_picker_picker_error_outline)
            mYears.background = context.getDrawable(R.drawable.custom_date_picker_picker_error_outline)
        } else {
            mDays.background = context.getDrawable(R.drawable.custom_date_picker_picker_focus_outline)
            mMonths.background = context.getDrawable(R.drawable.custom_date_picker_picker_focus_outline)
            mYears.background = context.getDrawable(R.drawable.custom_date_picker_picker_focus_outline)
        }
    }

    open fun getmDays(): EditText = mDays

    open fun getmMonths(): EditText = mMonths

    open fun getmYears(): EditText = mYears
}
