/*
 * Reacts to a selection in the opt-in radio group by recolouring the owner's required label, then
 * tells the owner's change listener that the form changed.
 */
package app.ui.content;

import android.widget.RadioGroup;

import com.imocarwash.belux.R;

import app.forms.FormChangeHandler;

/**
 * Same behavior as RegTextColorRadioListener.
 */
public final class GenericTextColorRadioListener implements RadioGroup.OnCheckedChangeListener{

    public final OptinItemView owner;

    public GenericTextColorRadioListener(OptinItemView owner){
        this.owner = owner;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // RadioGroup reports -1 when the selection is cleared, and in that case the label keeps
        // its current colour.
        if(checkedId != -1) {
            owner.requiredLabel.setTextColor(owner.getResources().getColor(R.color.reg_field_text_color_hint));
        }
        // The cast requires the listener to implement FormChangeHandler.
        if(owner.changeListener != null){
            ((FormChangeHandler) owner.changeListener).onFormChanged();
        }
    }
}
