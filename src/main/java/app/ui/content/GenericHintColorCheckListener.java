/*
 * Listens to the opt-in check box: any change marks the owner as answered, sets the box's hint
 * colour, and then notifies the owner's change listener if one is set.
 */
package app.ui.content;

import android.widget.CompoundButton;

import com.imocarwash.belux.R;

import app.forms.FormChangeHandler;

public final class GenericHintColorCheckListener implements CompoundButton.OnCheckedChangeListener{


    public final OptinItemView owner;
    public final int hintColor;

    public GenericHintColorCheckListener(OptinItemView owner, int hintColor){
        this.owner = owner;
        this.hintColor = hintColor;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Set on every change, so unchecking still counts as an answer.
        owner.answered = true;
        if(isChecked){
            // Checked uses the reg_field_text_color_hint resource colour, while unchecked restores
            // the hintColor passed at construction.
            owner.checkBox.setHintTextColor(owner.getResources().getColor(R.color.reg_field_text_color_hint));
        }else{
            owner.checkBox.setHintTextColor(hintColor);
        }
        // The listener must implement FormChangeHandler, or this cast throws ClassCastException.
        if(owner.changeListener != null){
            ((FormChangeHandler) owner.changeListener).onFormChanged();
        }
    }
}
